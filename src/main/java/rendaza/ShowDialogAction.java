/*
 * Opens the shared dialog with the stored message and two choices: yes runs OpenLinkAction2 and no
 * runs CancelAction, both for the same actor. The answer therefore reaches MessageSender as a true
 * or false flag together with that actor's targetId2.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ShowDialogAction implements Action {

   private GameState state;
   private Actor2 screen;
   private String message;


   public ShowDialogAction(GameState state, Actor2 screen, String message) {
      this.state = state;
      this.screen = screen;
      this.message = message;
   }

   @Override
   public final void performAction() {
      BusyIndicator dialog = CanvasAvatar.dialog;
      String text = this.message;
      MenuItem acceptItem = new MenuItem(Strings.yes, new OpenLinkAction2(this.screen));
      MenuItem declineItem = new MenuItem(Strings.no, new CancelAction(this.screen));
      dialog.show(text, acceptItem, declineItem);
   }
}
