/*
 * Callbacks from the networking threads: onPacket for each packet other than the handshake,
 * onConnect after the handshake is sent, and onTimeout or onDisconnect when a connection ends.
 */
package rendaza;

public interface SocketListener {
   void onPacket(Packet packet);

   void onTimeout();

   void onConnect();

   void onDisconnect();
}
