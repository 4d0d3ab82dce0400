/*
 * Registers the game message handler, sends a move request for the stored map item, then shows the
 * exit prompt.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ConfirmAction implements Action {
  private MapItem target;
  
  public ConfirmAction(MapItem target){
    this.target = target;
  }
  
  @Override
  public final void performAction() {
    GameMessageHandler.register();
    GamePacketSender.getInstance().sendMove(this.target);
    CanvasAvatar.showExitPrompt();
  }
}
