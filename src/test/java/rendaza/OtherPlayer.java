package rendaza;

import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second player for job tests, on the program's own SocketClient and Packet. */
public final class OtherPlayer implements SocketListener {
    final SocketClient socket = new SocketClient();
    final BlockingQueue<Packet> packets = new LinkedBlockingQueue<>();

    public OtherPlayer(int port) {
        socket.listener = this;
        new Thread(new ConnectTask(socket, "127.0.0.1", port)).start();
    }

    public void onPacket(Packet packet) { packets.add(packet); }
    public void onTimeout() { }
    public void onConnect() { }
    public void onDisconnect() { }

    /** One packet: Strings as UTF, Integers as int, Shorts as short, Booleans, Bytes. */
    public void send(int type, Object... fields) throws IOException {
        Packet p = new Packet((byte) type);
        for (Object f : fields) {
            if (f instanceof String) p.output.writeUTF((String) f);
            else if (f instanceof Integer) p.output.writeInt((Integer) f);
            else if (f instanceof Short) p.output.writeShort((Short) f);
            else if (f instanceof Boolean) p.output.writeBoolean((Boolean) f);
            else p.output.writeByte((Byte) f);
        }
        socket.receive(p);
    }

    /** Logs in as name (password "secret") from a test device; returns the player's id. */
    public int logIn(String name) throws Exception {
        send(-17, "test", (byte) 1);
        send(-4, name, "secret");
        return next(-4).readInt();
    }

    /** After logIn: creates the avatar (parts 11, 21, 51), enters the city and steps to (x, 100). */
    public void enterCityAt(int x) throws Exception {
        send(-35, (byte) 3, (short) 11, (short) 21, (short) 51);
        next(-35);
        send(50, (byte) 0, (byte) 0, (short) 0, (short) 0);
        next(50);
        send(54, (short) x, (short) 100, (byte) 0);
    }

    /** The next packet of the given type (others are skipped); a wait far above what a loaded machine needs. */
    public DataInputStream next(int type) throws InterruptedException {
        while (true) {
            Packet p = packets.poll(2, TimeUnit.MINUTES);
            assertNotNull("no packet " + type, p);
            if (p.type == type) return p.getInput();
        }
    }

    public void disconnect() {
        socket.disconnect();
    }
}
