/*
 * Abandons the current game: it clears loading, removes the tutorial soft keys, releases manual
 * camera scrolling, restarts GameState and closes dialogs.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ResetGameAction implements Action {
   @Override
   public final void performAction() {
      CanvasAvatar.isLoading = false;
      CanvasAvatar.softKeys = null;
      MapCamera.manualScroll = false;
      GameState.getInstance().restart();
      CanvasAvatar.clearDialogs();
   }
}
