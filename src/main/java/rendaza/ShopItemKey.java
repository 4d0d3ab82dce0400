package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The buy button of an entry of the house item list (-107): answers with the same type, the
 * list's category, the entry id and the key text the list sent for it, then shows the wait
 * prompt.
 */
final class ShopItemKey implements Action {
   private final byte category;
   private final short id;
   private final String key;

   public ShopItemKey(byte category, short id, String key) {
      this.category = category;
      this.id = id;
      this.key = key;
   }

   @Override
   public final void performAction() {
      PacketWriter writer = PacketWriter.getInstance();
      writer.beginPacket((byte) -107);
      writer.writeByte(this.category);
      writer.writeShort(this.id);
      writer.writeString(this.key);
      writer.send();
      CanvasAvatar.showExitPrompt();
   }
}
