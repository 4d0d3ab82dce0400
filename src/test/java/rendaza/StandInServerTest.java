package rendaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.StandInServer;

/** The program's SocketClient against the server stand-in on loopback: log-in, a map, moves and chat. */
public class StandInServerTest {
    private StandInServer server;

    static final class Client implements SocketListener {
        final SocketClient socket = new SocketClient();
        final BlockingQueue<Packet> packets = new LinkedBlockingQueue<>();

        Client(int port) throws Exception {
            socket.listener = this;
            new Thread(new ConnectTask(socket, "127.0.0.1", port)).start();
        }

        public void onPacket(Packet packet) { packets.add(packet); }
        public void onTimeout() { }
        public void onConnect() { }
        public void onDisconnect() { }

        void send(int type, Object... fields) throws IOException {
            Packet p = new Packet((byte) type);
            for (Object f : fields) {
                if (f instanceof String) p.output.writeUTF((String) f);
                else if (f instanceof Short) p.output.writeShort((Short) f);
                else p.output.writeByte((Byte) f);
            }
            socket.receive(p);
        }

        /** The next packet of the given type (others are skipped). */
        DataInputStream next(int type) throws InterruptedException {
            while (true) {
                Packet p = packets.poll(5, TimeUnit.SECONDS);
                assertNotNull("no packet " + type, p);
                if (p.type == type) return p.getInput();
            }
        }

        int logIn(String name) throws Exception {
            send(-17, "test", (byte) 1);
            send(-4, name, "secret");
            return next(-4).readInt();
        }
    }

    @Before
    public void start() throws IOException {
        server = new StandInServer(0).start();
    }

    @After
    public void stop() throws IOException {
        server.close();
    }

    @Test
    public void logInEnterMapAndSeeTheOthers() throws Exception {
        Client alice = new Client(server.getPort());
        int aliceId = alice.logIn("alice");
        alice.send(50, (byte) 11, (byte) 0, (short) 0, (short) 0);
        DataInputStream room = alice.next(50);
        assertEquals(11, room.readByte());
        assertEquals(0, room.readByte());
        room.readShort();
        room.readShort();
        assertEquals(1, room.readByte());
        assertEquals(aliceId, room.readInt());
        assertEquals("alice", room.readUTF());

        Client bob = new Client(server.getPort());
        int bobId = bob.logIn("bob");
        assertTrue(bobId != aliceId);
        bob.send(50, (byte) 11, (byte) 0, (short) 0, (short) 0);
        bob.next(50);
        DataInputStream joined = alice.next(51);
        assertEquals(bobId, joined.readInt());
        assertEquals("bob", joined.readUTF());

        alice.send(54, (short) 120, (short) 64, (byte) 2);
        DataInputStream move = bob.next(54);
        assertEquals(aliceId, move.readInt());
        assertEquals(120, move.readShort());
        assertEquals(64, move.readShort());
        assertEquals(2, move.readByte());

        alice.send(55, "hello");
        DataInputStream chat = bob.next(55);
        assertEquals(aliceId, chat.readInt());
        assertEquals("hello", chat.readUTF());

        alice.socket.disconnect();
        assertEquals(aliceId, bob.next(53).readInt());
        bob.socket.disconnect();
    }

    @Test
    public void anEmptyPasswordIsRefused() throws Exception {
        Client c = new Client(server.getPort());
        c.send(-4, "carol", "");
        DataInputStream error = c.next(-90);
        assertEquals(0, error.readByte());
        assertTrue(error.readUTF().length() > 0);
        c.socket.disconnect();
    }
}
