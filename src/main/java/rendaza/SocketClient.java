/*
 * Singleton TCP client that frames packets and XOR-encrypts them once a key exists. sendPacket
 * writes a type byte, a two-byte big-endian length and the payload. It is synchronized on the
 * client, so the connect thread and the writer thread cannot interleave frames. After SocketReader
 * installs a key and sets encrypted, outgoing bytes pass through encryptByte and incoming bytes
 * through decryptByte, each with its own rolling index into the same key. disconnect clears the
 * key and flags and closes the socket and streams.
 */
package rendaza;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class SocketClient implements PacketSink {
   public static SocketClient instance;
   public Socket socket;
   public DataInputStream input;
   public DataOutputStream output;
   /**
    * The writer is created with the client but its thread is started by ConnectTask, so packets
    * received earlier wait in its queue.
    */
   PacketWriter2 writer = new PacketWriter2(this);
   public byte[] xorKey = null;
   public boolean encrypted;
   /**
    * Position in xorKey for the next outgoing byte. It is separate from readKeyIndex so each
    * direction walks the key on its own.
    */
   private byte writeKeyIndex;
   byte readKeyIndex;
   public boolean connected;
   public boolean connecting;
   long connectStartTime;
   public SocketListener listener;
   public Thread readerThread;
   public Thread writerThread;
   public Thread connectThread;
   public boolean stopped;
   public Packet lastMessage;
   /**
    * Static and shared by ConnectTask, which clears it at each attempt, and ConnectTimeoutTask,
    * which sets it.
    */
   public static boolean timedOut = false;
   public int bytesSent;
   public int bytesReceived;
   public String statusText = "";

   // XOR with the rolling outgoing key
   private byte encryptByte(byte value) {
      // With a 3-byte key the index goes 0, 1, 2. The next increment reaches 3 and the check wraps
      // it to 0, so the fourth byte reuses key[0].
      byte result = (byte)(value & 255 ^ this.xorKey[this.writeKeyIndex++] & 255);
      if(this.writeKeyIndex >= this.xorKey.length) {
         this.writeKeyIndex = (byte)(this.writeKeyIndex % this.xorKey.length);
      }

      return result;
   }

   // XOR with the rolling incoming key
   static byte decryptByte(SocketClient client, byte value) {
      byte result = (byte)(value & 255 ^ client.xorKey[client.readKeyIndex++] & 255);
      if(client.readKeyIndex >= client.xorKey.length) {
         client.readKeyIndex = (byte)(client.readKeyIndex % client.xorKey.length);
      }

      return result;
   }

   public static SocketClient getInstance() {
      if(instance == null) {
         instance = new SocketClient();
      }

      return instance;
   }

   static void sendPacket(SocketClient client, Packet packet) {
      synchronized(client) {
         byte[] data = packet.buffer.toByteArray();

         try {
            if(client.encrypted) {
               // The type byte uses the first key position of each frame, then come the two length
               // bytes and the payload; SocketReader decrypts in the same order.
               byte type = client.encryptByte(packet.type);
               client.output.writeByte(type);
            } else {
               client.output.writeByte(packet.type);
            }

            if(data != null) {
               int length = data.length;
               if(client.encrypted) {
                  // The length goes high byte first to match writeShort; 300 is sent as 1 and then
                  // 44 before XOR.
                  byte high = client.encryptByte((byte)(length >> 8));
                  client.output.writeByte(high);
                  byte low = client.encryptByte((byte)length);
                  client.output.writeByte(low);
               } else {
                  client.output.writeShort(length);
               }

               if(client.encrypted) {
                  for(int i = 0; i < data.length; ++i) {
                     // Encryption happens in place on the array from toByteArray, which is a copy,
                     // so the packet's own buffer stays unchanged.
                     data[i] = client.encryptByte(data[i]);
                  }
               }

               client.output.write(data);
               // Adds 5 bytes per frame on top of the payload; SocketReader counts received frames
               // the same way.
               client.bytesSent += data.length + 5;
            } else {
               client.output.writeShort(0);
               client.bytesSent += 5;
            }

            client.output.flush();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public final void receive(Packet packet) {
      this.writer.enqueue(packet);
   }

   /**
    * Flags are cleared before the socket closes, so the writer loop ends and the reader, woken by
    * the closed socket, sees connected false and reports nothing.
    */
   public final void disconnect() {
      this.xorKey = null;
      // Without the key nothing may be sent encrypted: the next connection starts in clear.
      this.encrypted = false;
      // Both indexes return to 0, so a new key is applied from its first byte in each direction.
      this.readKeyIndex = 0;
      this.writeKeyIndex = 0;
      this.connected = false;
      this.connecting = false;

      try {
         if(this.socket != null) {
            this.socket.close();
            this.socket = null;
         }

         if(this.output != null) {
            this.output.close();
            this.output = null;
         }

         if(this.input != null) {
            this.input.close();
            this.input = null;
         }

         this.readerThread = null;
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
