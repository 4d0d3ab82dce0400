package rendaza;

/**
 * Singleton sender of the farm service. Its replies come back through WorldPacketHandler. Each
 * method writes exactly one packet: beginPacket with its type, the payload in the order written,
 * then send(). Where WorldPacketHandler handles a reply, the request goes out under its type.
 */
public final class PacketSender extends PacketSenderBase {
   private static PacketSender instance;

   public static PacketSender getInstance() {
      if (instance == null) {
         instance = new PacketSender();
      }

      return instance;
   }

   /**
    * Uses an item on a plot or an animal of farm farmId (100 tills or waters, 111 fertilises,
    * 120/121 medicines, 122 tonic, 123/124 pests and weeds). Answered by 65.
    */
   public final void sendValueTriple(int farmId, int index, int itemId) {
      this.beginPacket((byte)65);
      this.writeInt(farmId);
      this.writeByte(index);
      this.writeShort(itemId);
      this.send();
   }

   // Harvests a plot; answered by 63 with the reward.
   public final void sendIdPair(int farmId, int plot) {
      this.beginPacket((byte)63);
      this.writeInt(farmId);
      this.writeByte(plot);
      this.send();
   }

   // Sows seedId on a plot (-1 clears it); answered by 64.
   public final void sendIdTriple(int farmId, int plot, int seedId) {
      this.beginPacket((byte)64);
      this.writeInt(farmId);
      this.writeByte(plot);
      this.writeShort(seedId);
      this.send();
   }

   // Sells an animal; answered by 73.
   public final void sendIdByte(int farmId, int animal) {
      this.beginPacket((byte)73);
      this.writeInt(farmId);
      this.writeByte(animal);
      this.send();
   }

   // Collects an animal's product; answered by 74 with the slot and the product.
   public final void sendCountPair(int farmId, int animal) {
      this.beginPacket((byte)74);
      this.writeInt(farmId);
      this.writeByte(animal);
      this.send();
   }

   // Buys qty of itemId from the farm store, paying in currency 1 (xu) or 2 (luong); answered by 62.
   public final void sendTargetAction(int itemId, int qty, int currency) {
      this.beginPacket((byte)62);
      this.writeShort(itemId);
      this.writeByte(qty);
      this.writeByte(currency);
      this.send();
   }

   // Buys an animal, paying in currency 1 or 2; answered by 71.
   public final void sendSlot(ItemDef animal, int currency) {
      this.beginPacket((byte)71);
      this.writeByte(animal.id);
      this.writeByte(currency);
      this.send();
   }

   // Sells a stored product; answered by 85.
   public final void sendShortValue(int productId) {
      this.beginPacket((byte)85);
      this.writeShort(productId);
      this.send();
   }

   // Cooks a recipe; answered by 91.
   public final void sendIndex(int recipeId) {
      this.beginPacket((byte)91);
      this.writeShort(recipeId);
      this.send();
   }

   // Answer to the dialog of packet 80 (index 0 confirms, 1 cancels).
   public final void sendLevelPair(int kind, int index) {
      this.beginPacket((byte)80);
      this.writeByte(kind);
      this.writeByte(index);
      this.send();
   }

   // Answer to the dialog of packet 81 (index 0 confirms, 1 cancels).
   public final void sendFlagPair(int kind, int index) {
      this.beginPacket((byte)81);
      this.writeByte(kind);
      this.writeByte(index);
      this.send();
   }

   // Asks for the farm of ownerId: answered by 60 (farm data, when withData) and 61 (world state).
   public final void requestFarm(int ownerId, boolean withData) {
      this.beginPacket((byte)61);
      this.writeInt(ownerId);
      this.writeBoolean(withData);
      this.send();
   }

   // A farm request answered by a dialog of the same type: choice 0 asks (84 tree harvest, 86 tree
   // quick upgrade, 93 quick cooking; answered with flag 0 and the confirm text); the dialog's
   // answer sends 1 (84/86/93) or the currency 1 xu / 2 luong (90 slot upgrade, 94), answered by
   // the same type with a non-zero flag.
   public final void sendFarmChoice(int type, int choice) {
      this.beginPacket((byte)type);
      this.writeByte(choice);
      this.send();
   }

   // The option chosen in the list of packet -105 (its position in the list).
   public final void sendListAnswer(int index) {
      this.beginPacket((byte)-105);
      this.writeByte(index);
      this.send();
   }

   // Asks to build a farm plot (type 80) or the pond (type 81) at the cell slot (offset from its
   // origin) with itemId; answered by the same type (flag 0: confirm text, else the charge).
   public final void sendPlace(int type, int slot, int itemId) {
      this.beginPacket((byte)type);
      this.writeByte(0);
      this.writeByte(slot);
      this.writeShort(itemId);
      this.send();
   }
}
