/*
 * Watchdog for one connection attempt. After 20 seconds, if the client still counts as connecting,
 * it closes the socket, sets the shared timedOut flag, clears both connection flags and reports
 * onDisconnect. ConnectTask clears connecting once the handshake is sent, so a finished attempt is
 * left alone.
 */
package rendaza;

final class ConnectTimeoutTask implements Runnable {
   private ConnectTask connectTask;

   ConnectTimeoutTask(ConnectTask connectTask) {
      this.connectTask = connectTask;
   }

   @Override
   public final void run() {
      try {
         Thread.sleep(20000L);
      } catch (InterruptedException ignored) {
      }

      if(this.connectTask.client.connecting) {
         try {
            this.connectTask.client.socket.close();
         } catch (Exception ignored) {
         }

         SocketClient.timedOut = true;
         this.connectTask.client.connecting = false;
         this.connectTask.client.connected = false;
         this.connectTask.client.listener.onDisconnect();
      }

   }
}
