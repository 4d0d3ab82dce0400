/*
 * Sends an int packet with value 0, then shows the exit prompt.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class CloseAction implements Action {
  @Override
  public final void performAction() {
    PacketWriter.getInstance().sendIntI(0);
    CanvasAvatar.showExitPrompt();
  }
}
