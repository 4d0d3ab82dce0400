/*
 * Builds and sends client-to-server packets through the shared object returned by getInstance.
 * Each method follows the same three steps: beginPacket opens a packet with a fixed type byte, the
 * fields are written in the order the server reads them, and send transmits the packet. Fields are
 * written either through the base-class helpers or straight to outPacket.output inside a try
 * block. When that block catches an exception, the error is printed or ignored and send still
 * runs, so whatever was written before the failure goes out.
 */
package rendaza;

import java.io.IOException;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class MessageSender extends PacketSenderBase {
   private static MessageSender instance;

   /**
    * Created on first call without synchronization; later calls return the same sender, and all
    * callers share its outPacket.
    */
   public static MessageSender getInstance() {
      if (instance == null) {
         instance = new MessageSender();
      }

      return instance;
   }

   public final void sendByte(byte value) {
      this.beginPacket((byte)60);
      this.writeByte(value);
      this.send();
   }

   public final void sendInt(int value) {
      this.beginPacket((byte)-21);
      this.writeInt(value);
      this.send();
   }

   public final void sendPosition(int first, int second) {
      // CanvasAvatar.showExitPrompt is called only while ScrollMenu2.menuState is 0, before the
      // packet is built.
      if (ScrollMenu2.menuState == 0) {
         CanvasAvatar.showExitPrompt();
      }

      this.beginPacket((byte)50);

      try {
         // DataOutputStream.writeByte keeps only the low 8 bits of each int, so values outside
         // -128..255 are cut.
         this.outPacket.output.writeByte(first);
         this.outPacket.output.writeByte(second);
         // GameMap.touchX and touchY (the spawn point GameMap.enterLevel stores just before) are
         // appended as shorts, so only their low 16 bits are sent.
         this.outPacket.output.writeShort(GameMap.touchX);
         this.outPacket.output.writeShort(GameMap.touchY);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.send();
   }

   public final void sendShortsAndByte(int first, int second, int third) {
      this.beginPacket((byte)54);

      try {
         // Both coordinates go out as 16-bit shorts and the last value as one byte.
         this.outPacket.output.writeShort(first);
         this.outPacket.output.writeShort(second);
         this.outPacket.output.writeByte(third);
      } catch (IOException e) {
      }

      this.send();
   }

   public final void sendIntAndFlag(int value, boolean flag) {
      this.beginPacket((byte)-19);

      try {
         this.outPacket.output.writeInt(value);
         this.outPacket.output.writeBoolean(flag);
      } catch (IOException e) {
      }

      this.send();
   }

   public final void sendText(String text) {
      // The text is first passed to CommandMenu.runCommand and then sent, under type 77 when
      // gameType is 10 and 55 otherwise.
      CommandMenu.runCommand(text);
      if (GameMidlet.gameType == 10) {
         this.beginPacket((byte)77);
      } else {
         this.beginPacket((byte)55);
      }

      this.writeString(text);
      this.send();
   }

   public final void sendShort(short value) {
      this.beginPacket((byte)-38);
      this.writeShort(value);
      this.send();
   }

   public final void sendBytes(byte[] data) {
      this.beginPacket((byte)84);

      try {
         this.outPacket.output.writeBoolean(true);
         // The length is written as a single byte, so only its low 8 bits reach the server. The
         // bytes themselves follow one by one after the leading true flag.
         this.outPacket.output.writeByte(data.length);

         for(int index = 0; index < data.length; ++index) {
            this.outPacket.output.writeByte(data[index]);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.send();
   }

   public final void sendRequest() {
      // The packet has only its type byte.
      this.beginPacket((byte)85);
      this.send();
   }

   public final void sendIntRequest(int value) {
      this.beginPacket((byte)-22);
      this.writeInt(value);
      this.send();
   }

   public final void sendIntAndShort(int first, int second) {
      this.beginPacket((byte)59);

      try {
         this.outPacket.output.writeInt(first);
         this.outPacket.output.writeShort(second);
      } catch (IOException e) {
      }

      this.send();
   }

   public final void sendIntShortByte(int first, int second, int third) {
      this.beginPacket((byte)58);

      try {
         this.outPacket.output.writeInt(first);
         this.outPacket.output.writeShort(second);
         this.outPacket.output.writeByte(third);
      } catch (IOException e) {
      }

      this.send();
   }

   public final void sendZeroAndInt(int value) {
      this.beginPacket((byte)89);

      try {
         // A fixed zero byte precedes the int.
         this.outPacket.output.writeByte(0);
         this.outPacket.output.writeInt(value);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.send();
   }

   public final void sendByteAndInt(int first, int second) {
      this.beginPacket((byte)-68);

      try {
         this.outPacket.output.writeByte(first);
         this.outPacket.output.writeInt(second);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.send();
   }

   public final void sendIntAndTwoBytes(int first, int second, int third) {
      this.beginPacket((byte)-77);

      try {
         this.outPacket.output.writeInt(first);
         this.outPacket.output.writeByte(second);
         this.outPacket.output.writeByte(third);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.send();
   }

   public final void sendTwoBytes(int first, int second) {
      this.beginPacket((byte)93);

      try {
         this.outPacket.output.writeByte(first);
         this.outPacket.output.writeByte(second);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.send();
   }

   public final void sendByteShortInt(int first, int second, int third) {
      this.beginPacket((byte)-78);

      try {
         // Despite the method name, the order on the wire is int, then byte, then short.
         this.outPacket.output.writeInt(first);
         this.outPacket.output.writeByte(second);
         this.outPacket.output.writeShort(third);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.send();
   }

   // Answers to the server dialogs of PacketHandler2, each under the type of the dialog it
   // answers: -59 option chosen, -10 question answered, -6 request accepted or refused.
   public final void sendOptionAnswer(int targetId, int category, int index) {
      // Category and index are written as single bytes, so only their low 8 bits are sent.
      this.beginPacket((byte)-59);
      this.writeInt(targetId);
      this.writeByte(category);
      this.writeByte(index);
      this.send();
   }

   public final void sendConfirmAnswer(boolean value) {
      this.beginPacket((byte)-10);
      this.writeBoolean(value);
      this.send();
   }

   public final void sendRequestAnswer(int requestId, boolean accepted) {
      this.beginPacket((byte)-6);
      this.writeInt(requestId);
      this.writeBoolean(accepted);
      this.send();
   }
}
