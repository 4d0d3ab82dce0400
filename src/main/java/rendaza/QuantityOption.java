package rendaza;

/**
 * A payment choice of the farm quantity dialog: buys quantity of the item, paying with currency
 * 1 or 2, as the store's SendRequestAction2 (1) and ActionCommand (2) do. The unit price is only
 * shown by the dialog.
 */
final class QuantityOption implements Action {
   private final int itemIndex;
   private final int quantity;
   private final int payMode;

   public QuantityOption(int itemIndex, int quantity, int unitPrice, int payMode) {
      this.itemIndex = itemIndex;
      this.quantity = quantity;
      this.payMode = payMode;
   }

   @Override
   public final void performAction() {
      PacketSender.getInstance().sendTargetAction((short) this.itemIndex, (byte) this.quantity, this.payMode);
   }
}
