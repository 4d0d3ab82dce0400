package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Accepting the server's dialog (-54) shows its second message, with one button that carries the
 * label the server sent and closes it.
 */
final class ShowMessageCallback implements Action {
   private final String label;
   private final String warning;

   public ShowMessageCallback(String label, String warning) {
      this.label = label;
      this.warning = warning;
   }

   @Override
   public final void performAction() {
      CanvasAvatar.clearDialogs();
      CanvasAvatar.dialog.show(this.warning, new MenuItem(this.label, new Action() {
         @Override
         public void performAction() {
            CanvasAvatar.clearDialogs();
         }
      }));
   }
}
