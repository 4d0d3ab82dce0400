/*
 * Resets the owner map screen, clears dialogs, and leaves move mode with no moving item (index
 * -1).
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ResetAction implements Action {
  private TileMapScreen owner;
  
  public ResetAction(TileMapScreen owner){
    this.owner = owner;
  }
  
  @Override
  public final void performAction() {
    this.owner.reset();
    CanvasAvatar.clearDialogs();
    this.owner.movingIndex = -1;
    TileMapScreen.moveMode = false;
  }
}
