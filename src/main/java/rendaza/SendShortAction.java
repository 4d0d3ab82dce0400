/*
 * Action that sends the stored short item id to the server, and only after that shows the exit
 * prompt.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class SendShortAction implements Action {
   private short itemId;

   public SendShortAction(short itemId) {
      this.itemId = itemId;
   }

   @Override
   public final void performAction() {
      PacketSender.getInstance().sendShortValue(this.itemId);
      CanvasAvatar.showExitPrompt();
   }
}
