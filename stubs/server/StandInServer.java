/*
 * A plain stand-in for the game server, which is not part of this project and is not rebuilt here.
 * It speaks the client's framing (type byte, unsigned 16-bit length, payload; the -27 key exchange and
 * XOR of every later byte, with separate read and write positions), keeps a small state of its own
 * (players, their maps and positions, money) and computes each reply from the request and that state.
 * Requests it has no answer for are logged with their type and payload in hex.
 *
 * Run by hand:  java stubs/server/StandInServer.java [port]   (default port 19128, loopback only)
 * Tests start it in-process: new StandInServer(0).start(), then getPort().
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    private final ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Accounts seen so far: name to the avatar item codes chosen at character creation. */
    private final java.util.Map<String, short[]> accounts = new java.util.concurrent.ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private volatile boolean running;

    public StandInServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public StandInServer start() {
        running = true;
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    Session session = new Session(server.accept());
                    sessions.add(session);
                    new Thread(session, "stand-in session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void close() throws IOException {
        running = false;
        server.close();
        for (Session s : sessions) {
            s.close();
        }
    }

    static void log(String text) {
        System.out.println("[stand-in] " + text);
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }

    /** An outgoing frame's payload. */
    static final class Out {
        final byte type;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(bytes);

        Out(int type) {
            this.type = (byte) type;
        }
    }

    /** One client connection and the player it logged in as. */
    final class Session implements Runnable {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        private byte[] key;
        private int readIndex;
        private int writeIndex;
        // the player's state
        int id;
        String name;
        int map = -1;
        int x = 100;
        int y = 100;
        int dir;
        int money = 1000;
        short[] items = new short[0];
        String device = "";
        int scale = 1;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private int readByte() throws IOException {
            int b = in.readUnsignedByte();
            if (key != null) {
                b ^= key[readIndex++ % key.length] & 255;
            }
            return b;
        }

        synchronized void send(Out o) throws IOException {
            byte[] payload = o.bytes.toByteArray();
            byte[] frame = new byte[payload.length + 3];
            frame[0] = o.type;
            frame[1] = (byte) (payload.length >> 8);
            frame[2] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, 3, payload.length);
            if (key != null) {
                for (int i = 0; i < frame.length; i++) {
                    frame[i] ^= key[writeIndex++ % key.length];
                }
            }
            out.write(frame);
            out.flush();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    byte type = (byte) readByte();
                    int length = readByte() << 8 | readByte();
                    byte[] payload = new byte[length];
                    for (int i = 0; i < length; i++) {
                        payload[i] = (byte) readByte();
                    }
                    handle(type, new DataInputStream(new java.io.ByteArrayInputStream(payload)), payload);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                sessions.remove(this);
                leaveMap();
                close();
            }
        }

        private void handle(byte type, DataInputStream p, byte[] raw) throws IOException {
            switch (type) {
                case -27: {
                    // the key exchange: a fresh key, chained as the client chains it
                    byte[] sent = new byte[4];
                    random.nextBytes(sent);
                    Out o = new Out(-27);
                    o.data.writeByte(sent.length);
                    o.data.write(sent);
                    send(o);
                    byte[] chained = sent.clone();
                    for (int i = 0; i < chained.length - 1; i++) {
                        chained[i + 1] ^= chained[i];
                    }
                    key = chained;
                    return;
                }
                case -17:
                    // client info: device model and screen scale
                    device = p.readUTF();
                    scale = p.available() > 0 ? Math.max(1, p.readByte()) : 1;
                    return;
                case -4: {
                    String account = p.readUTF();
                    String password = p.readUTF();
                    if (account.trim().isEmpty() || password.isEmpty()) {
                        Out o = new Out(-90);
                        o.data.writeByte(0);
                        o.data.writeUTF("Enter your account name and password.");
                        send(o);
                        return;
                    }
                    synchronized (StandInServer.this) {
                        id = ++nextId;
                    }
                    name = account.trim();
                    items = accounts.getOrDefault(name, new short[0]);
                    log(name + " logged in from " + device + " as " + id);
                    sendCatalogue();
                    loggedIn();
                    return;
                }
                case -35: {
                    // character creation: the chosen item codes become the avatar's
                    int n = p.readByte();
                    items = new short[n];
                    for (int i = 0; i < n; i++) {
                        items[i] = p.readShort();
                    }
                    if (name != null) {
                        accounts.put(name, items);
                    }
                    Out o = new Out(-35);
                    o.data.writeBoolean(true);
                    send(o);
                    return;
                }
                case 50:
                    enterMap(p.readByte(), p.readByte());
                    return;
                case -92:
                    if (raw.length == 0) {
                        worldMap();
                    } else {
                        // a place on the world map: b map id, b the place's kind (its level)
                        p.readByte();
                        enterMap(p.readByte(), 0);
                    }
                    return;
                case 54:
                case 76: {
                    x = p.readShort();
                    y = p.readShort();
                    dir = p.readByte();
                    Out o = new Out(type);
                    o.data.writeInt(id);
                    o.data.writeShort(x);
                    o.data.writeShort(y);
                    o.data.writeByte(dir);
                    toOthers(o);
                    return;
                }
                case 55:
                case 77: {
                    // to everyone on the map, the sender too: the client shows its own line only
                    // when it comes back (GameState.setNameOf; 54 skips the own player instead)
                    Out o = new Out(type);
                    o.data.writeInt(id);
                    o.data.writeUTF(p.readUTF());
                    send(o);
                    toOthers(o);
                    return;
                }
                default:
                    log("no answer for type " + type + " payload " + hex(raw));
            }
        }

        /**
         * The avatar parts a new player chooses from (the creator lists categories 10, 20 and 50 of
         * the player's gender or gender 0): -80 one sheet image (at the client's scale), then one -97
         * per part: a clip of the sheet and a layer that shows it in all 15 animation frames.
         */
        void sendCatalogue() throws IOException {
            Out sheet = new Out(-80);
            byte[] image = sheetImage(scale);
            sheet.data.writeShort(CATALOGUE_SHEET);
            sheet.data.writeShort(image.length);
            sheet.data.write(image);
            send(sheet);
            for (int[] part : CATALOGUE) {
                Out o = new Out(-97);
                DataOutputStream d = o.data;
                d.writeShort(1);              // one clip: id, sheet, x, y, w, h (unscaled)
                d.writeShort(part[0]);
                d.writeShort(CATALOGUE_SHEET);
                d.writeShort(part[3]);
                d.writeShort(0);
                d.writeShort(part[4]);
                d.writeShort(part[5]);
                d.writeShort(0);              // no frame timings
                d.writeShort(0);              // no sprite descriptions
                d.writeShort(1);              // one frame: a layer
                d.writeByte(1);
                d.writeShort(part[0]);        // item code
                d.writeShort(-1);             // no linked layer
                d.writeShort(part[1]);        // category
                d.writeInt(0);
                d.writeInt(0);
                d.writeByte(0);
                d.writeByte(0);
                d.writeUTF("part " + part[0]);
                d.writeByte(0);               // any gender
                d.writeByte(0);               // variant
                d.writeByte(15);              // the clip in every animation frame, above the feet
                for (int i = 0; i < 15; i++) {
                    d.writeShort(part[0]);
                    d.writeByte(-part[4] / 2);
                    d.writeByte(part[6]);
                }
                send(o);
            }
        }

        /**
         * The -92 world map: b map id, i n + a PNG of 16 x 16 tiles (times the client's scale) in
         * one column, i n + b columns + n tile bytes, then b places [b kind = level, s icon,
         * U name, b column, b row].
         */
        void worldMap() throws IOException {
            int columns = 25;
            int rows = 15;
            Out o = new Out(-92);
            DataOutputStream d = o.data;
            d.writeByte(0);
            byte[] tiles = tileImage(scale);
            d.writeInt(tiles.length);
            d.write(tiles);
            d.writeInt(columns * rows);
            d.writeByte(columns);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    d.writeByte(r == 9 || c == 12 && r > 9 ? 1 : 0);   // grass, a river
                }
            }
            d.writeByte(WORLD_PLACES.length);
            for (Object[] place : WORLD_PLACES) {
                d.writeByte((Integer) place[0]);
                d.writeShort(0);
                d.writeUTF((String) place[1]);
                d.writeByte((Integer) place[2]);
                d.writeByte((Integer) place[3]);
            }
            send(o);
        }

        /** The -4 reply: the player's data in the layout the client's login handler reads. */
        void loggedIn() throws IOException {
            Out o = new Out(-4);
            DataOutputStream d = o.data;
            d.writeInt(id);
            d.writeByte(items.length);    // avatar item codes
            for (short item : items) {
                d.writeShort(item);
            }
            d.writeByte(0);               // skin
            d.writeByte(1);               // level
            d.writeByte(0);               // level percent
            d.writeInt(money);            // hp / money
            for (int i = 0; i < 5; i++) {
                d.writeByte(0);           // power, defense, speed, luck, charm
            }
            d.writeInt(0);                // stats[2]
            d.writeByte(0);               // rank
            for (short item : items) {
                d.writeByte(1);           // item level and name
                d.writeUTF("item " + item);
            }
            d.writeShort(-1);             // pet item: none
            d.writeByte(0);               // notices
            d.writeByte(0);               // events
            d.writeBoolean(true);         // ready
            d.writeByte(0);               // client type
            d.writeShort(1);              // level
            d.writeShort(0);              // score
            d.writeBoolean(false);        // no bonus
            d.writeByte(0);               // records
            send(o);
        }

        void enterMap(int level, int slot) throws IOException {
            leaveMap();
            map = level;
            List<Session> here = new ArrayList<>();
            for (Session s : sessions) {
                if (s.map == map && s.id != 0) {
                    here.add(s);
                }
            }
            Out o = new Out(50);
            DataOutputStream d = o.data;
            d.writeByte(level);
            d.writeByte(0);               // game mode
            d.writeShort(0);
            d.writeShort(0);
            d.writeByte(here.size());
            for (Session s : here) {
                d.writeInt(s.id);
                d.writeUTF(s.name);
                d.writeByte(s.items.length);
                for (short item : s.items) {
                    d.writeShort(item);
                }
                d.writeShort(s.x);
                d.writeShort(s.y);
                d.writeByte(0);           // rank
            }
            for (Session s : here) {
                d.writeByte(s.dir);
            }
            for (Session s : here) {
                d.writeByte(0);           // percent
            }
            for (Session s : here) {
                d.writeShort(-1);         // pet item: none
            }
            d.writeByte(0);               // map items
            d.writeByte(0);               // objects
            d.writeShort(0);              // no sprite infos
            send(o);
            Out joined = new Out(51);
            joined.data.writeInt(id);
            joined.data.writeUTF(name);
            joined.data.writeByte(items.length);
            for (short item : items) {
                joined.data.writeShort(item);
            }
            joined.data.writeShort(x);
            joined.data.writeShort(y);
            joined.data.writeByte(1);
            joined.data.writeByte(0);
            joined.data.writeShort(-1);   // pet item: none
            joined.data.writeShort(0);
            toOthers(joined);
        }

        void leaveMap() {
            if (map < 0) {
                return;
            }
            try {
                Out left = new Out(53);
                left.data.writeInt(id);
                toOthers(left);
            } catch (IOException ignored) {
            }
            map = -1;
        }

        void toOthers(Out o) throws IOException {
            for (Session s : sessions) {
                if (s != this && s.map == map && map >= 0) {
                    s.send(o);
                }
            }
        }
    }

    /** Sheet id of the avatar parts. */
    static final int CATALOGUE_SHEET = 1;
    /** Avatar parts: item code, category, colour, x in the sheet, width, height, y offset from the feet. */
    static final int[][] CATALOGUE = {
        {10, 10, 0x3c8c46, 0, 20, 24, -24}, {11, 10, 0x5a6e96, 20, 20, 24, -24},
        {20, 20, 0xf0c8a0, 40, 16, 14, -38}, {21, 20, 0xe6b48c, 56, 16, 14, -38},
        {50, 50, 0x50321e, 72, 18, 6, -42}, {51, 50, 0xfad23c, 90, 18, 6, -42},
    };

    /** World map places: level, name, column, row. */
    static final Object[][] WORLD_PLACES = {{0, "City", 6, 6}, {1, "Park", 18, 5}, {2, "Farm", 17, 12}};

    /** The world map's tiles as a PNG: grass and water, 16 x 16 each (times scale), in one column. */
    static byte[] tileImage(int scale) throws IOException {
        int side = 16 * scale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side, 2 * side,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 2 * side; y++) {
            for (int x = 0; x < side; x++) {
                img.setRGB(x, y, y < side ? 0xff6eaa5a : 0xff3c78c8);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** The sheet as a PNG: each part a solid rectangle in its colour, scale times the unscaled size. */
    static byte[] sheetImage(int scale) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(108 * scale, 24 * scale,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int[] part : CATALOGUE) {
            for (int y = 0; y < part[5] * scale; y++) {
                for (int x = 0; x < part[4] * scale; x++) {
                    img.setRGB(part[3] * scale + x, y, 0xff000000 | part[2]);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 19128).start();
        log("listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
