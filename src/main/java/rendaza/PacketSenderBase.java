package rendaza;

import java.io.IOException;

/**
 * Base of the senders. beginPacket starts outPacket with its type byte, the write methods append
 * the payload in order, and send() hands the packet to SocketClient, whose writer queue holds it
 * until the key handshake is done.
 */
public class PacketSenderBase {
   protected Packet outPacket;

   public final void beginPacket(byte type) {
      this.outPacket = new Packet(type);
   }

   public final void writeByte(int value) {
      try {
         this.outPacket.output.writeByte(value);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void writeBoolean(boolean value) {
      try {
         this.outPacket.output.writeBoolean(value);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void writeShort(int value) {
      try {
         this.outPacket.output.writeShort(value);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void writeInt(int value) {
      try {
         this.outPacket.output.writeInt(value);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void writeString(String value) {
      try {
         // A null text goes out as an empty one: writeUTF cannot take null.
         this.outPacket.output.writeUTF(value != null ? value : "");
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void send() {
      SocketClient.getInstance().receive(this.outPacket);
   }
}
