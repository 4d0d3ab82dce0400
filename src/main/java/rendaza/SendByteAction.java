/*
 * Action that sends the stored byte along with the farm id that is current when the action runs,
 * not when it was built.
 */
package rendaza;

final class SendByteAction implements Action {
   public SendByteAction(byte targetIndex) {
      this.targetIndex = targetIndex;
   }

   @Override
   public final void performAction() {
      PacketSender.getInstance().sendIdByte(FarmScreen.farmId, this.targetIndex);
   }

   private byte targetIndex;
}
