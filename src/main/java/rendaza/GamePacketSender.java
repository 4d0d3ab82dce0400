package rendaza;

/**
 * Singleton sender of the house service (TileMapScreen and its actions). Its replies come back
 * through GameMessageHandler and PacketHandler2's house cases. Each method writes exactly one
 * packet: beginPacket with its type, the payload in the order written, then send(). Where a reply
 * is handled, the request goes out under the reply's type.
 */
public final class GamePacketSender extends PacketSenderBase {
   private static GamePacketSender instance;

   public static GamePacketSender getInstance() {
      if (instance == null) {
         instance = new GamePacketSender();
      }

      return instance;
   }

   // Visit the house of ownerId; answered by -65 with the house scene.
   public final void sendIntCommand(int ownerId) {
      this.beginPacket((byte)-65);
      this.writeInt(ownerId);
      this.send();
   }

   // Sent on entering the houses map; answered by -67 with the access result.
   public final void sendSelectSlot(int slot) {
      this.beginPacket((byte)-67);
      this.writeByte(slot);
      this.send();
   }

   // Friends' houses while the friend list is open (1).
   public final void sendByteValue(int value) {
      this.beginPacket((byte)-71);
      this.writeByte(value);
      this.send();
   }

   /**
    * Places, moves or turns a piece of furniture: its sprite, the cell it leaves (0,0 for a new
    * one), the cell it goes to and its alpha. Answered by -89.
    */
   public final void sendMultiStat(int sprite, int fromX, int fromY, int toX, int toY, int alpha) {
      this.beginPacket((byte)-89);
      this.writeShort(sprite);
      this.writeByte(fromX);
      this.writeByte(fromY);
      this.writeByte(toX);
      this.writeByte(toY);
      this.writeByte(alpha);
      this.send();
   }

   // Commits the painted floor and wall tiles; answered by -46.
   public final void sendShortArray(short[] codes) {
      this.beginPacket((byte)-46);
      this.writeShort(codes.length);

      for(int i = 0; i < codes.length; ++i) {
         this.writeShort(codes[i]);
      }

      this.send();
   }

   // Removes a piece of furniture; answered by -66 with the same sprite and cell.
   public final void sendMove(MapItem item) {
      this.beginPacket((byte)-66);
      this.writeShort(item.spriteIndex);
      this.writeByte(item.gridX / 24);
      this.writeByte(item.gridY / 24);
      this.send();
   }

   // A name with a value and a mode (the -75 prompt answers with mode 1).
   public final void sendNamedRequest(String name, int value, int mode) {
      this.beginPacket((byte)-75);
      this.writeString(name);
      this.writeInt(value);
      this.writeByte(mode);
      this.send();
   }

   // Invites a player.
   public final void sendIntValue(int targetId) {
      this.beginPacket((byte)-72);
      this.writeInt(targetId);
      this.send();
   }

   // Asks for a missing effect frame; answered by -84 with the frame data.
   public final void requestEffect(int frameType) {
      this.beginPacket((byte)-84);
      this.writeShort(frameType);
      this.send();
   }

   public final void apply(int slot, int value) {
      this.beginPacket((byte)-79);
      this.writeShort(slot);
      this.writeInt(value);
      this.send();
   }

   // The player's action state (0 stops swimming, 14 starts it).
   public final void sendActionCode(int action) {
      this.beginPacket((byte)-86);
      this.writeByte(action);
      this.send();
   }

   public final void sendPair(int first, int second) {
      this.beginPacket((byte)-91);
      this.writeInt(first);
      this.writeInt(second);
      this.send();
   }
}
