/*
 * Sends the slot's id as a short through MessageSender, then closes the open dialogs with
 * clearDialogs.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ClearSelectionAction implements Action {

   private ObjectSlot slot;


   public ClearSelectionAction(ObjectSlot slot) {
      this.slot = slot;
   }

   @Override
   public final void performAction() {
      MessageSender.getInstance().sendShort(this.slot.id);
      CanvasAvatar.clearDialogs();
   }
}
