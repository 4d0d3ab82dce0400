/*
 * Closes the item grid, then starts the fortune wheel over the current screen for the stored slot.
 * ActionDispatcher runs this only after its code-100 confirmation.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class RequestDropAction implements Action {

   private short slot;


   public RequestDropAction(short slot) {
      this.slot = slot;
   }

   @Override
   public final void performAction() {
      ItemGridScreen.getInstance().close();
      FortuneWheel.getInstance().start(CanvasAvatar.currentState, this.slot);
   }
}
