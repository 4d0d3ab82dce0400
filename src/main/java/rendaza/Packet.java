/*
 * A typed message with a byte payload, used in two modes. Built with only a type, it owns an
 * output buffer that callers write into before SocketClient.sendPacket frames it. Built with a
 * type and data, as SocketReader does, it exposes a DataInputStream over the received bytes. close
 * closes whichever stream exists.
 */
package rendaza;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {
   public byte type;
   /**
    * sendPacket calls toByteArray on this buffer, so a packet must be built with the one-argument
    * constructor to be sent.
    */
   ByteArrayOutputStream buffer = null;
   DataOutputStream output = null;
   private ByteArrayInputStream inputBuffer = null;
   DataInputStream input = null;

   public Packet() {
   }

   public Packet(byte type) {
      this.type = type;
      this.buffer = new ByteArrayOutputStream();
      this.output = new DataOutputStream(this.buffer);
   }

   Packet(byte type, byte[] data) {
      this.type = type;
      this.inputBuffer = new ByteArrayInputStream(data);
      this.input = new DataInputStream(this.inputBuffer);
   }

   public final DataInputStream getInput() {
      return this.input;
   }

   public final void close() {
      try {
         if(this.input != null) {
            this.input.close();
         }

         if(this.output != null) {
            this.output.close();
         }
      } catch (IOException ignored) {
      }

   }
}
