package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The confirmed use of an item that carries a sub-code (ActionDispatcher): sends the sub-code,
 * the extra byte and the item code, the layout ItemConfirmAction uses for its kinds 2 and 3, then
 * shows the wait prompt.
 */
final class ItemInfoAction implements Action {
   private final int subCode;
   private final int code;
   private final int extra;

   public ItemInfoAction(int subCode, int code, int extra) {
      this.subCode = subCode;
      this.code = code;
      this.extra = extra;
   }

   @Override
   public final void performAction() {
      PacketWriter.getInstance().sendIntByteInt(this.subCode, (byte) this.extra, this.code);
      CanvasAvatar.showExitPrompt();
   }
}
