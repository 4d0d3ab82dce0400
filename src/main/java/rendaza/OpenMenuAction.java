/*
 * Opens a confirmation dialog with Strings.confirmStop; confirming it runs ResetGameAction.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class OpenMenuAction implements Action {
   @Override
   public final void performAction() {
      CanvasAvatar.showDialog(Strings.confirmStop, new ResetGameAction());
   }
}
