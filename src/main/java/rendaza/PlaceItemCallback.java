package rendaza;

/**
 * A payment choice of the furniture buy dialog: buys the moved item and places it at the cursor
 * cell, paying with currency 1 or 2. The house answers with the same type (-74, add item: sprite,
 * cell x, cell y). Move mode then ends as on cancel (ResetAction).
 */
final class PlaceItemCallback implements Action {
   private final TileMapScreen owner;
   private final SpriteInfo info;
   private final int payMode;

   public PlaceItemCallback(TileMapScreen owner, SpriteInfo info, int payMode, String name) {
      this.owner = owner;
      this.info = info;
      this.payMode = payMode;
   }

   @Override
   public final void performAction() {
      GamePacketSender sender = GamePacketSender.getInstance();
      sender.beginPacket((byte) -74);
      sender.writeShort(this.info.type);
      sender.writeByte((this.owner.cursorX + 12) / 24);
      sender.writeByte((this.owner.cursorY + 12) / 24);
      sender.writeByte(this.payMode);
      sender.send();
      new ResetAction(this.owner).performAction();
   }
}
