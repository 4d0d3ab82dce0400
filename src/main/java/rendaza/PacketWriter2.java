/*
 * Sender thread for queued packets. enqueue appends to a Vector. run loops while the client is
 * connected; once the client is encrypted, each pass sends every queued packet in FIFO order
 * through SocketClient.sendPacket, then sleeps 10 ms.
 */
package rendaza;

import java.util.Vector;

final class PacketWriter2 implements Runnable {
   private SocketClient client;
   /**
    * Vector methods are synchronized, so enqueue can run on other threads while run drains the
    * queue.
    */
   private final Vector queue;

   public PacketWriter2(SocketClient client) {
      this.client = client;
      this.queue = new Vector();
   }

   public final void enqueue(Packet packet) {
      this.queue.addElement(packet);
   }

   @Override
   public final void run() {
      while(this.client.connected) {
         // Queued packets wait until the key handshake is done
         if(this.client.encrypted) {
            while(this.queue.size() > 0) {
               Packet packet = (Packet)this.queue.elementAt(0);
               this.queue.removeElementAt(0);
               SocketClient.sendPacket(this.client, packet);
            }
         }

         try {
            Thread.sleep(10L);
         } catch (InterruptedException ignored) {
         }
      }
   }
}
