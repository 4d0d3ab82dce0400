/*
 * Opens the client's TCP connection on its own thread and starts the rest of the networking. run
 * launches a ConnectTimeoutTask watchdog, builds the socket and data streams, starts the
 * PacketWriter2 and SocketReader threads, and sends a packet of type -27. SocketReader treats an
 * incoming packet of that type as the XOR key, and the writer drains its queue after that. On
 * failure it waits, then reports a disconnect unless the watchdog has already done so.
 */
package rendaza;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public final class ConnectTask implements Runnable {
   private final String host;
   private final int port;
   final SocketClient client;

   public ConnectTask(SocketClient client, String host, int port) {
      this.client = client;
      this.host = host;
      this.port = port;
   }

   @Override
   public final void run() {
      SocketClient.timedOut = false;
      (new Thread(new ConnectTimeoutTask(this))).start();
      this.client.connecting = true;
      // 1 is Thread.MIN_PRIORITY.
      Thread.currentThread().setPriority(1);
      // This must be true before the writer and reader threads start, because their loops run only
      // while it holds.
      this.client.connected = true;

      try {
         this.client.socket = new Socket(this.host, this.port);
         this.client.socket.setKeepAlive(true);
         this.client.output = new DataOutputStream(this.client.socket.getOutputStream());
         this.client.input = new DataInputStream(this.client.socket.getInputStream());
         (new Thread(this.client.writer)).start();
         this.client.readerThread = new Thread(new SocketReader(this.client));
         this.client.readerThread.start();
         this.client.connectStartTime = System.currentTimeMillis();
         Packet handshake = new Packet((byte)-27);
         SocketClient.sendPacket(this.client, handshake);
         this.client.connecting = false;
         this.client.listener.onConnect();
      } catch (Exception e) {
         try {
            Thread.sleep(500L);
         } catch (InterruptedException ignored) {
         }

         // The timedOut check stops a second onDisconnect after the watchdog has already closed
         // the attempt and reported it.
         if(!SocketClient.timedOut && this.client.connected && this.client.listener != null) {
            this.client.disconnect();
            this.client.listener.onDisconnect();
         }
      }

   }
}
