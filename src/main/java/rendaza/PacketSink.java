/*
 * A receiver for outgoing packets; SocketClient implements it by queueing them on its writer.
 */
package rendaza;

public interface PacketSink {
   void receive(Packet packet);
}
