package rendaza;

/**
 * A zone handler: PacketHandler2 hands it every packet its own first switch does not fully handle.
 */
public interface PacketHandler3 {
   void handle(Packet packet);
}
