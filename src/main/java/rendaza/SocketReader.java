/*
 * Reader thread for SocketClient. Each loop reads one frame: a type byte and a two-byte length,
 * both decrypted when a key is active. It then reads exactly that many payload bytes, updates the
 * traffic counters and status text, decrypts the payload and wraps it in a Packet. Frames of type
 * -27 carry the XOR key and are handled here; all others go to the listener. If reading fails
 * while the client still counts as connected, it reports the end of the connection and tears it
 * down.
 */
package rendaza;

import java.io.IOException;

final class SocketReader implements Runnable {
   private SocketClient client;

   SocketReader(SocketClient client) {
      this.client = client;
   }

   /**
    * The payload is one length byte followed by that many key bytes. The key is then prefix-XORed:
    * received bytes 5, 3, 6 become 5, 6, 0. encrypted is set last, so the handshake frame itself
    * stays clear, and the next frame starts at readKeyIndex, which disconnect resets to 0.
    */
   private void readHandshake(Packet packet) throws IOException {
      int keyLength = packet.input.readByte();
      this.client.xorKey = new byte[keyLength];

      int index;
      for(index = 0; index < keyLength; ++index) {
         this.client.xorKey[index] = packet.input.readByte();
      }

      // Each key byte is chained with the previous one
      for(index = 0; index < this.client.xorKey.length - 1; ++index) {
         byte[] key = this.client.xorKey;
         key[index + 1] ^= this.client.xorKey[index];
      }

      this.client.encrypted = true;
   }

   @Override
   public final void run() {
      try {
         while(this.client.connected) {
            byte rawType = this.client.input.readByte();
            byte type;
            if(this.client.encrypted) {
               type = SocketClient.decryptByte(this.client, rawType);
            } else {
               type = rawType;
            }

            int length;
            if(this.client.encrypted) {
               byte high = this.client.input.readByte();
               byte low = this.client.input.readByte();
               // Masking with 255 stops a negative byte from sign-extending; decrypted bytes 1 and
               // 44 give length 300.
               length = (SocketClient.decryptByte(this.client, high) & 255) << 8 | SocketClient.decryptByte(this.client, low) & 255;
            } else {
               length = this.client.input.readUnsignedShort();
            }

            byte[] payload = new byte[length];
            int count = 0;
            int offset = 0;

            // read may return fewer bytes than asked for, so it loops until the payload is full or
            // read returns -1 at end of stream. A zero length skips the loop.
            while(count != -1 && offset < length) {
               count = this.client.input.read(payload, offset, length - offset);
               if(count > 0) {
                  offset += count;
               }
            }

            // A short payload ends the connection through the outer catch instead of passing on a
            // partial packet.
            if(offset < length) {
               throw new IOException("Connection closed mid-packet");
            }

            this.client.bytesReceived += offset + 5;
            int total = SocketClient.getInstance().bytesReceived + SocketClient.getInstance().bytesSent;
            // Shows kilobytes with one tenths digit: a total of 2560 gives 2 and 512 / 102 = 5, so
            // the text is 2.5Kb.
            this.client.statusText = new StringBuilder(String.valueOf(total / 1024)).append(".").append(total % 1024 / 102).append("Kb").toString();
            if(this.client.encrypted) {
               for(int i = 0; i < payload.length; ++i) {
                  payload[i] = SocketClient.decryptByte(this.client, payload[i]);
               }
            }

            Packet packet = new Packet(type, payload);

            // An error from one packet's handler is printed and the loop keeps reading.
            try {
               if(packet.type == -27) {
                  this.readHandshake(packet);
               } else {
                  this.client.listener.onPacket(packet);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception ignored) {
      }

      // disconnect clears connected before closing the socket, so a deliberate disconnect ends
      // this thread silently.
      if(this.client.connected) {
         if(this.client.listener != null) {
            // A failure more than 500 ms after the handshake was sent is reported as a timeout,
            // and an earlier one as a disconnect.
            if(System.currentTimeMillis() - this.client.connectStartTime > 500L) {
               this.client.listener.onTimeout();
            } else {
               this.client.listener.onDisconnect();
            }
         }

         if(this.client.socket != null) {
            this.client.disconnect();
         }
      }

   }
}
