package rendaza;

/**
 * The button of the world map (-92), run on tapping the selected place: answers with the same
 * type, the map's id and the kind of the selected place.
 */
final class SelectItemCallback implements Action {
   private final byte shopId;

   public SelectItemCallback(byte shopId) {
      this.shopId = shopId;
   }

   @Override
   public final void performAction() {
      MapScreen screen = MapScreen.getInstance();
      ItemData place = (ItemData) screen.characters.elementAt(screen.selectedIndex);
      PacketWriter writer = PacketWriter.getInstance();
      writer.beginPacket((byte) -92);
      writer.writeByte(this.shopId);
      writer.writeByte(place.kind);
      writer.send();
   }
}
