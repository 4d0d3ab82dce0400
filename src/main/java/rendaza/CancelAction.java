/*
 * Sends the actor's targetId2 with a false flag; ShowDialogAction uses this as its "no" choice.
 */
package rendaza;

final class CancelAction implements Action {

   private Actor2 screen;


   public CancelAction(Actor2 screen) {
      this.screen = screen;
   }

   @Override
   public final void performAction() {
      MessageSender.getInstance().sendIntAndFlag(this.screen.targetId2, false);
   }
}
