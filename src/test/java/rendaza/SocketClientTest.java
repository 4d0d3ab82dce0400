/*
 * Drives the client's framing against a ServerSocket on loopback that the test controls byte by
 * byte, with a Recorder as listener so callbacks from the client's threads can be checked from the
 * test thread. Each test starts ConnectTask on its own thread, accepts the connection, reads the
 * client's clear -27 frame and then either completes the key exchange or cuts a frame short.
 * Frames are a type byte, an unsigned short length and the payload.
 */
package rendaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** SocketClient, ConnectTask and SocketReader against a plain ServerSocket on loopback. */
public class SocketClientTest {
    /**
     * Collects the listener callbacks in thread-safe holders, since they fire on the client's
     * threads while the test thread waits on them.
     */
    static class Recorder implements SocketListener {
        final BlockingQueue<Packet> packets = new LinkedBlockingQueue<>();
        volatile boolean connected;
        /**
         * Counts down on a timeout or a disconnect, so a test accepts either way of losing the
         * link.
         */
        final CountDownLatch lost = new CountDownLatch(1);
        public void onPacket(Packet packet) { packets.add(packet); }
        public void onTimeout() { lost.countDown(); }
        public void onConnect() { connected = true; }
        public void onDisconnect() { lost.countDown(); }
    }

    @Test
    public void handshakeThenXoredFramesBothWays() throws Exception {
        // Port 0 takes any free port and backlog 1 allows the single client; the actual port goes
        // to ConnectTask.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            SocketClient client = new SocketClient();
            Recorder recorder = new Recorder();
            client.listener = recorder;
            new Thread(new ConnectTask(client, "127.0.0.1", server.getLocalPort())).start();
            try (Socket peer = server.accept()) {
                // Without this read timeout, a client that never writes would hang the test
                // instead of failing it.
                peer.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                // the first frame goes in the clear: type -27, no payload
                assertEquals(-27, in.readByte());
                assertEquals(0, in.readUnsignedShort());
                // Handshake reply: type -27, length 4, then the payload 3, 5, 9, 3.
                out.write(new byte[] {-27, 0, 4, 3, 5, 9, 3});
                out.flush();
                // Each key entry is the next payload byte XORed with the entry before it: 5, then
                // 9 ^ 5 = 12, then 3 ^ 12 = 15.
                byte[] chained = {5, 9 ^ 5, 3 ^ 9 ^ 5};
                // a packet the client sends now goes out XORed with the chained key
                Packet packet = new Packet((byte) 12);
                packet.output.writeShort(0x1234);
                packet.output.writeByte(7);
                client.receive(packet);
                byte[] frame = new byte[6];
                in.readFully(frame);
                // The outgoing stream's position restarts at 0 after the handshake, so byte i uses
                // entry i % 3.
                int read = 0;
                for (int i = 0; i < frame.length; i++) {
                    frame[i] ^= chained[read++ % 3];
                }
                assertArrayEquals(new byte[] {12, 0, 3, 0x12, 0x34, 7}, frame);
                assertTrue(recorder.connected);
                // the reply is XORed with its own write position, and its payload comes in two parts
                byte[] reply = {-4, 0, 4, 1, 2, 3, 4};
                for (int i = 0; i < reply.length; i++) {
                    reply[i] ^= chained[i % 3];
                }
                // Five bytes now and two after a pause: the packet must only be handed on once the
                // whole 4-byte payload has come.
                out.write(reply, 0, 5);
                out.flush();
                Thread.sleep(200);
                out.write(reply, 5, 2);
                out.flush();
                Packet got = recorder.packets.poll(5, TimeUnit.SECONDS);
                assertEquals(-4, got.type);
                byte[] payload = new byte[4];
                got.getInput().readFully(payload);
                assertArrayEquals(new byte[] {1, 2, 3, 4}, payload);
                // Nothing beyond the declared length may end up in the payload.
                assertEquals(0, got.getInput().available());
            } finally {
                client.disconnect();
            }
        }
    }

    @Test
    public void aFrameCutOffByTheServerClosingIsNotHandedOn() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            SocketClient client = new SocketClient();
            Recorder recorder = new Recorder();
            client.listener = recorder;
            new Thread(new ConnectTask(client, "127.0.0.1", server.getLocalPort())).start();
            try (Socket peer = server.accept()) {
                // the client's -27 is read; then a frame of 4 payload bytes, of which 2 come
                // before the server closes
                new DataInputStream(peer.getInputStream()).readFully(new byte[3]);
                peer.getOutputStream().write(new byte[] {-4, 0, 4, 1, 2});
            }
            // Closing the peer mid-frame must end the connection, and the two bytes already read
            // must not become a packet.
            assertTrue(recorder.lost.await(5, TimeUnit.SECONDS));
            assertEquals(0, recorder.packets.size());
        }
    }
}
