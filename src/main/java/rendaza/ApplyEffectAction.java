/*
 * When performed, sends the stored slot and value through GamePacketSender's apply call.
 */
package rendaza;

final class ApplyEffectAction implements Action {

   private short slot;
   private int value;


   public ApplyEffectAction(short slot, int value) {
      this.slot = slot;
      this.value = value;
   }

   @Override
   public final void performAction() {
      GamePacketSender.getInstance().apply(this.slot, this.value);
   }
}
