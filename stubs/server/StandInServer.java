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
    /** The look each account chose at character creation, which the bag's "Dat lai" [-13] puts back on. */
    private final java.util.Map<String, short[]> firstLooks = new java.util.concurrent.ConcurrentHashMap<>();
    /** Accounts' passwords (the first log-in of a name sets it; -45 changes it). */
    private final java.util.Map<String, String> passwords = new java.util.concurrent.ConcurrentHashMap<>();
    /** Accounts' money and bags (the item codes bought, in order), kept across log-ins. */
    private final java.util.Map<String, Integer> wallets = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, List<Short>> bags = new java.util.concurrent.ConcurrentHashMap<>();
    private final Random random = new Random();
    /** The card games' shuffles; -Dstandin.seed=N makes the deals repeat from run to run. */
    private final Random deals = Long.getLong("standin.seed") == null ? new Random() : new Random(Long.getLong("standin.seed"));
    /** The card hall: HALL_ROOMS rooms of HALL_TABLES tables each, by room number (1-based). */
    private final HallTable[][] hall = newHall();
    /** The farms, by account name. */
    private final java.util.Map<String, Farm> farms = new java.util.concurrent.ConcurrentHashMap<>();
    /** Ripening crops: pushes the new world state to whoever looks at the farm. */
    private final java.util.Timer farmClock = new java.util.Timer("stand-in farm clock", true);
    /** The stand-in's clock (farms, races): this machine's, less the time a test held it still. */
    private static long heldAt = -1;
    private static long heldFor;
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

    /** The stand-in's clock now, in milliseconds. */
    static synchronized long now() {
        return (heldAt >= 0 ? heldAt : System.currentTimeMillis()) - heldFor;
    }

    /**
     * Holds the stand-in's clock still (true), or lets it go on from where it stood (false): a test's
     * steps then see no farm or race change that the time they take would make.
     */
    public static synchronized void holdClock(boolean hold) {
        if (hold && heldAt < 0) {
            heldAt = System.currentTimeMillis();
        } else if (!hold && heldAt >= 0) {
            heldFor += System.currentTimeMillis() - heldAt;
            heldAt = -1;
        }
    }

    /**
     * Runs the task on the timer once the stand-in's clock has gone on by delay ms (later while it is
     * held; it looks again a farm minute or more later).
     */
    static void later(java.util.Timer timer, Runnable task, long delay) {
        long at = now() + delay;
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                if (now() < at) {
                    later(timer, task, Math.max(FARM_MINUTE_MS, at - now()));
                } else {
                    task.run();
                }
            }
        }, Math.max(1, delay));
    }

    public void close() throws IOException {
        running = false;
        holdClock(false);
        farmClock.cancel();
        raceClock.cancel();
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
        int area;                     // the park's area (its rooms), 0 elsewhere
        int x = 100;
        int y = 100;
        int dir;
        int money = 1000;
        /** The player's luong (stats[2] of the log-in reply), paid for farm upgrades and speed-ups. */
        int luong = 20;
        short[] items = new short[0];
        List<Short> bag = new CopyOnWriteArrayList<>();
        int shop = -1;                // the shop last opened (-49), where -29 buys
        String device = "";
        int scale = 1;
        /** The farm shown to this client (61), and whether it has the farm table (55/56). */
        int farmOwner = -1;
        boolean farmTableSent;
        /** In the card hall (after -96): the room entered (6) and the table sat at (12), -1/null none. */
        boolean inHall;
        int hallRoom = -1;
        HallTable table;
        /** A locked house asked for (its password prompt is open), and the house whose password was given. */
        int pendingVisit = -1;
        int admittedTo = -1;
        /** The rows of the text list (-81, list type 0) last sent, which -34 opens. */
        List<String[]> textRows = new ArrayList<>();
        /** The accounts of the ranking (-81, list type 1) last sent, whose info -34 asks for. */
        List<String> rankRows = new ArrayList<>();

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
                try {
                    leaveTable();
                } catch (IOException ignored) {
                }
                close();
            }
        }

        private void handle(byte type, DataInputStream p, byte[] raw) throws IOException {
            // the race: a race room's pick, a bet, leaving it; before the hall's cases
            if (inHall && raceRequest(this, type, raw)) {
                return;
            }
            if (onFarm() && farmRequest(type, p)) {
                return;
            }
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
                    if (!password.equals(passwords.computeIfAbsent(account.trim(), k -> password))) {
                        // a known account with another password: the log-in refusal (-53), and the
                        // connection ends (the client shows no disconnect notice at the log-in and
                        // connects again for the next attempt)
                        Out o = new Out(-53);
                        o.data.writeByte(0);
                        o.data.writeUTF("Wrong password for " + account.trim() + ".");
                        send(o);
                        close();
                        return;
                    }
                    name = account.trim();
                    items = accounts.getOrDefault(name, new short[0]);
                    money = wallets.getOrDefault(name, money);
                    bag = bags.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
                    log(name + " logged in from " + device + " as " + id);
                    sendCatalogue();
                    loggedIn();
                    if (!bag.isEmpty()) {
                        sendBag();
                    }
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
                        firstLooks.put(name, items);
                    }
                    Out o = new Out(-35);
                    o.data.writeBoolean(true);
                    send(o);
                    return;
                }
                case 50: {
                    int level = p.readByte();
                    enterMap(level, p.readByte());
                    return;
                }
                case -92:
                    if (raw.length == 0) {
                        worldMap();
                    } else {
                        // a place on the world map: b map id, b the place's kind (its level)
                        p.readByte();
                        int kind = p.readByte();
                        if (kind == HALL_PLACE) {
                            enterHall();
                            return;
                        }
                        enterMap(kind, 0);
                        if (kind == PARK_LEVEL) {
                            parkAreas();
                        }
                    }
                    return;
                case -25:
                    // [-25 i 8] the bus from a place's stop (BounceEffect): out of the map, the world map
                    leaveMap();
                    worldMap();
                    return;
                case 54:
                case 76: {
                    x = p.readShort();
                    y = p.readShort();
                    dir = p.readByte();
                    Out o = new Out(onFarmMap() ? 76 : type);   // a farm's 54 is an effect (WorldPacketHandler), its move 76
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
                case -49:
                    openShop(p.readByte());
                    return;
                case -29:
                    buy(p.readShort(), p.readInt());
                    return;
                case -67:
                    // on the houses road (50 level 21): b slot
                    houseAccess();
                    return;
                case -73:
                    houseTiles();
                    return;
                case -65:
                    visitHouse(p.readInt());
                    return;
                case -87:
                    houseStorage();
                    return;
                // the house: furniture, floors and walls, its password; friends' houses; private messages
                case -74:
                    placeFurniture(p.readShort(), p.readByte(), p.readByte(), p.readByte());
                    return;
                case -89:
                    moveFurniture(p.readShort(), p.readByte(), p.readByte(), p.readByte(), p.readByte(), p.readByte());
                    return;
                case -66:
                    sellFurniture(p.readShort(), p.readByte(), p.readByte());
                    return;
                case -43:
                    paintChoices();
                    return;
                case -46:
                    paint(p);
                    return;
                case -75:
                    housePassword(p.readUTF(), p.readInt(), p.readByte(), raw);
                    return;
                case -56:
                    if (pendingVisit < 0) {
                        log("no answer for type " + type + " payload " + hex(raw));
                        return;
                    }
                    visitorPassword(p.readUTF());
                    return;
                case -71:
                    friendsHouses();
                    return;
                case -39:
                    privateMessage(p.readInt(), p.readUTF());
                    return;
                case 61: {
                    // a farm: the player's own farm data (60: seeds, items, coins) first when asked
                    // with data; a client without the farm table yet, off the farm maps, enters the
                    // farm area (50 level 25) on 60 and then asks again without data. The farm is
                    // shown on its map: 24 the own, 53 another's; on the own, a friend online is
                    // offered for a visit (67)
                    int owner = p.readInt();
                    boolean withData = p.readBoolean();
                    farmOwner = owner;
                    Farm farm = farmOf(owner);
                    if (withData && farm != null) {
                        farmData(farmOf(id));
                        if (!farmTableSent && map != FARM_AREA && map != OWN_FARM && map != OTHER_FARM) {
                            return;
                        }
                    }
                    boolean entered = false;
                    if (farm != null) {
                        if (!farmTableSent) {
                            farmTable();
                        }
                        int level = owner == id ? OWN_FARM : OTHER_FARM;
                        if (map != level) {
                            x = 7 * 24 + 12;  // the farm's entrance, right of the plots
                            y = 3 * 24 + 12;
                            enterMap(level, 0);
                            entered = true;
                        }
                        for (int i = 0; i < farm.animals.size(); i++) {
                            animalEvents(owner, farm, i);
                        }
                    }
                    worldState(owner);
                    if (entered && owner == id) {
                        offerVisit();
                    }
                    return;
                }
                case 64:
                    if (table != null) {
                        break;                // Phom's lay down at a card table (below)
                    }
                    plant(p.readInt(), p.readByte(), p.readShort());
                    return;
                case 63:
                    if (table != null) {
                        break;                // Phom's draw at a card table (below)
                    }
                    harvest(p.readInt(), p.readByte());
                    return;
                case -85:
                    spin(p.readShort(), p.readInt());
                    return;
                case -22:
                    profile(p.readInt());
                    return;
                case 34:
                    infoText(p.readInt());
                    return;
                case -21:
                    friendRequest(p.readInt());
                    return;
                case -19:
                    friendAnswer(p.readInt(), p.readBoolean());
                    return;
                case -81:
                    friendList();
                    return;
                // the city: the bag (use -41, equip -38, drop -30, use on a player -37)
                case -41: {
                    short code = p.readShort();
                    p.readInt();
                    wear(code, false);
                    return;
                }
                case -38:
                    wear(p.readShort(), true);
                    return;
                case -13:
                    p.readInt();
                    resetLook();
                    return;
                case -30:
                    drop(p.readInt());
                    return;
                case -37:
                    give(p.readInt(), p.readInt());
                    return;
                // the city: items lying on the map (89 b 0, i item picks one up)
                case 89:
                    p.readByte();
                    pickUp(p.readInt());
                    return;
                // the city: an NPC talked to (-14 i npc) and the choice made (-77 i npc, b mode, b index)
                case -14: {
                    int npc = p.readInt();
                    if (npc(npc) != null) {
                        talk(npc);
                        return;
                    }
                    log("no answer for type " + type + " payload " + hex(raw));
                    return;
                }
                case -77:
                    choose(p.readInt(), p.readByte(), p.readByte());
                    return;
                // the city: a pose or action (60 b state) shown to the others on the map (57 i player, b state)
                case 60: {
                    Out o = new Out(57);
                    o.data.writeInt(id);
                    o.data.writeByte(p.readByte());
                    toOthers(o);
                    return;
                }
                // the park: the wedding at the officiant (93 b step, b guests)
                case 93:
                    wedding(p.readByte());
                    return;
                case 86:
                    fishSeat();
                    return;
                case 82:
                    fishCast();
                    return;
                case 84:
                    fishAnswer(p);
                    return;
                case 85:
                    fishPull();
                    return;
                // account: password change, money transfer, recharge list and purchase, news, lists and info pages
                case -45:
                    changePassword(p.readUTF(), p.readUTF());
                    return;
                case -26:
                    transfer(p.readInt());
                    return;
                case -23:
                    rechargeList();
                    return;
                case -44:
                    recharge(p.readUTF(), p.readUTF());
                    return;
                case -76:
                    purchased(p.readUTF(), p.readUTF());
                    return;
                case -100:
                    news(p.readByte(), p.readUTF());
                    return;
                case -34:
                    openRow(p.readInt(), p.readByte(), p.readInt());
                    return;
                case -2:
                    infoPage(p.readByte());
                    return;
                case -105:
                    if (raw.length == 0) {
                        placeMenu();
                    } else {
                        placeChosen(p.readByte());
                    }
                    return;
                case -3:
                    ranking(p.readByte());
                    return;
                case -11:
                case 7:
                case 6:
                case 8:
                case 12:
                case -18:
                case 16:
                case 17:
                case -96:
                    // the card hall (after the -96 that enterHall sends)
                    if (hall(type, p)) {
                        return;
                    }
                    log("no answer for type " + type + " payload " + hex(raw));
                    return;
                case 11:
                case 15:
                case 18:
                case 19:
                case 20:
                case 21:
                case 49:
                case 53:
                case 62:
                case 65:
                case -57:
                    break;
                default:
                    log("no answer for type " + type + " payload " + hex(raw));
                    return;
            }
            // the card table (after 12 seats the player): its common requests and the started game's
            if (!table(type, p)) {
                log("no answer for type " + type + " payload " + hex(raw));
            }
        }

        /**
         * The avatar parts a new player chooses from (the creator lists categories 10, 20 and 50 of
         * the player's gender or gender 0): -80 one sheet image (at the client's scale), then one -97
         * per part: a clip of the sheet and a layer that shows it in all 15 animation frames; then one
         * -97 per fish a catch brings: its clip and a plain frame of it (layer -2: worn by nobody), which
         * the line shows over the player and the bag in its cell.
         */
        void sendCatalogue() throws IOException {
            Out sheet = new Out(-80);
            byte[] image = sheetImage(scale);
            sheet.data.writeShort(CATALOGUE_SHEET);
            sheet.data.writeShort(image.length);
            sheet.data.write(image);
            send(sheet);
            for (Object[] piece : FURNITURE) {
                int[] f = (int[]) piece[0];
                frameImage(f[1], furnitureImage(f[8], f[3], f[4], scale));
            }
            boolean first = true;
            for (int[] part : CATALOGUE) {
                Out o = new Out(-97);
                DataOutputStream d = o.data;
                d.writeShort(4);              // four clips (standing, sitting, kneeling, lying; id + 1000 a pose): id, sheet, x, y, w, h (unscaled)
                for (int pose = 0; pose < 4; pose++) {
                    int[] c = poseClip(part, pose);
                    d.writeShort(part[0] + 1000 * pose);
                    d.writeShort(CATALOGUE_SHEET);
                    d.writeShort(part[3]);
                    d.writeShort(0);
                    d.writeShort(c[0]);
                    d.writeShort(c[1]);
                }
                d.writeShort(0);              // no frame timings
                if (first) {
                    writeFurniture(d);        // the furniture, with the first part
                    first = false;
                } else {
                    d.writeShort(0);          // no sprite descriptions
                }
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
                d.writeByte(part[7]);         // gender
                d.writeByte(0);               // variant
                d.writeByte(15);              // 15 animation frames: the standing clip above the feet,
                for (int i = 0; i < 15; i++) { // but in the pose frames (Actor2.animFrames: 3 sit, 4 kneel, 5 lie)
                    int pose = i >= 3 && i <= 5 ? i - 2 : 0;
                    int[] c = poseClip(part, pose);
                    d.writeShort(part[0] + 1000 * pose);
                    d.writeByte(c[2]);
                    d.writeByte(c[3]);
                }
                send(o);
            }
            for (int i = 0; i < FISH.length; i++) {
                Out o = new Out(-97);
                DataOutputStream d = o.data;
                d.writeShort(1);              // one clip: id, sheet, x, y, w, h (unscaled)
                d.writeShort(FISH[i]);
                d.writeShort(CATALOGUE_SHEET);
                d.writeShort(FISH_SHEET_X + i * FISH_WIDTH);
                d.writeShort(0);
                d.writeShort(FISH_WIDTH - 2);
                d.writeShort(FISH_HEIGHT);
                d.writeShort(0);              // no frame timings
                d.writeShort(0);              // no sprite descriptions
                d.writeShort(1);              // one frame: plain, drawn from the clip of its code
                d.writeByte(0);
                d.writeShort(FISH[i]);
                d.writeShort(-2);
                d.writeShort(FISH_CATEGORY);
                d.writeInt(0);
                d.writeInt(0);
                d.writeByte(0);
                d.writeByte(0);
                d.writeUTF("fish " + FISH[i]);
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

        /** [-49 b shop] a shop of the city (map codes 72-77): -49 b shop, U title, s n, s[n] item codes. */
        void openShop(int which) throws IOException {
            if (which < 0 || which >= SHOPS.length) {
                message("This shop is closed.");
                return;
            }
            shop = which;
            Out o = new Out(-49);
            o.data.writeByte(which);
            o.data.writeUTF((String) SHOPS[which][0]);
            int[][] goods = (int[][]) SHOPS[which][1];
            o.data.writeShort(goods.length);
            for (int[] good : goods) {
                o.data.writeShort(good[0]);
            }
            send(o);
        }

        /**
         * [-29 s item, i target (-1 = self)] a purchase in the open shop: the price leaves the
         * buyer's money (-33 delta, stat 1 = money) and the item goes into the bag of the buyer or of
         * the player it is given to (-47, the whole bag).
         */
        void buy(int code, int target) throws IOException {
            int price = -1;
            if (shop >= 0) {
                for (int[] good : (int[][]) SHOPS[shop][1]) {
                    if (good[0] == code) {
                        price = good[1];
                    }
                }
            }
            if (price < 0) {
                message("That item is not sold here.");
                return;
            }
            Session to = this;
            if (target != -1 && target != id) {
                to = null;
                for (Session s : sessions) {
                    if (s.id == target) {
                        to = s;
                    }
                }
                if (to == null) {
                    message("That player is not here.");
                    return;
                }
            }
            if (money < price) {
                message("Not enough money: " + price + " xu needed, you have " + money + ".");
                return;
            }
            money -= price;
            wallets.put(name, money);
            to.bag.add((short) code);
            Out delta = new Out(-33);
            delta.data.writeInt(-price);
            delta.data.writeByte(1);
            send(delta);
            to.sendBag();
            if (to != this) {
                message("You gave " + to.name + " part " + code + ".");
                to.message(name + " gave you part " + code + ".");
            }
        }

        /**
         * [-85 s item, i angle (1..180, how far the pointer was pulled)] the lucky wheel: the dial
         * leaves the bag and three prizes come from the angle: coins (angle / 2 + 10), xp (angle / 30
         * + 1) and a catalogue part (the angle's sixth of the avatar parts), forever. Money and bag
         * change here; -64 i player, s 0, b 3, prizes (kind 2: i coins; 3: i xp; 1: s item, b -1)
         * goes to the spinner and the others on the map, then -47 the bag. The client adds the
         * coins and xp to its own player when the reveal ends.
         */
        void spin(int item, int angle) throws IOException {
            if (item != DIAL || !bag.remove((Short) (short) item)) {
                message("You have no dial to spin the wheel with.");
                return;
            }
            angle = Math.max(1, Math.min(180, angle));
            int coins = angle / 2 + 10;
            int xp = angle / 30 + 1;
            int part = CATALOGUE[Math.min(5, (angle - 1) / 30)][0];
            money += coins;
            wallets.put(name, money);
            bag.add((short) part);
            Out o = new Out(-64);
            o.data.writeInt(id);
            o.data.writeShort(0);
            o.data.writeByte(3);
            o.data.writeByte(2);
            o.data.writeInt(coins);
            o.data.writeByte(3);
            o.data.writeInt(xp);
            o.data.writeByte(1);
            o.data.writeShort(part);
            o.data.writeByte(-1);
            send(o);
            toOthers(o);
            sendBag();
        }

        /** -47 the bag: s n, [s code, b level (1: can be used on another player), U name]*n. */
        void sendBag() throws IOException {
            Out o = new Out(-47);
            o.data.writeShort(bag.size());
            for (short code : bag) {
                o.data.writeShort(code);
                o.data.writeByte(category(code) != 100 ? 1 : 0);   // 1: usable on another player
                o.data.writeUTF((java.util.Arrays.binarySearch(FISH, code) >= 0 ? "fish " : "part ") + code);
            }
            send(o);
        }

        /** The catalogue category of an item code, or -1. */
        int category(int code) {
            for (int[] part : CATALOGUE) {
                if (part[0] == code) {
                    return part[1];
                }
            }
            return -1;
        }

        /**
         * [-41 s item, i -1] use, [-38 s item] equip: a part from the bag is put on; the worn part of
         * its category goes into the bag. -38 s item, i player changes the own look, -47 the bag,
         * and 51 shows the new look to the others on the map. Refused (-38 s -1: nothing changed,
         * and a message): equip of a part already worn (the bag's worn tab), a part not in the bag,
         * an item that is no avatar part.
         */
        void wear(short code, boolean equip) throws IOException {
            int category = category(code);
            boolean worn = wears(code);
            if (equip && worn || !bag.contains(code) || category < 0 || category == 100) {
                Out none = new Out(-38);
                none.data.writeShort(-1);
                send(none);
                message(equip && worn ? "You wear part " + code + " already."
                        : bag.contains(code) ? "Part " + code + " can't be worn." : "Part " + code + " is not in your bag.");
                return;
            }
            bag.remove((Short) code);
            List<Short> wearing = new ArrayList<>();
            for (short item : items) {
                if (category(item) == category) {
                    bag.add(item);
                } else {
                    wearing.add(item);
                }
            }
            wearing.add(code);
            items = new short[wearing.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = wearing.get(i);
            }
            accounts.put(name, items);
            Out o = new Out(-38);
            o.data.writeShort(code);
            o.data.writeInt(id);
            send(o);
            sendBag();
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

        /** Whether the player wears the part now. */
        boolean wears(short code) {
            for (short item : items) {
                if (item == code) {
                    return true;
                }
            }
            return false;
        }

        /**
         * [-13 i 0] the bag's "Dat lai": the look chosen at creation comes back. Each of its parts that
         * is not worn but in the bag is put on as by equip (-38 s part, i player; the part worn in its
         * place goes into the bag, -47; 51 to the others). None to put back on: -38 s -1 and a message.
         */
        void resetLook() throws IOException {
            boolean changed = false;
            for (short part : firstLooks.getOrDefault(name, new short[0])) {
                if (!wears(part) && bag.contains(part)) {
                    wear(part, true);
                    changed = true;
                }
            }
            if (!changed) {
                Out none = new Out(-38);
                none.data.writeShort(-1);
                send(none);
                message("You wear the look you chose at the start.");
            }
        }

        /** [-30 i item, i 0] an item thrown away: it leaves the bag (-47). */
        void drop(int code) throws IOException {
            if (!bag.remove((Short) (short) code)) {
                message("Part " + code + " is not in your bag.");
                return;
            }
            sendBag();
        }

        /**
         * [-37 i item, i player] an item of the bag used on another player (the ring menu's "Khac"):
         * it goes from this bag into his, both get -47 and a message. Refused when the item is not
         * in the bag or the player is not on this map.
         */
        void give(int code, int target) throws IOException {
            Session to = null;
            for (Session s : sessions) {
                if (s.id == target && s != this && s.map == map && map >= 0) {
                    to = s;
                }
            }
            if (to == null) {
                message("That player is not here.");
                return;
            }
            if (!bag.remove((Short) (short) code)) {
                message("Part " + code + " is not in your bag.");
                return;
            }
            to.bag.add((short) code);
            sendBag();
            to.sendBag();
            message("You gave " + to.name + " part " + code + ".");
            to.message(name + " gave you part " + code + ".");
        }

        /**
         * The items lying on this map, as the room data's sprite list reads them: b n, [b kind (0:
         * the item's own frame), s item code, i item id, s x, s y]*n. A map of MAP_ITEMS gets its
         * items when it is first entered.
         */
        void writeMapItems(DataOutputStream d) throws IOException {
            List<int[]> lying = itemsOn(map);
            d.writeByte(lying.size());
            for (int[] item : lying) {
                d.writeByte(0);
                d.writeShort(item[1]);
                d.writeInt(item[0]);
                d.writeShort(item[2]);
                d.writeShort(item[3]);
            }
        }

        /**
         * [89 b 0, i item] a pick-up: the item leaves the map and goes into the bag (-47); everyone
         * on the map gets 89 b 1, i items left, i item (the client takes it off the map). An item
         * no longer there (someone was quicker) is refused with a message.
         */
        void pickUp(int itemId) throws IOException {
            int[] found = null;
            List<int[]> lying = itemsOn(map);
            synchronized (lying) {
                for (int[] item : lying) {
                    if (item[0] == itemId) {
                        found = item;
                    }
                }
                if (found != null) {
                    lying.remove(found);
                }
            }
            if (found == null) {
                message("That item is not here any more.");
                return;
            }
            bag.add((short) found[1]);
            Out o = new Out(89);
            o.data.writeByte(1);
            o.data.writeInt(lying.size());
            o.data.writeInt(itemId);
            send(o);
            toOthers(o);
            sendBag();
        }

        /** The NPC with this id on this map (its NPCS row), or null. */
        Object[] npc(int npcId) {
            for (Object[] npc : NPCS) {
                if ((Integer) npc[0] == map && (Integer) npc[1] == npcId) {
                    return npc;
                }
            }
            return null;
        }

        /**
         * -99 the map's NPCs: b type 0, b n, [i id, U name, b parts, s[parts], s x, s y, b rank,
         * b percent, s spawn (-1: stands), b lines, U[lines]]*n, s 0 (no sprites).
         */
        void npcs() throws IOException {
            List<Object[]> here = new ArrayList<>();
            for (Object[] npc : NPCS) {
                if ((Integer) npc[0] == map) {
                    here.add(npc);
                }
            }
            if (here.isEmpty()) {
                return;
            }
            Out o = new Out(-99);
            DataOutputStream d = o.data;
            d.writeByte(0);
            d.writeByte(here.size());
            for (Object[] npc : here) {
                d.writeInt((Integer) npc[1]);
                d.writeUTF((String) npc[2]);
                short[] parts = (short[]) npc[3];
                d.writeByte(parts.length);
                for (short part : parts) {
                    d.writeShort(part);
                }
                d.writeShort((Integer) npc[4]);
                d.writeShort((Integer) npc[5]);
                d.writeByte(0);
                d.writeByte(0);
                d.writeShort(-1);
                String[] lines = (String[]) npc[6];
                d.writeByte(lines.length);
                for (String line : lines) {
                    d.writeUTF(line);
                }
            }
            d.writeShort(0);
            send(o);
        }

        /** [-14 i npc] an NPC talked to: -77 i npc (the choice id), b mode 0, U what he says, b n, U[n] choices. */
        void talk(int npcId) throws IOException {
            Object[] npc = npc(npcId);
            String[] choices = (String[]) npc[7];
            Out o = new Out(-77);
            o.data.writeInt(npcId);
            o.data.writeByte(0);
            o.data.writeUTF("Hello " + name + ", what can I do for you?");
            o.data.writeByte(choices.length);
            for (String choice : choices) {
                o.data.writeUTF(choice);
            }
            send(o);
        }

        /**
         * [-77 i npc, b mode, b index] the guide's choice: 0 a gift (a part into the bag, -47; once per
         * account, a second ask is refused), 1 the money and the bag's size; as a message.
         */
        void choose(int npcId, int mode, int index) throws IOException {
            if (npc(npcId) == null) {
                message("Nobody is here to answer.");
                return;
            }
            if (index == 0) {
                if (!gifted.add(name)) {
                    message("You had your gift already.");
                    return;
                }
                bag.add((short) GUIDE_GIFT);
                sendBag();
                message("Here is part " + GUIDE_GIFT + " for you.");
            } else if (index == 1) {
                message("You have " + money + " xu; your bag holds " + bag.size() + " item(s).");
            } else {
                message("I don't know that.");
            }
        }

        /**
         * 60 the park's areas as ParkScreen reads them: b n, b[n] icon frame per area (1: room
         * left, 0: full). Sent when the park is entered from the world map; a choice comes back as
         * 50 [park, area].
         */
        void parkAreas() throws IOException {
            Out o = new Out(60);
            o.data.writeByte(PARK_AREAS.length);
            for (int a = 0; a < PARK_AREAS.length; a++) {
                int in = 0;
                for (Session s : sessions) {
                    in += s.map == PARK_LEVEL && s.area == a && s != this ? 1 : 0;
                }
                o.data.writeByte(in < PARK_AREAS[a] ? 1 : 0);
            }
            send(o);
        }

        /**
         * [93 b step, b guests] "start the wedding" at the officiant (-100, the park's NPC): it needs
         * a second player in the area; each confirmation takes the next step (the officiant says it,
         * 55 to everyone in the area) and 93 i next step, i guests (what the client sends back next
         * time) answers. After the last step the next wedding starts at 0.
         */
        void wedding(int step) throws IOException {
            List<Session> here = new ArrayList<>();
            for (Session s : sessions) {
                if (s != this && s.map == map && s.area == area && s.name != null) {
                    here.add(s);
                }
            }
            if (map != PARK_LEVEL || npc(OFFICIANT) == null) {
                message("There is no officiant here.");
                return;
            }
            if (here.isEmpty()) {
                message("A wedding needs your partner here.");
                return;
            }
            step = Math.max(0, Math.min(step, WEDDING_STEPS.length - 1));
            Out said = new Out(55);
            said.data.writeInt(OFFICIANT);
            said.data.writeUTF(String.format(WEDDING_STEPS[step], name, here.get(0).name));
            send(said);
            toOthers(said);
            Out o = new Out(93);
            o.data.writeInt((step + 1) % WEDDING_STEPS.length);
            o.data.writeInt(here.size());
            send(o);
        }

        /** -67 the houses road's access: b 0 (allowed), s tile sheet version, b the area of the player's house. */
        void houseAccess() throws IOException {
            Out o = new Out(-67);
            o.data.writeByte(0);
            o.data.writeShort(HOUSE_TILES_VERSION);
            o.data.writeByte(house(name).area);
            send(o);
        }

        /** -73 the house tile sheet: s threshold (codes below it are floor), i n, n bytes of PNG. */
        void houseTiles() throws IOException {
            byte[] image = houseTileImage(scale);
            Out o = new Out(-73);
            o.data.writeShort(HOUSE_FLOOR_TILES);
            o.data.writeInt(image.length);
            o.data.write(image);
            send(o);
        }

        /**
         * [-65 i owner] into a player's house: -65 b area, i owner, s n, b[n] tiles, b columns, s m,
         * [s sprite, b column, b row, b alpha]*m furniture, then the players inside (as 50's entries).
         * The visitor stands at the door (the middle of the exit cells of the bottom row); the others
         * inside get 51.
         */
        void visitHouse(int owner) throws IOException {
            Session host = null;
            for (Session s : sessions) {
                if (s.id == owner && s.name != null) {
                    host = s;
                }
            }
            if (host == null) {
                message("Nobody is at home there.");
                return;
            }
            House house = house(host.name);
            boolean admitted = admittedTo == owner;
            admittedTo = -1;
            if (host != this && house.password != null && !admitted) {
                // a locked house: the visitor is asked for its password (-88), answered with -56
                pendingVisit = owner;
                send(new Out(-88));
                return;
            }
            leaveMap();
            map = HOUSE_MAP + owner;
            int rows = house.tiles.length / HOUSE_COLUMNS;
            x = 2 * 24;                   // the middle of the exit cells, where the client puts the visitor
            y = rows * 24 - 30;
            dir = 0;
            List<Session> here = new ArrayList<>();
            for (Session s : sessions) {
                if (s.map == map && s.id != 0) {
                    here.add(s);
                }
            }
            Out o = new Out(-65);
            DataOutputStream d = o.data;
            d.writeByte(house.area);
            d.writeInt(owner);
            d.writeShort(house.tiles.length);
            for (short tile : house.tiles) {
                d.writeByte(tile);
            }
            d.writeByte(HOUSE_COLUMNS);
            d.writeShort(house.furniture.size());
            for (int[] f : house.furniture) {
                d.writeShort(f[0]);
                d.writeByte(f[1]);
                d.writeByte(f[2]);
                d.writeByte(f[3]);
            }
            writePlayers(d, here);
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

        /**
         * [-87] the house menu's storage: -87 s n, [s code, b level, U name]*n the player's bag,
         * i tab to open (0), b option (0), s m, [s code, b level, U name]*m the items kept in the house.
         */
        void houseStorage() throws IOException {
            Out o = new Out(-87);
            DataOutputStream d = o.data;
            d.writeShort(bag.size());
            for (short code : bag) {
                d.writeShort(code);
                d.writeByte(0);
                d.writeUTF("part " + code);
            }
            d.writeInt(0);
            d.writeByte(0);
            List<Short> kept = house(name).storage;
            d.writeShort(kept.size());
            for (short code : kept) {
                d.writeShort(code);
                d.writeByte(0);
                d.writeUTF("part " + code);
            }
            send(o);
        }

        /** The own house, when this player stands in it; null (after a message) elsewhere. */
        House ownHouse() throws IOException {
            if (map != HOUSE_MAP + id) {
                message("You can do that only in your own house.");
                return null;
            }
            return house(name);
        }

        /** The placed piece of this type at the cell, or null. */
        int[] pieceAt(House house, int type, int column, int row) {
            for (int[] f : house.furniture) {
                if (f[0] == type && f[1] == column && f[2] == row) {
                    return f;
                }
            }
            return null;
        }

        /** Money changes by delta: -33 i delta, b 1 (money). */
        void pay(int delta) throws IOException {
            money += delta;
            wallets.put(name, money);
            Out o = new Out(-33);
            o.data.writeInt(delta);
            o.data.writeByte(1);
            send(o);
        }

        /**
         * [-74 s type, b column, b row, b pay (1 xu, 2 luong)] buys a piece and places it in the own
         * house on a floor cell: the price leaves the money (-33) and -74 s type, b column, b row adds it.
         */
        void placeFurniture(int type, int column, int row, int payMode) throws IOException {
            House house = ownHouse();
            Object[] piece = furniture(type);
            if (house == null) {
                return;
            }
            int rows = house.tiles.length / HOUSE_COLUMNS;
            if (piece == null || payMode != 1) {
                message("That is not sold for xu here.");
                return;
            }
            if (column < 0 || column >= HOUSE_COLUMNS || row < 0 || row >= rows
                    || house.tiles[row * HOUSE_COLUMNS + column] >= HOUSE_FLOOR_TILES) {
                message("That piece can't stand there.");
                return;
            }
            int price = ((int[]) piece[0])[2];
            if (money < price) {
                message("Not enough money: " + price + " xu needed, you have " + money + ".");
                return;
            }
            house.furniture.add(new int[] {type, column, row, 0});
            pay(-price);
            Out o = new Out(-74);
            o.data.writeShort(type);
            o.data.writeByte(column);
            o.data.writeByte(row);
            send(o);
        }

        /**
         * [-89 s type, b from column, b from row, b to column, b to row, b alpha] moves (or turns) a
         * piece of the own house; the client has moved it already, so only a refusal is answered:
         * -89 bool false, U why.
         */
        void moveFurniture(int type, int fromColumn, int fromRow, int toColumn, int toRow, int alpha) throws IOException {
            House house = ownHouse();
            int[] f = house == null ? null : pieceAt(house, type, fromColumn, fromRow);
            if (house != null && f == null) {
                Out o = new Out(-89);
                o.data.writeBoolean(false);
                o.data.writeUTF("That piece is not there.");
                send(o);
            } else if (f != null) {
                f[1] = toColumn;
                f[2] = toRow;
                f[3] = alpha;
            }
        }

        /** [-66 s type, b column, b row] sells a piece of the own house for half its price: -33, then -66 the same. */
        void sellFurniture(int type, int column, int row) throws IOException {
            House house = ownHouse();
            int[] f = house == null ? null : pieceAt(house, type, column, row);
            if (f == null) {
                if (house != null) {
                    message("That piece is not there.");
                }
                return;
            }
            house.furniture.remove(f);
            pay(((int[]) furniture(type)[0])[2] / 2);
            Out o = new Out(-66);
            o.data.writeShort(type);
            o.data.writeByte(column);
            o.data.writeByte(row);
            send(o);
        }

        /** [-43] the floors and walls on offer, by tile code: -43 s n, [U name, i price in xu, i price in luong (-1)]*n. */
        void paintChoices() throws IOException {
            Out o = new Out(-43);
            o.data.writeShort(HOUSE_TILE_NAMES.length);
            for (int i = 0; i < HOUSE_TILE_NAMES.length; i++) {
                o.data.writeUTF(HOUSE_TILE_NAMES[i]);
                o.data.writeInt(HOUSE_TILE_PRICES[i]);
                o.data.writeInt(-1);
            }
            send(o);
        }

        /**
         * [-46 s n, s[n] tile codes] the own house painted: each changed cell costs its new tile's
         * price; floors stay floors, walls walls, the exit stays. -46 s 1 (done) or s 2 (refused: the
         * client puts its tiles back), U text.
         */
        void paint(DataInputStream p) throws IOException {
            House house = ownHouse();
            if (house == null) {
                return;
            }
            int n = p.readShort();
            short[] codes = new short[n];
            for (int i = 0; i < n; i++) {
                codes[i] = p.readShort();
            }
            String refused = n != house.tiles.length ? "The house has another size." : null;
            int cost = 0;
            for (int i = 0; refused == null && i < n; i++) {
                short old = house.tiles[i];
                if (old == HOUSE_EXIT || codes[i] == old) {
                    codes[i] = old;
                } else if (codes[i] < 0 || codes[i] >= HOUSE_EXIT || HOUSE_TILE_PRICES[codes[i]] < 0
                        || (codes[i] < HOUSE_FLOOR_TILES) != (old < HOUSE_FLOOR_TILES)) {
                    refused = "That can't be painted there.";
                } else {
                    cost += HOUSE_TILE_PRICES[codes[i]];
                }
            }
            if (refused == null && money < cost) {
                refused = "Not enough money: " + cost + " xu needed, you have " + money + ".";
            }
            Out o = new Out(-46);
            if (refused != null) {
                o.data.writeShort(2);
                o.data.writeUTF(refused);
            } else {
                house.tiles = codes;
                if (cost > 0) {
                    pay(-cost);
                }
                o.data.writeShort(1);
                o.data.writeUTF("Floors and walls done for " + cost + " xu.");
            }
            send(o);
        }

        /**
         * [-75 U text, i value, b mode] mode 0 (the house menu's password, in the own house): the
         * house's password, an empty one opens it to everyone; a -9 note.
         */
        void housePassword(String text, int value, int mode, byte[] raw) throws IOException {
            if (mode != 0) {
                log("no answer for type -75 payload " + hex(raw));
                return;
            }
            House house = ownHouse();
            if (house == null) {
                return;
            }
            house.password = text.isEmpty() ? null : text;
            message(house.password == null ? "Your house is open to everyone." : "Your house now has a password.");
        }

        /** [-56 U password] the answer to a locked house's prompt: the house (-65), or a -9 refusal. */
        void visitorPassword(String text) throws IOException {
            int owner = pendingVisit;
            pendingVisit = -1;
            Session host = player(owner);
            String password = host == null ? null : house(host.name).password;
            if (password != null && !password.equals(text)) {
                message("Wrong password.");
                return;
            }
            admittedTo = owner;
            visitHouse(owner);
        }

        /** [-71 b 1] where the friends' houses are: -67 b 1, s n, [i id, b area]*n for the friends online. */
        void friendsHouses() throws IOException {
            List<Session> online = new ArrayList<>();
            for (String friend : friendsOf(name)) {
                for (Session s : sessions) {
                    if (friend.equals(s.name)) {
                        online.add(s);
                    }
                }
            }
            Out o = new Out(-67);
            o.data.writeByte(1);
            o.data.writeShort(online.size());
            for (Session s : online) {
                o.data.writeInt(s.id);
                o.data.writeByte(house(s.name).area);
            }
            send(o);
        }

        /** [-39 i to, U text] a private message: -39 i from, U name, U text to that player; a -9 note when he is away. */
        void privateMessage(int to, String text) throws IOException {
            Session s = player(to);
            if (s == null || s == this) {
                message("That player is not online.");
                return;
            }
            Out o = new Out(-39);
            o.data.writeInt(id);
            o.data.writeUTF(name);
            o.data.writeUTF(text);
            s.send(o);
        }

        /** -9 a message box. */
        void message(String text) throws IOException {
            Out o = new Out(-9);
            o.data.writeUTF(text);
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
            d.writeInt(luong);            // stats[2]: luong
            d.writeByte(0);               // rank
            for (short item : items) {
                d.writeByte(1);           // item level and name
                d.writeUTF("item " + item);
            }
            d.writeShort(-1);             // pet item: none
            List<String> quests = quests();
            d.writeByte(quests.size());   // notices ("Nhiem vu"): U text, s position
            for (String quest : quests) {
                d.writeUTF(quest);
                d.writeShort(0);
            }
            d.writeByte(WORLD_PLACES.length); // events ("Tro giup"): s key, U text, s position
            for (Object[] place : WORLD_PLACES) {
                d.writeShort((Integer) place[0]);
                d.writeUTF(place[1] + ": pick it on the world map");
                d.writeShort(0);
            }
            d.writeBoolean(true);         // ready
            for (int i = 0; i < WORLD_PLACES.length; i++) {
                d.writeByte(0);           // each event's state
            }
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
            area = level == PARK_LEVEL && slot >= 0 && slot < PARK_AREAS.length ? slot : 0;
            List<Session> here = new ArrayList<>();
            for (Session s : sessions) {
                if (near(s) && s.id != 0) {
                    here.add(s);
                }
            }
            Out o = new Out(50);
            DataOutputStream d = o.data;
            d.writeByte(level);
            d.writeByte(0);               // game mode
            d.writeShort(0);
            d.writeShort(0);
            writePlayers(d, here);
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
            if (!onFarmMap()) {           // a farm's 51 is an effect (WorldPacketHandler): no arrival there
                toOthers(joined);
            }
            npcs();
        }

        /** The farm of the player with this id (kept per account), or null if nobody has that id. */
        Farm farmOf(int owner) {
            for (Session s : sessions) {
                if (s.id == owner && s.name != null) {
                    return farms.computeIfAbsent(s.name, k -> new Farm());
                }
            }
            return null;
        }

        /**
         * The farm definitions: -98 images (the crops' frames: 0-4 growing, 5 ripe, 6 withered, 7 the
         * crop's icon over the plot in focus; the animal's frames),
         * then 55 the table (crops, no items, the animal, no records) and 56 the animal's animation
         * table (rows by action, 12 frame indices each), in EffectPlayer's layouts.
         */
        void farmTable() throws IOException {
            for (int[] crop : CROPS) {
                for (int stage = 0; stage < 8; stage++) {
                    frameImage(CROP_FRAMES + crop[0] * 10 + stage, cropImage(crop[5], stage, scale));
                }
            }
            frameImage(ANIMAL_FRAMES, animalImage(scale));
            for (int level = 1; level <= 5; level++) {
                frameImage(TREE_FRAMES + level, cropImage(0x1b6e2a, 5, scale * (1 + level)));
            }
            frameImage(FRUIT_FRAME, cropImage(0xf0d020, 7, scale));
            Out o = new Out(55);
            DataOutputStream d = o.data;
            d.writeByte(CROPS.length);
            for (int[] crop : CROPS) {
                d.writeShort(crop[0]);
                d.writeUTF(CROP_NAMES[crop[0]]);
                d.writeUTF(CROP_NAMES[crop[0]]);
                d.writeShort(crop[3]);        // seed price in coins, in luong
                d.writeShort(0);
                d.writeShort(crop[2]);        // hours a ripe crop keeps before it withers
                d.writeShort(crop[1]);        // hours to ripen
                d.writeShort(1);              // level
                d.writeShort(PRODUCT + crop[0]); // its product and the yield
                d.writeShort(1);
                d.writeByte(1);
                d.writeBoolean(true);         // frames are frame images (and it has a product)
                d.writeByte(8);
                for (int stage = 0; stage < 8; stage++) {
                    d.writeShort(CROP_FRAMES + crop[0] * 10 + stage);
                }
            }
            d.writeShort(ITEMS.length + PRODUCTS.length);
            for (int i = 0; i < ITEMS.length; i++) {
                // prices, the fed animals' category (group) and the kind (scale); images by id
                itemSprite(d, ITEMS[i][0], ITEM_NAMES[i], ITEMS[i][1], ITEMS[i][2], ITEMS[i][5], ITEMS[i][3]);
            }
            for (Object[] product : PRODUCTS) {
                itemSprite(d, (Integer) product[0], (String) product[2], (Integer) product[1], 0, 0, 0);
            }
            d.writeByte(1);                   // animals: the hen
            d.writeByte(ANIMAL);
            d.writeUTF("Ga");
            d.writeUTF("Ga de trung");
            d.writeByte(4);                   // an animal
            d.writeShort(2);                  // hours to grow
            d.writeShort(2);                  // frames in its image
            d.writeInt(100);                  // price in coins, in luong
            d.writeInt(2);
            d.writeShort(250);                // its picture in the store (the farm pack's 250)
            d.writeShort(0);
            d.writeShort(0);
            d.writeByte(3);                   // its image at each age
            for (int i = 0; i < 3; i++) {
                d.writeShort(ANIMAL_FRAMES);
            }
            d.writeShort(RECIPES.length);     // records: the kitchen's recipes
            for (int[] recipe : RECIPES) {
                d.writeShort(recipe[0]);
                d.writeUTF(RECIPE_NAMES[recipe[0]]);
                d.writeShort(recipe[1]);      // the dish and its minutes
                d.writeShort(recipe[2]);
                d.writeByte((recipe.length - 3) / 2);
                for (int i = 3; i < recipe.length; i += 2) {
                    d.writeShort(recipe[i]);  // ingredient and count
                    d.writeShort(recipe[i + 1]);
                }
            }
            send(o);
            Out script = new Out(56);
            script.data.writeByte(1);
            script.data.writeByte(ANIMAL);
            script.data.writeByte(4);
            for (int row = 0; row < 4; row++) {
                script.data.writeByte(12);
                for (int i = 0; i < 12; i++) {
                    script.data.writeByte(i / 3 % 2);
                }
            }
            send(script);
            farmTableSent = true;
        }

        /** An item or product of the farm table (no frames: its image is the farm pack's entry of its id). */
        void itemSprite(DataOutputStream d, int id, String name, int coins, int luong, int group, int kind) throws IOException {
            d.writeShort(id);
            d.writeUTF(name);
            d.writeUTF(name);
            d.writeShort(coins);
            d.writeShort(luong);
            d.writeShort(group);
            for (int i = 0; i < 4; i++) {
                d.writeShort(0);
            }
            d.writeByte(kind);
            d.writeBoolean(false);
            d.writeByte(0);
        }

        void frameImage(int frameId, byte[] png) throws IOException {
            Out o = new Out(-98);
            o.data.writeShort(frameId);
            o.data.writeShort(png.length);
            o.data.write(png);
            send(o);
        }

        /** 60: seeds, no food, coins, farm level, the items (care, medicine, feed), the stored products. */
        void farmData(Farm farm) throws IOException {
            Out o = new Out(60);
            DataOutputStream d = o.data;
            synchronized (farm) {
                d.writeByte(farm.seeds.size());
                for (java.util.Map.Entry<Integer, Integer> e : farm.seeds.entrySet()) {
                    d.writeByte(e.getKey());
                    d.writeShort(e.getValue());
                }
                d.writeByte(0);
                d.writeInt(farm.coins);
                d.writeByte(1 + farm.exp / 100);
                d.writeByte(farm.exp % 100);
                d.writeByte(farm.items.size());
                for (java.util.Map.Entry<Integer, Integer> e : farm.items.entrySet()) {
                    d.writeShort(e.getKey());
                    d.writeShort(e.getValue());
                }
                d.writeByte(farm.stored.size());
                for (java.util.Map.Entry<Integer, Integer> e : farm.stored.entrySet()) {
                    d.writeShort(e.getKey());
                    d.writeShort(e.getValue());
                }
            }
            d.writeByte(0);
            d.writeInt(0);
            d.writeBoolean(false);
            send(o);
        }

        /**
         * 61: the plots (crop and its state), the animals (-1 where one was sold), the star-fruit
         * tree (level, image, fruit icon and ripe fruits, minutes to its next level), each plot's
         * level, the dish cooking in the kitchen and its minutes left.
         */
        void worldState(int owner) throws IOException {
            Farm farm = farmOf(owner);
            Out o = new Out(61);
            DataOutputStream d = o.data;
            d.writeInt(farm == null ? -1 : owner);
            if (farm == null) {
                d.writeByte(1);
                d.writeByte(0);
                for (int i = 0; i < 7; i++) {
                    d.writeShort(0);
                }
                send(o);
                return;
            }
            synchronized (farm) {
                d.writeByte(PLOTS);
                for (int i = 0; i < PLOTS; i++) {
                    d.writeByte(farm.crops[i]);
                    if (farm.crops[i] != -1) {
                        plotState(d, farm, i);
                    }
                }
                d.writeByte(farm.animals.size());
                for (Animal animal : farm.animals) {
                    d.writeByte(animal == null ? -1 : ANIMAL);
                    if (animal != null) {
                        animalState(d, farm, animal);
                    }
                }
                d.writeByte(1);               // map level
                d.writeByte(0);               // round time
                d.writeShort(farm.treeLevel); // the tree: level, sprite, icon, extra, -, step, minutes
                d.writeShort(TREE_FRAMES + Math.min(5, farm.treeLevel));
                d.writeShort(FRUIT_FRAME);
                d.writeShort(farm.fruits());
                d.writeShort(0);
                d.writeShort(0);
                d.writeShort(Math.max(0, farm.treeLevel * TREE_MINUTES - farm.minutes(farm.treeGrown)));
                for (int i = 0; i < PLOTS; i++) {
                    d.writeByte(farm.level[i]);
                }
                d.writeShort(farm.cooking);   // the kitchen: recipe, minutes left
                d.writeShort(farm.cooking == 0 ? 0 : (int) Math.max(0, (farm.cookedAt - now()) / FARM_MINUTE_MS));
            }
            send(o);
        }

        /** A sown plot's state: farm minutes since sowing, fertility, -, dry, weeds, pests. */
        void plotState(DataOutputStream d, Farm farm, int plot) throws IOException {
            long now = now();
            d.writeShort(farm.minutes(farm.sown[plot]));
            d.writeByte(farm.fertility[plot]);
            d.writeByte(0);
            d.writeBoolean(now >= farm.dryAt[plot]);
            d.writeBoolean(now >= farm.weedAt[plot]);
            d.writeBoolean(now >= farm.pestAt[plot]);
        }

        /** An animal's state: farm minutes since it came, health, -, -, hungry, an egg to collect, sick. */
        void animalState(DataOutputStream d, Farm farm, Animal animal) throws IOException {
            d.writeInt(farm.minutes(animal.born));
            d.writeByte(animal.health());
            d.writeByte(0);
            d.writeByte(0);
            d.writeBoolean(animal.hungry());
            d.writeBoolean(animal.egg());
            d.writeBoolean(animal.sick());
        }

        /** 64: sows the seed on an empty plot of the own farm (seed -1 clears a withered plot). */
        void plant(int owner, int plot, int seed) throws IOException {
            Farm farm = owner == id ? farmOf(owner) : null;
            int[] crop = crop(seed);
            if (farm == null || plot < 0 || plot >= PLOTS) {
                farmMessage("Not your farm.");
                return;
            }
            synchronized (farm) {
                if (seed == -1) {
                    farm.crops[plot] = -1;
                } else if (crop == null || farm.crops[plot] != -1 || farm.seeds.getOrDefault(seed, 0) <= 0) {
                    farmMessage("You can't sow that here.");
                    return;
                } else {
                    farm.seeds.merge(seed, -1, Integer::sum);
                    farm.seeds.remove(seed, 0);
                    farm.crops[plot] = seed;
                    long now = now();
                    farm.sown[plot] = now;
                    // on the farm clock the plot gets dry, weeds and pests (a quarter, a third and
                    // half of the time the crop takes to ripen)
                    farm.dryAt[plot] = now + crop[1] * 15 * FARM_MINUTE_MS;
                    farm.weedAt[plot] = now + crop[1] * 20 * FARM_MINUTE_MS;
                    farm.pestAt[plot] = now + crop[1] * 30 * FARM_MINUTE_MS;
                    farm.fertility[plot] = 50;
                    for (long at : new long[] {farm.dryAt[plot], farm.weedAt[plot], farm.pestAt[plot]}) {
                        plotLater(owner, plot, at - now + 1);
                    }
                }
            }
            Out o = new Out(64);
            o.data.writeInt(owner);
            o.data.writeByte(plot);
            o.data.writeByte(seed);
            send(o);
            if (crop != null) {
                // when it ripens, the farm's viewers get the new world state
                later(farmClock, new java.util.TimerTask() {
                    @Override
                    public void run() {
                        for (Session s : sessions) {
                            if ((s.map == OWN_FARM || s.map == OTHER_FARM) && s.farmOwner == owner) {
                                try {
                                    s.worldState(owner);
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }, crop[1] * 60L * FARM_MINUTE_MS + FARM_MINUTE_MS);
            }
        }

        /** 63: harvests a ripe crop of the own farm: coins and experience, the product stored. */
        void harvest(int owner, int plot) throws IOException {
            Farm farm = owner == id ? farmOf(owner) : null;
            if (farm == null || plot < 0 || plot >= PLOTS) {
                farmMessage("Not your farm.");
                return;
            }
            int[] crop;
            synchronized (farm) {
                crop = crop(farm.crops[plot]);
                int minutes = crop == null ? 0 : farm.minutes(farm.sown[plot]);
                if (crop == null || minutes < crop[1] * 60 || minutes > (crop[1] + crop[2]) * 60) {
                    farmMessage("Nothing to harvest here.");
                    return;
                }
                farm.crops[plot] = -1;
                farm.stored.merge(PRODUCT + crop[0], 1, Integer::sum);
                farm.coins += crop[4];
                farm.exp += 5;
                farm.harvests[plot]++;
            }
            Out o = new Out(63);
            o.data.writeInt(crop[4]);
            o.data.writeInt(5);
            o.data.writeShort(PRODUCT + crop[0]);
            send(o);
            worldState(owner);
            offerPlotUpgrade(farm, plot);
        }

        void farmMessage(String text) throws IOException {
            Out o = new Out(69);
            o.data.writeUTF(text);
            send(o);
        }

        // ---- the farm's other requests: on a farm place (the farm area 25, the own farm 24,
        // another's farm 53) the types below are the farm's; elsewhere 84-86 are fishing's ----

        /** Whether the player stands on a farm place. */
        boolean onFarm() {
            return map == FARM_AREA || map == OWN_FARM || map == OTHER_FARM;
        }

        /** Whether the player stands on a farm itself (the own 24 or another's 53). */
        boolean onFarmMap() {
            return map == OWN_FARM || map == OTHER_FARM;
        }

        /** The farm's requests, in PacketSender's layouts; false for a type that is none of them. */
        boolean farmRequest(byte type, DataInputStream p) throws IOException {
            switch (type) {
                case 62:
                    buyFarmItem(p.readShort(), p.readByte(), p.readByte());
                    return true;
                case 71:
                    buyAnimal(p.readByte(), p.readByte());
                    return true;
                case 65:
                    care(p.readInt(), p.readByte(), p.readShort());
                    return true;
                case 73:
                    sellAnimal(p.readInt(), p.readByte());
                    return true;
                case 74:
                    collect(p.readInt(), p.readByte());
                    return true;
                case 85:
                    sellProduct(p.readShort());
                    return true;
                case 91:
                    cook(p.readShort());
                    return true;
                case 93:
                    quickCook(p.readByte());
                    return true;
                case 83:
                    treeTimer();
                    return true;
                case 84:
                    treeHarvest(p.readByte());
                    return true;
                case 86:
                    treeGrow(p.readByte());
                    return true;
                case 90:
                    plotUpgrade(p.readByte());
                    return true;
                case 94:
                    barnUpgrade(p.readByte());
                    return true;
                default:
                    return false;
            }
        }

        /** Pays price in currency (1 the farm's coins, 2 luong); false, with a message, when it is short. */
        boolean pay(Farm farm, int currency, int price) throws IOException {
            if (price <= 0 || (currency == 2 ? luong : farm.coins) < price) {
                farmMessage(price <= 0 ? "Not sold for that." : currency == 2 ? "Not enough luong." : "Not enough coins.");
                return false;
            }
            if (currency == 2) {
                luong -= price;
            } else {
                farm.coins -= price;
            }
            return true;
        }

        /** [62 s item, b qty, b currency]: seeds or items from the store: 62 [s id, b qty, i price, b currency]. */
        void buyFarmItem(int itemId, int qty, int currency) throws IOException {
            Farm farm = farmOf(id);
            int[] crop = crop(itemId);
            int[] item = item(itemId);
            if (farm == null || qty <= 0 || crop == null && item == null) {
                farmMessage("The store has no such thing.");
                return;
            }
            int price = qty * (crop != null ? (currency == 2 ? 0 : crop[3]) : item[currency == 2 ? 2 : 1]);
            synchronized (farm) {
                if (!pay(farm, currency, price)) {
                    return;
                }
                (crop != null ? farm.seeds : farm.items).merge(itemId, qty, Integer::sum);
            }
            Out o = new Out(62);
            o.data.writeShort(itemId);
            o.data.writeByte(qty);
            o.data.writeInt(price);
            o.data.writeByte(currency);
            send(o);
        }

        /**
         * [71 b animal, b currency]: a hen for the own farm: 71 [b id, i price, b currency], then the
         * world state shows it. A full barn is not paid: the barn's upgrade is offered (94) instead.
         */
        void buyAnimal(int animalId, int currency) throws IOException {
            Farm farm = farmOf(id);
            if (farm == null || animalId != ANIMAL) {
                farmMessage("The store has no such animal.");
                return;
            }
            int price = currency == 2 ? 2 : 100;
            int index;
            synchronized (farm) {
                if (farm.animals.size() - java.util.Collections.frequency(farm.animals, null) >= farm.capacity()) {
                    offerBarnUpgrade(farm);
                    return;
                }
                if (!pay(farm, currency, price)) {
                    return;
                }
                index = farm.animals.indexOf(null);
                if (index < 0) {
                    index = farm.animals.size();
                    farm.animals.add(null);
                }
                farm.animals.set(index, new Animal(now(), index));
            }
            Out o = new Out(71);
            o.data.writeByte(animalId);
            o.data.writeInt(price);
            o.data.writeByte(currency);
            send(o);
            animalEvents(id, farm, index);
            if (map == OWN_FARM) {
                worldState(id);
            }
        }

        /**
         * [65 i farm, b plot or animal, s item]: care. On a plot (of the own farm or, to help, a
         * friend's): 100 waters a dry plot, 111 fertilises, 123 clears pests, 124 weeds; on an own
         * animal: 130 feeds a hungry hen, 121 cures the flu, 120 diarrhoea, 122 tonic. The item (all
         * but water) comes from the player's own farm. 65 [b index, s item] to the player, then 78
         * (plot) or 79 (animal) to the farm's viewers.
         */
        void care(int owner, int index, int itemId) throws IOException {
            Farm farm = farmOf(owner);
            Farm own = farmOf(id);
            boolean onPlot = itemId == 100 || itemId == 111 || itemId == 123 || itemId == 124;
            if (farm == null || own == null || owner != id && itemId != 100 && itemId != 123 && itemId != 124) {
                farmMessage("Not your farm.");
                return;
            }
            if (itemId != 100 && own.items.getOrDefault(itemId, 0) <= 0) {
                farmMessage("You have none of that: buy it in the store.");
                return;
            }
            long now = now();
            String refused = null;
            synchronized (farm) {
                if (onPlot) {
                    if (index < 0 || index >= PLOTS || farm.crops[index] == -1) {
                        refused = "Nothing grows there.";
                    } else if (itemId == 100) {
                        refused = now < farm.dryAt[index] ? "The plot is not dry." : null;
                        farm.dryAt[index] = refused == null ? now + 60 * FARM_MINUTE_MS : farm.dryAt[index];
                    } else if (itemId == 111) {
                        refused = farm.fertility[index] >= 100 ? "The plot needs no fertiliser." : null;
                        farm.fertility[index] = Math.min(100, farm.fertility[index] + 25);
                    } else if (now < (itemId == 123 ? farm.pestAt[index] : farm.weedAt[index])) {
                        refused = itemId == 123 ? "There are no pests." : "There are no weeds.";
                    } else if (itemId == 123) {
                        farm.pestAt[index] = Long.MAX_VALUE;
                    } else {
                        farm.weedAt[index] = Long.MAX_VALUE;
                    }
                } else {
                    Animal animal = index >= 0 && index < farm.animals.size() ? farm.animals.get(index) : null;
                    if (animal == null || item(itemId) == null) {
                        refused = "That can't be used here.";
                    } else if (itemId == 130) {
                        refused = animal.hungry() ? null : "The hen is not hungry.";
                        animal.fed = refused == null ? now : animal.fed;
                    } else if (itemId == 122) {
                        refused = animal.tonic >= 30 ? "The hen had enough tonic." : null;
                        animal.tonic = Math.min(30, animal.tonic + 10);
                    } else if (!animal.sick()) {
                        refused = "The hen is well.";
                    } else if (animal.sickness != (itemId == 121 ? 1 : 2)) {
                        refused = "That medicine does not help this hen.";
                    } else {
                        animal.sickAt = now + 240 * FARM_MINUTE_MS;
                        animal.sickness = 3 - animal.sickness;
                    }
                }
            }
            if (refused != null) {
                farmMessage(refused);
                return;
            }
            if (itemId != 100) {
                synchronized (own) {
                    own.items.merge(itemId, -1, Integer::sum);
                    own.items.remove(itemId, 0);
                }
            }
            Out o = new Out(65);
            o.data.writeByte(index);
            o.data.writeShort(itemId);
            send(o);
            if (onPlot) {
                toFarmViewers(owner, plotUpdate(farm, index));
                if (itemId == 100) {
                    plotLater(owner, index, 60 * FARM_MINUTE_MS + 1);
                }
            } else {
                toFarmViewers(owner, animalUpdate(farm, index));
                animalEvents(owner, farm, index);
            }
        }

        /** [73 i farm, b animal]: sells an own hen (more when grown): 73 [i farm, b animal, i coins]. */
        void sellAnimal(int owner, int index) throws IOException {
            Farm farm = owner == id ? farmOf(owner) : null;
            int coins;
            synchronized (farm == null ? this : farm) {
                if (farm == null || index < 0 || index >= farm.animals.size() || farm.animals.get(index) == null) {
                    farmMessage("No such animal of yours.");
                    return;
                }
                coins = farm.animals.get(index).grown() ? 150 : 50;
                farm.animals.set(index, null);
                farm.coins += coins;
            }
            Out o = new Out(73);
            o.data.writeInt(owner);
            o.data.writeByte(index);
            o.data.writeInt(coins);
            send(o);
        }

        /** [74 i farm, b animal]: collects a ready egg of an own hen into the storage: 74 [b animal, s product]. */
        void collect(int owner, int index) throws IOException {
            Farm farm = owner == id ? farmOf(owner) : null;
            synchronized (farm == null ? this : farm) {
                Animal animal = farm != null && index >= 0 && index < farm.animals.size() ? farm.animals.get(index) : null;
                if (animal == null || !animal.egg()) {
                    farmMessage(animal == null ? "No such animal of yours." : "No egg to collect yet.");
                    return;
                }
                animal.collected = now();
                farm.stored.merge(EGG, 1, Integer::sum);
            }
            Out o = new Out(74);
            o.data.writeByte(index);
            o.data.writeShort(EGG);
            send(o);
            toFarmViewers(owner, animalUpdate(farm, index));
            animalEvents(owner, farm, index);
        }

        /** [85 s product]: sells all of a stored product for its coins: 85 [s product, s quantity sold]. */
        void sellProduct(int productId) throws IOException {
            Farm farm = farmOf(id);
            Object[] product = product(productId);
            int count;
            synchronized (farm == null ? this : farm) {
                count = farm == null || product == null ? 0 : farm.stored.getOrDefault(productId, 0);
                if (count <= 0) {
                    farmMessage("There is none of that in the warehouse.");
                    return;
                }
                farm.stored.remove(productId);
                farm.coins += count * (Integer) product[1];
            }
            Out o = new Out(85);
            o.data.writeShort(productId);
            o.data.writeShort(count);
            send(o);
        }

        /**
         * [91 s recipe]: cooks a recipe of the own kitchen from the stored ingredients: 91 [s recipe,
         * s minutes], 60 (the ingredients used), and 92 when the dish is done.
         */
        void cook(int recipeId) throws IOException {
            Farm farm = farmOf(id);
            int[] recipe = null;
            for (int[] r : RECIPES) {
                recipe = r[0] == recipeId ? r : recipe;
            }
            if (farm == null || recipe == null) {
                farmMessage("No such recipe.");
                return;
            }
            synchronized (farm) {
                if (farm.cooking != 0) {
                    farmMessage("The kitchen is busy.");
                    return;
                }
                for (int i = 3; i < recipe.length; i += 2) {
                    if (farm.stored.getOrDefault(recipe[i], 0) < recipe[i + 1]) {
                        farmMessage("Not enough in the warehouse.");
                        return;
                    }
                }
                for (int i = 3; i < recipe.length; i += 2) {
                    farm.stored.merge(recipe[i], -recipe[i + 1], Integer::sum);
                    farm.stored.remove(recipe[i], 0);
                }
                farm.cooking = recipeId;
                farm.cookedAt = now() + recipe[2] * FARM_MINUTE_MS;
            }
            Out o = new Out(91);
            o.data.writeShort(recipeId);
            o.data.writeShort(recipe[2]);
            send(o);
            farmData(farm);
            long at = farm.cookedAt;
            later(farmClock, new java.util.TimerTask() {
                @Override
                public void run() {
                    try {
                        cooked(farm, at);
                    } catch (IOException ignored) {
                    }
                }
            }, recipe[2] * FARM_MINUTE_MS);
        }

        /** The dish is done (unless it was finished already): stored, and 92 to the cook. */
        void cooked(Farm farm, long at) throws IOException {
            int dish = 0;
            synchronized (farm) {
                if (farm.cooking == 0 || farm.cookedAt != at) {
                    return;
                }
                for (int[] r : RECIPES) {
                    dish = r[0] == farm.cooking ? r[1] : dish;
                }
                farm.stored.merge(dish, 1, Integer::sum);
                farm.cooking = 0;
            }
            if (onFarm()) {
                send(new Out(92));
            }
        }

        /** [93 b choice]: finish the dish now: 0 asks (93 [0, U]), 1 pays luong: 93 [1, i luong], then 92. */
        void quickCook(int choice) throws IOException {
            Farm farm = farmOf(id);
            if (farm == null || farm.cooking == 0) {
                farmMessage("Nothing is cooking.");
                return;
            }
            int price = 1 + (int) Math.max(0, (farm.cookedAt - now()) / FARM_MINUTE_MS) / 10;
            Out o = new Out(93);
            if (choice == 0) {
                o.data.writeByte(0);
                o.data.writeUTF("Finish the dish now for " + price + " luong?");
                send(o);
                return;
            }
            long at;
            synchronized (farm) {
                if (!pay(farm, 2, price)) {
                    return;
                }
                farm.cookedAt = now();
                at = farm.cookedAt;
            }
            o.data.writeByte(1);
            o.data.writeInt(price);
            send(o);
            cooked(farm, at);
        }

        /** The star-fruit tree grows a level each time its level's farm minutes have passed; true if it grew. */
        boolean growTree(Farm farm) {
            boolean grew = false;
            while (farm.minutes(farm.treeGrown) >= farm.treeLevel * TREE_MINUTES) {
                farm.treeGrown += farm.treeLevel * TREE_MINUTES * FARM_MINUTE_MS;
                farm.treeLevel++;
                grew = true;
            }
            return grew;
        }

        /** [83]: the client's tree timer ran out: 83 [bool grown, s image] for the farm shown. */
        void treeTimer() throws IOException {
            Farm farm = farmOf(farmOwner);
            Out o = new Out(83);
            boolean grew = false;
            if (farm != null) {
                synchronized (farm) {
                    grew = growTree(farm);
                }
            }
            o.data.writeBoolean(grew);
            if (grew) {
                o.data.writeShort(TREE_FRAMES + Math.min(5, farm.treeLevel));
            }
            send(o);
        }

        /**
         * [84 b choice]: harvests the own tree's ripe star fruits (70, then 84 [1, i coins paid, s
         * minutes to its next level]); with none ripe, 84 [0, U] offers to ripen one for coins,
         * which choice 1 pays.
         */
        void treeHarvest(int choice) throws IOException {
            Farm farm = farmOf(farmOwner);
            if (farm == null || farmOwner != id || map != OWN_FARM) {
                farmMessage("Not your tree.");
                return;
            }
            int fruits;
            int price = 0;
            synchronized (farm) {
                fruits = farm.fruits();
                if (fruits == 0 && choice == 0) {
                    Out o = new Out(84);
                    o.data.writeByte(0);
                    o.data.writeUTF("None ripe. Ripen one for " + SHAKE_PRICE + " coins?");
                    send(o);
                    return;
                }
                if (fruits == 0) {
                    if (!pay(farm, 1, SHAKE_PRICE)) {
                        return;
                    }
                    price = SHAKE_PRICE;
                    fruits = 1;
                }
                growTree(farm);
                farm.treePicked = now();
                farm.coins += fruits * 10 * farm.treeLevel;
                farm.exp += fruits;
            }
            Out reward = new Out(70);
            reward.data.writeInt(fruits * 10 * farm.treeLevel);
            reward.data.writeInt(fruits);
            reward.data.writeByte(fruits);
            reward.data.writeUTF("qua");
            send(reward);
            Out o = new Out(84);
            o.data.writeByte(1);
            o.data.writeInt(price);
            o.data.writeShort(Math.max(0, farm.treeLevel * TREE_MINUTES - farm.minutes(farm.treeGrown)));
            send(o);
        }

        /** [86 b choice]: grows the own tree a level now: 0 asks (86 [0, U]), 1 pays luong: 86 [1, i luong, s image]. */
        void treeGrow(int choice) throws IOException {
            Farm farm = farmOf(farmOwner);
            if (farm == null || farmOwner != id || map != OWN_FARM) {
                farmMessage("Not your tree.");
                return;
            }
            int price = GROW_PRICE * farm.treeLevel;
            Out o = new Out(86);
            if (choice == 0) {
                o.data.writeByte(0);
                o.data.writeUTF("Grow the star-fruit tree to level " + (farm.treeLevel + 1) + " now for " + price + " luong?");
                send(o);
                return;
            }
            synchronized (farm) {
                if (!pay(farm, 2, price)) {
                    return;
                }
                farm.treeLevel++;
                farm.treeGrown = now();
            }
            o.data.writeByte(1);
            o.data.writeInt(price);
            o.data.writeShort(TREE_FRAMES + Math.min(5, farm.treeLevel));
            send(o);
        }

        /** After a harvest: a plot harvested twice its level's times (up to level 3) may be upgraded: 90 [0, U] (again after a refused payment). */
        void offerPlotUpgrade(Farm farm, int plot) throws IOException {
            if (farm.offeredPlot != -1 || farm.level[plot] >= 3 || farm.harvests[plot] < 2 * farm.level[plot]) {
                return;
            }
            farm.offeredPlot = plot;
            Out o = new Out(90);
            o.data.writeByte(0);
            o.data.writeUTF("Plot " + (plot + 1) + " to level " + (farm.level[plot] + 1) + ": "
                    + PLOT_PRICE[0] * farm.level[plot] + " coins or " + PLOT_PRICE[1] * farm.level[plot] + " luong?");
            send(o);
        }

        /** [90 b currency]: pays the offered plot's upgrade: 90 [1, b currency, i price, b plot, U]. */
        void plotUpgrade(int currency) throws IOException {
            Farm farm = farmOf(id);
            int plot;
            int price;
            synchronized (farm == null ? this : farm) {
                plot = farm == null || currency < 1 || currency > 2 ? -1 : farm.offeredPlot;
                if (plot == -1) {
                    farmMessage("Nothing to upgrade.");
                    return;
                }
                price = PLOT_PRICE[currency - 1] * farm.level[plot];
                if (!pay(farm, currency, price)) {
                    farm.offeredPlot = -1;    // offered again after the next harvest
                    return;
                }
                farm.level[plot]++;
                farm.offeredPlot = -1;
            }
            Out o = new Out(90);
            o.data.writeByte(1);
            o.data.writeByte(currency);
            o.data.writeInt(price);
            o.data.writeByte(plot);
            o.data.writeUTF("Plot " + (plot + 1) + " is now level " + farm.level[plot] + ".");
            send(o);
        }

        /** A full barn: its upgrade is offered once until paid (94 [0, U]), else the barn is just full. */
        void offerBarnUpgrade(Farm farm) throws IOException {
            if (farm.barnOffered) {
                farmMessage("The barn is full.");
                return;
            }
            farm.barnOffered = true;
            Out o = new Out(94);
            o.data.writeByte(0);
            o.data.writeUTF("The barn is full. Build it for " + (farm.capacity() + 2) + " animals for " + BARN_PRICE[0]
                    + " coins or " + BARN_PRICE[1] + " luong?");
            send(o);
        }

        /** [94 b currency]: pays the offered barn: 94 [1, b currency, i price, i barn level, U]. */
        void barnUpgrade(int currency) throws IOException {
            Farm farm = farmOf(id);
            synchronized (farm == null ? this : farm) {
                if (farm == null || !farm.barnOffered || currency < 1 || currency > 2) {
                    farmMessage("Nothing to upgrade.");
                    return;
                }
                if (!pay(farm, currency, BARN_PRICE[currency - 1])) {
                    return;
                }
                farm.barn++;
                farm.barnOffered = false;
            }
            Out o = new Out(94);
            o.data.writeByte(1);
            o.data.writeByte(currency);
            o.data.writeInt(BARN_PRICE[currency - 1]);
            o.data.writeInt(farm.barn);
            o.data.writeUTF("The barn now holds " + farm.capacity() + " animals.");
            send(o);
        }

        /** On the own farm: a friend online is offered for a visit (67 [i friend's id]). */
        void offerVisit() throws IOException {
            for (Session s : sessions) {
                if (s != this && s.name != null && friendsOf(name).contains(s.name)) {
                    Out o = new Out(67);
                    o.data.writeInt(s.id);
                    send(o);
                    return;
                }
            }
        }

        /** 78 [b plot, b crop, its state]: one plot. */
        Out plotUpdate(Farm farm, int plot) throws IOException {
            Out o = new Out(78);
            synchronized (farm) {
                o.data.writeByte(plot);
                o.data.writeByte(farm.crops[plot]);
                if (farm.crops[plot] != -1) {
                    plotState(o.data, farm, plot);
                } else {
                    o.data.write(new byte[7]);
                }
            }
            return o;
        }

        /** 79 [b animal, b type or -1, its state]: one animal. */
        Out animalUpdate(Farm farm, int index) throws IOException {
            Out o = new Out(79);
            synchronized (farm) {
                Animal animal = farm.animals.get(index);
                o.data.writeByte(index);
                o.data.writeByte(animal == null ? -1 : ANIMAL);
                if (animal != null) {
                    animalState(o.data, farm, animal);
                }
            }
            return o;
        }

        /** Sends to everyone looking at the owner's farm. */
        void toFarmViewers(int owner, Out o) {
            for (Session s : sessions) {
                if ((s.map == OWN_FARM || s.map == OTHER_FARM) && s.farmOwner == owner) {
                    try {
                        s.send(o);
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        /** The plot's state (78) goes to the farm's viewers after the delay. */
        void plotLater(int owner, int plot, long delay) {
            Farm farm = farmOf(owner);
            later(farmClock, new java.util.TimerTask() {
                @Override
                public void run() {
                    try {
                        toFarmViewers(owner, plotUpdate(farm, plot));
                    } catch (IOException ignored) {
                    }
                }
            }, delay);
        }

        /** The animal's state (79) goes to the farm's viewers when it grows, gets hungry or sick, or has an egg. */
        void animalEvents(int owner, Farm farm, int index) {
            Animal animal = farm.animals.get(index);
            if (animal == null) {
                return;
            }
            long now = now();
            long grown = animal.born + 120 * FARM_MINUTE_MS;
            for (long at : new long[] {grown, animal.fed + FED_MINUTES * FARM_MINUTE_MS, animal.sickAt,
                Math.max(animal.collected, grown) + 60 * FARM_MINUTE_MS}) {
                if (at > now) {
                    later(farmClock, new java.util.TimerTask() {
                        @Override
                        public void run() {
                            try {
                                toFarmViewers(owner, animalUpdate(farm, index));
                            } catch (IOException ignored) {
                            }
                        }
                    }, at - now + 1);
                }
            }
        }

        /** The online player with this id, or null. */
        Session player(int playerId) {
            for (Session s : sessions) {
                if (s.id == playerId && s.name != null) {
                    return s;
                }
            }
            return null;
        }

        /** -22 a player's profile (level, equipment stats, no partner); an unknown id gets only the id. */
        void profile(int playerId) throws IOException {
            Session s = player(playerId);
            Out o = new Out(-22);
            o.data.writeInt(playerId);
            if (s != null) {
                o.data.writeByte(1);          // level
                o.data.writeByte(0);          // level percent
                for (int i = 0; i < 5; i++) {
                    o.data.writeByte(0);      // power, defense, speed, luck, charm
                }
                o.data.writeInt(-1);          // no partner
            }
            send(o);
        }

        /** 34 a player's info text: name, money, level, bag size; -1 for an unknown id. */
        void infoText(int playerId) throws IOException {
            Session s = player(playerId);
            if (s == null) {
                Out o = new Out(34);
                o.data.writeInt(-1);
                send(o);
            } else {
                info(playerId, s.name, s.money, s.bag.size());
            }
        }

        /** 34 the info text of an account: id (0 offline), name, money, level, energy, bag size. */
        void info(int playerId, String account, int accountMoney, int bagSize) throws IOException {
            Out o = new Out(34);
            o.data.writeInt(playerId);
            o.data.writeUTF(account);
            o.data.writeInt(accountMoney);
            o.data.writeShort(0);
            o.data.writeInt(1);               // level
            o.data.writeInt(0);               // energy
            o.data.writeInt(bagSize);
            o.data.writeInt(0);
            o.data.writeInt(0);
            send(o);
        }

        /** [-21 i target]: the target gets -21 [i from, U name, U text]; the sender a -9 notice. */
        void friendRequest(int target) throws IOException {
            Session s = player(target);
            if (s == null || s == this) {
                message("No such player online.");
                return;
            }
            if (friendsOf(name).contains(s.name)) {
                message(s.name + " is already your friend.");
                return;
            }
            requests.computeIfAbsent(s.name, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(name);
            Out o = new Out(-21);
            o.data.writeInt(id);
            o.data.writeUTF(name);
            o.data.writeUTF("wants to be your friend.");
            s.send(o);
            message("Friend request sent to " + s.name + ".");
        }

        /** [-19 i from, bool yes]: the answer to a request; both become friends on yes; the asker gets -19. */
        void friendAnswer(int from, boolean yes) throws IOException {
            Session s = player(from);
            java.util.Set<String> asked = requests.get(name);
            if (s == null || asked == null || !asked.remove(s.name)) {
                return;
            }
            if (yes) {
                friendsOf(name).add(s.name);
                friendsOf(s.name).add(name);
            }
            Out o = new Out(-19);
            o.data.writeInt(id);
            o.data.writeUTF(name);
            o.data.writeBoolean(yes);
            o.data.writeUTF(name + (yes ? " accepted your friend request." : " declined your friend request."));
            s.send(o);
        }

        /** -81 "friendlist": the account's friends as actor rows (online ones by their id), no row menu. */
        void friendList() throws IOException {
            Out o = new Out(-81);
            DataOutputStream d = o.data;
            d.writeUTF("friendlist");
            d.writeUTF("Friends");
            d.writeInt(id);
            d.writeByte(1);                   // rows are players
            d.writeByte(0);
            java.util.Set<String> friends = friendsOf(name);
            d.writeShort(friends.size());
            for (String friend : friends) {
                Session s = null;
                for (Session t : sessions) {
                    if (friend.equals(t.name)) {
                        s = t;
                    }
                }
                short[] parts = s != null ? s.items : accounts.getOrDefault(friend, new short[0]);
                d.writeByte(parts.length);
                for (short part : parts) {
                    d.writeShort(part);
                }
                d.writeInt(s != null ? s.id : 0);
                d.writeShort(-1);             // pet item: none
                d.writeShort(0);              // icons
                d.writeShort(0);
                d.writeUTF(friend);
                d.writeUTF(s != null ? "online" : "offline");
            }
            d.writeByte(0);                   // no row menu
            send(o);
        }

        // ---- account: password, money transfer, recharge and purchase, news, lists and info pages ----

        /** The quests (notices) of the log-in reply and of the news, with the account's progress. */
        List<String> quests() {
            List<String> quests = new ArrayList<>();
            quests.add("Buy an item in a shop: " + Math.min(bag.size(), 1) + "/1");
            quests.add("Catch " + QUEST_FISH + " fish: "
                    + Math.min(fishCaught.getOrDefault(name, new ArrayList<>()).size(), QUEST_FISH) + "/" + QUEST_FISH);
            quests.add("Make a friend: " + Math.min(friendsOf(name).size(), 1) + "/1");
            return quests;
        }

        /** [-45 U old, U new] (the house's password form): the new one is kept if the old one is right; -9 says which. */
        void changePassword(String old, String next) throws IOException {
            if (name == null || !old.equals(passwords.get(name))) {
                message("Wrong current password: not changed.");
                return;
            }
            passwords.put(name, next);
            message("Password changed for " + name + ".");
        }

        /** [-26 i amount] (the card hall's "Nap tien"): money into the hall's purse; -33 (stat 1, the money) and -9. */
        void transfer(int amount) throws IOException {
            if (amount <= 0 || amount > money) {
                message("Not enough money: " + money + " xu, the transfer needs " + amount + " xu.");
                return;
            }
            money -= amount;
            wallets.put(name, money);
            int purse = hallPurses.merge(name, amount, Integer::sum);
            Out o = new Out(-33);
            o.data.writeInt(-amount);
            o.data.writeByte(1);
            send(o);
            message("Moved " + amount + " xu to the card hall (" + purse + " xu there); " + money + " xu left.");
        }

        /** -23 the recharge list (map code 55): per pack U label, U content (the store product), U kind, U target. */
        void rechargeList() throws IOException {
            Out o = new Out(-23);
            for (Object[] pack : PACKS) {
                o.data.writeUTF(pack[1] + " xu: " + pack[2] + " d");
                o.data.writeUTF((String) pack[0]);
                o.data.writeUTF("store");
                o.data.writeUTF(name);
            }
            send(o);
        }

        /** [-44 U label, U content] an entry of the recharge list: a store pack is bought through the store (-76 product). */
        void recharge(String label, String product) throws IOException {
            if (pack(product) == null) {
                message("No such recharge: " + label);
                return;
            }
            Out o = new Out(-76);
            o.data.writeUTF(product);
            send(o);
        }

        /** [-76 U product, U token] a purchase the store made: its xu are added once per token (-33, -9). */
        void purchased(String product, String token) throws IOException {
            Object[] pack = pack(product);
            if (pack == null || !purchaseTokens.add(token)) {
                message("No purchase to credit: " + product);
                return;
            }
            money += (Integer) pack[1];
            wallets.put(name, money);
            Out o = new Out(-33);
            o.data.writeInt((Integer) pack[1]);
            o.data.writeByte(1);
            send(o);
            message("Bought " + pack[1] + " xu; " + money + " xu now.");
        }

        /**
         * [-100 b kind, U text] the world map's "Thanh pho" (kind 6): the city's news as a -81 list of
         * text rows (the quests, who is online and where).
         */
        void news(int kind, String text) throws IOException {
            if (kind != 6) {
                log("no answer for type -100 kind " + kind + " text " + text);
                return;
            }
            List<String[]> rows = new ArrayList<>();
            for (String quest : quests()) {
                rows.add(new String[] {quest, "quest"});
            }
            for (Session s : sessions) {
                if (s.name != null) {
                    rows.add(new String[] {s.name + " is online", s.map < 0 ? "world map" : "map " + s.map});
                }
            }
            textList("news", "City news", rows);
        }

        /**
         * [-2 b page] an info page of the map (codes 23, 100, 101, 103, 104, 107): 3 who is online,
         * 4 the shops, 5 the card hall, 6 the own farm, 9 the own account, 12 the world map's places.
         */
        void infoPage(int page) throws IOException {
            List<String[]> rows = new ArrayList<>();
            switch (page) {
                case 3:
                    for (Session s : sessions) {
                        if (s.name != null) {
                            rows.add(new String[] {s.name, s.map < 0 ? "world map" : "map " + s.map});
                        }
                    }
                    break;
                case 4:
                    for (Object[] shop : SHOPS) {
                        rows.add(new String[] {(String) shop[0], ((int[][]) shop[1]).length + " items"});
                    }
                    break;
                case 5:
                    for (int room = 1; room <= HALL_ROOMS; room++) {
                        int seated = 0;
                        for (HallTable t : hall[room]) {
                            seated += t.seated();
                        }
                        rows.add(new String[] {"Room " + room + ": bet " + HALL_BETS[roomType(room)], seated + " seated"});
                    }
                    break;
                case 6: {
                    Farm farm = farms.get(name);
                    rows.add(new String[] {"Farm of " + name, farm == null ? "not started" : farm.coins + " coins"});
                    break;
                }
                case 9:
                    rows.add(new String[] {"Money", money + " xu"});
                    rows.add(new String[] {"Card hall purse", hallPurses.getOrDefault(name, 0) + " xu"});
                    rows.add(new String[] {"Bag", bag.size() + " items"});
                    rows.add(new String[] {"Friends", friendsOf(name).size() + ""});
                    break;
                case 12:
                    for (Object[] place : WORLD_PLACES) {
                        rows.add(new String[] {(String) place[1], "level " + place[0]});
                    }
                    break;
                default:
                    log("no answer for type -2 page " + page);
                    return;
            }
            textList("info-" + page, "Info " + page, rows);
        }

        /** [-3 b kind] a ranking (codes 89, 94): the accounts by money (1, 4), by fish caught (2), by bag size (3). */
        void ranking(int kind) throws IOException {
            if (kind < 1 || kind > 4) {
                log("no answer for type -3 kind " + kind);
                return;
            }
            List<String> names = new ArrayList<>(passwords.keySet());
            java.util.function.ToIntFunction<String> score = kind == 2 ? a -> fishCaught.getOrDefault(a, new ArrayList<>()).size()
                    : kind == 3 ? a -> bags.getOrDefault(a, new ArrayList<>()).size()
                    : a -> wallets.getOrDefault(a, a.equals(name) ? money : 1000);
            names.sort(java.util.Comparator.comparingInt(score).reversed().thenComparing(a -> a));
            rankRows = names;
            Out o = new Out(-81);
            DataOutputStream d = o.data;
            d.writeUTF("rank-" + kind);
            d.writeUTF("Ranking " + kind);
            d.writeInt(id);
            d.writeByte(1);                   // rows are players
            d.writeByte(0);
            d.writeShort(names.size());
            for (String account : names) {
                Session s = null;
                for (Session t : sessions) {
                    if (account.equals(t.name)) {
                        s = t;
                    }
                }
                short[] parts = s != null ? s.items : accounts.getOrDefault(account, new short[0]);
                d.writeByte(parts.length);
                for (short part : parts) {
                    d.writeShort(part);
                }
                d.writeInt(s != null ? s.id : 0);
                d.writeShort(-1);             // pet item: none
                d.writeUTF(account);
                d.writeUTF(score.applyAsInt(account) + (kind == 2 ? " fish" : kind == 3 ? " items" : " xu"));
            }
            d.writeByte(0);                   // no row menu
            send(o);
        }

        /** -105 a menu (map code 111): the world map's places, b n, [s level, U name]*n. */
        void placeMenu() throws IOException {
            Out o = new Out(-105);
            o.data.writeByte(WORLD_PLACES.length);
            for (Object[] place : WORLD_PLACES) {
                o.data.writeShort((Integer) place[0]);
                o.data.writeUTF((String) place[1]);
            }
            send(o);
        }

        /** [-105 b index] a place of the menu: -9 with who is there. */
        void placeChosen(int index) throws IOException {
            if (index < 0 || index >= WORLD_PLACES.length) {
                log("no answer for type -105 index " + index);
                return;
            }
            List<String> there = new ArrayList<>();
            for (Session s : sessions) {
                if (s.name != null && s.map == (Integer) WORLD_PLACES[index][0]) {
                    there.add(s.name);
                }
            }
            message(WORLD_PLACES[index][1] + ": " + (there.isEmpty() ? "nobody there" : String.join(", ", there)));
        }

        /**
         * [-34 i list id, b list type, i row, b -1] a row of a list viewed again (FriendListScreen's
         * SendRequestAction): a text row (news, info page) opens its text in a -9 message, a ranking's
         * row (list type 1) the info text of its account (34).
         */
        void openRow(int listId, int listType, int row) throws IOException {
            if (listId == id && listType == 1 && row >= 0 && row < rankRows.size()) {
                rowInfo(rankRows.get(row));
                return;
            }
            if (listId != id || listType != 0 || row < 0 || row >= textRows.size()) {
                log("no answer for type -34 list " + listId + " type " + listType + " row " + row);
                return;
            }
            message(textRows.get(row)[0] + " (" + textRows.get(row)[1] + ")");
        }

        /** 34 a ranked account's info text from the stand-in's records (id 0 when offline). */
        void rowInfo(String account) throws IOException {
            int rowId = 0;
            for (Session t : sessions) {
                if (account.equals(t.name)) {
                    rowId = t.id;
                }
            }
            info(rowId, account, wallets.getOrDefault(account, account.equals(name) ? money : 1000),
                    bags.getOrDefault(account, new ArrayList<>()).size());
        }

        /** A -81 list of text rows (list type 0): U key, U title, i id, b 0, b 0, s n, [s position, U text, U hint]*n, b 0. */
        void textList(String key, String title, List<String[]> rows) throws IOException {
            textRows = rows;
            Out o = new Out(-81);
            DataOutputStream d = o.data;
            d.writeUTF(key);
            d.writeUTF(title);
            d.writeInt(id);
            d.writeByte(0);
            d.writeByte(0);
            d.writeShort(rows.size());
            for (String[] row : rows) {
                d.writeShort(0);
                d.writeUTF(row[0]);
                d.writeUTF(row[1]);
            }
            d.writeByte(0);                   // no row menu
            send(o);
        }

        /** [-92 b map, b HALL_PLACE] on the world map: out of the map, into the card hall (-96). */
        void enterHall() throws IOException {
            leaveMap();
            map = -1;
            inHall = true;
            hallRoom = -1;
            send(new Out(-96));
        }

        /** The card hall's requests (ServerRequestSender / PacketWriter); false when not in the hall. */
        boolean hall(byte type, DataInputStream p) throws IOException {
            if (!inHall) {
                return false;
            }
            synchronized (hall) {
                switch (type) {
                    case -11:
                        // i screen: 3 = the picked game's rooms; 9 = out of the room list, back to the hall
                        if (p.readInt() == 3) {
                            hallRoom = -1;
                            rooms();
                        } else {
                            leaveTable();
                            hallRoom = -1;
                            send(new Out(-96));
                        }
                        return true;
                    case 7:
                        rooms();
                        return true;
                    case 6: {
                        int room = p.readByte();
                        if (room < 1 || room > HALL_ROOMS) {
                            return false;
                        }
                        leaveTable();
                        hallRoom = room;
                        tables();
                        return true;
                    }
                    case 8: {
                        // quick play: the fullest table of the room (or of the first room) with a free seat
                        HallTable best = null;
                        for (HallTable t : hall[hallRoom > 0 ? hallRoom : 1]) {
                            if (t.seated() < t.seatCount() && (best == null || t.seated() > best.seated())) {
                                best = t;
                            }
                        }
                        if (best != null) {
                            sit(best);
                        }
                        return true;
                    }
                    case 12: {
                        int number = p.readByte();
                        p.readByte();
                        p.readUTF();
                        if (hallRoom < 1 || number < 1 || number > HALL_TABLES) {
                            return false;
                        }
                        HallTable t = hall[hallRoom][number - 1];
                        if (t.seated() >= t.seatCount()) {
                            Out o = new Out(-9);
                            o.data.writeUTF("Table " + number + " is full.");
                            send(o);
                            return true;
                        }
                        sit(t);
                        return true;
                    }
                    case -18:
                        // i own id: stand up; the room's tables again
                        p.readInt();
                        leaveTable();
                        if (hallRoom > 0) {
                            tables();
                        }
                        return true;
                    case 16:
                    case 17: {
                        if (table == null || p.readByte() != table.room || p.readByte() != table.number) {
                            return false;
                        }
                        Out o = new Out(type);
                        o.data.writeByte(table.room);
                        o.data.writeByte(table.number);
                        o.data.writeInt(id);
                        if (type == 16) {
                            boolean ready = p.readBoolean();
                            table.ready[table.seatOf(id)] = ready;
                            o.data.writeBoolean(ready);
                        } else {
                            o.data.writeUTF(p.readUTF());
                        }
                        toTable(o, null);
                        return true;
                    }
                    case -96:
                        // leaving the hall: back to the city
                        leaveTable();
                        inHall = false;
                        hallRoom = -1;
                        enterMap(0, 0);
                        return true;
                    default:
                        return false;
                }
            }
        }

        /** 7: b n, [b type, b room, b fill 0..3 (a quarter of the room's seats each)]*n. */
        void rooms() throws IOException {
            Out o = new Out(7);
            o.data.writeByte(HALL_ROOMS);
            for (int r = 1; r <= HALL_ROOMS; r++) {
                int seated = 0;
                for (HallTable t : hall[r]) {
                    seated += t.seated();
                }
                o.data.writeByte(roomType(r));
                o.data.writeByte(r);
                o.data.writeByte(Math.min(3, (seated * 4 + HALL_TABLES * HALL_SEATS - 1) / (HALL_TABLES * HALL_SEATS)));
            }
            send(o);
        }

        /** 6: b room, b n, [U label, b mode, b number, b seated, bool locked, bool playing, i bet]*n. */
        void tables() throws IOException {
            Out o = new Out(6);
            o.data.writeByte(hallRoom);
            o.data.writeByte(HALL_TABLES);
            for (HallTable t : hall[hallRoom]) {
                o.data.writeUTF(t.seated() == 0 ? "" : nameOf(t.owner()));
                o.data.writeByte(0);
                o.data.writeByte(t.number);
                o.data.writeByte(t.seated());
                o.data.writeBoolean(false);
                o.data.writeBoolean(false);
                o.data.writeInt(t.bet());
            }
            send(o);
        }

        String nameOf(int playerId) {
            for (Session s : sessions) {
                if (s.id == playerId) {
                    return s.name;
                }
            }
            return "";
        }

        /** Sits in the first free seat: 12 (the whole table) to this player, 13 (the seat) to the others. */
        void sit(HallTable t) throws IOException {
            leaveTable();
            int seat = 0;
            while (t.seats[seat] != null) {
                seat++;
            }
            t.seats[seat] = this;
            table = t;
            hallRoom = t.room;
            Out o = new Out(12);
            o.data.writeByte(t.room);
            o.data.writeByte(t.number);
            o.data.writeInt(t.owner());
            o.data.writeInt(t.bet());
            o.data.writeByte(HALL_SEATS);
            for (Session s : t.seats) {
                seatOf(o.data, s);
            }
            send(o);
            Out filled = new Out(13);
            filled.data.writeByte(t.room);
            filled.data.writeByte(t.number);
            filled.data.writeByte(seat);
            seatOf(filled.data, this);
            toTable(filled, this);
        }

        /** PLAYER: i id (-1 empty seat), U name, b level, b k, s[k] item codes. */
        void seatOf(DataOutputStream d, Session s) throws IOException {
            d.writeInt(s == null ? -1 : s.id);
            d.writeUTF(s == null ? "" : s.name);
            d.writeByte(s == null ? 0 : 1);
            short[] codes = s == null ? new short[0] : s.items;
            d.writeByte(codes.length);
            for (short c : codes) {
                d.writeShort(c);
            }
        }

        /** Stands up from the table, if seated: 14 to the others there. */
        void leaveTable() throws IOException {
            HallTable t = table;
            if (t == null) {
                return;
            }
            synchronized (hall) {
                int seat = -1;
                for (int i = 0; i < HALL_SEATS; i++) {
                    if (t.seats[i] == this) {
                        t.seats[i] = null;
                        t.ready[i] = false;
                        seat = i;
                    }
                }
                table = null;
                if (t.playing) {
                    leftGame(t, seat);
                }
                Out o = new Out(14);
                o.data.writeByte(t.room);
                o.data.writeByte(t.number);
                o.data.writeInt(id);
                for (Session s : t.seats) {
                    if (s != null) {
                        s.send(o);
                    }
                }
            }
        }

        // ---- the card table: ready (16, in hall()), start, kick, bet, and the game's requests ----

        /**
         * A table request of a seated player: b hall, b board of his table, then the request's own
         * fields; false when he sits at no such table. While the table's game runs, every request goes
         * to tablePlay (by the room's game); else 20 starts it, 11 kicks, -57 sets the bet.
         */
        boolean table(byte type, DataInputStream p) throws IOException {
            synchronized (hall) {
                if (table == null || p.readByte() != table.room || p.readByte() != table.number) {
                    return false;
                }
                if (table.playing) {
                    return tablePlay(type, p);
                }
                switch (type) {
                    case 20:
                        startGame();
                        return true;
                    case 11:
                        kick(p.readInt());
                        return true;
                    case -57:
                        setBet(p.readInt());
                        return true;
                    default:
                        return false;
                }
            }
        }

        /**
         * 20 from a seated player, sent when every other seated player is ready: the table's game
         * starts by the room's game (roomGame). THE dispatch point of the games: each game's start
         * method deals, sets table.game to its own state and answers the table.
         */
        void startGame() throws IOException {
            HallTable t = table;
            int others = 0;
            for (int i = 0; i < HALL_SEATS; i++) {
                if (t.seats[i] != null && t.seats[i] != this) {
                    if (!t.ready[i]) {
                        message("Not everyone is ready.");
                        return;
                    }
                    others++;
                }
            }
            if (others == 0) {
                message("Wait for another player.");
                return;
            }
            java.util.Arrays.fill(t.ready, false);
            t.playing = true;
            switch (roomGame(t.room)) {
                case GAME_TIEN_LEN:
                    startTienLen(t);
                    break;
                case GAME_PHOM:
                    startPhom(t);
                    break;
                case GAME_DIAMOND:
                    startDiamond(t);
                    break;
                default:
                    startRace(t);
            }
        }

        /** A request of a started table's game, routed by the room's game; false = no answer. */
        boolean tablePlay(byte type, DataInputStream p) throws IOException {
            switch (roomGame(table.room)) {
                case GAME_TIEN_LEN:
                    return tienLenPlay(type, p);
                case GAME_PHOM:
                    return phomPlay(type, p);
                case GAME_DIAMOND:
                    return diamondPlay(type, p);
                default:
                    return racePlay(type, p);
            }
        }

        /** A player left a started table (his seat is already empty): routed by the room's game. */
        void leftGame(HallTable t, int seat) throws IOException {
            switch (roomGame(t.room)) {
                case GAME_TIEN_LEN:
                    tienLenLeft(t, seat);
                    break;
                case GAME_PHOM:
                    ((Phom) t.game).left(seat);
                    break;
                case GAME_DIAMOND:
                    ((Diamond) t.game).left();
                    break;
                default:
                    endGame(t);
            }
        }

        /** A game's round is over: the table waits for ready flags and a start again. */
        void endGame(HallTable t) {
            t.playing = false;
            t.game = null;
        }

        // ---- Tien Len ----

        /**
         * 20 to each seated player: b seconds a turn, his 13 cards of a shuffled deck, i the first
         * player's id (the holder of the lowest card dealt; holding card 0 he must play it first).
         */
        void startTienLen(HallTable t) throws IOException {
            TienLen g = new TienLen(t, deals);
            t.game = g;
            for (int i = 0; i < HALL_SEATS; i++) {
                if (t.seats[i] != null) {
                    Out o = new Out(20);
                    o.data.writeByte(t.room);
                    o.data.writeByte(t.number);
                    o.data.writeByte(TIEN_LEN_SECONDS);
                    for (int card : g.hands[i]) {
                        o.data.writeByte(card);
                    }
                    o.data.writeInt(t.seats[g.turn].id);
                    t.seats[i].send(o);
                }
            }
        }

        /**
         * Tien Len at a started table: 53 (the deal came), 21 b n, cards (a play), 49 (a pass or a turn
         * that ran out). A play out of turn, of cards not held, of no combination or not beating the
         * table's is refused with 54 (a bubble; the turn stays the player's).
         */
        boolean tienLenPlay(byte type, DataInputStream p) throws IOException {
            HallTable t = table;
            TienLen g = (TienLen) t.game;
            int seat = t.seatOf(id);
            switch (type) {
                case 53:
                    return true;
                case 21: {
                    int[] cards = new int[p.readByte()];
                    for (int i = 0; i < cards.length; i++) {
                        cards[i] = p.readByte();
                    }
                    java.util.Arrays.sort(cards);
                    String wrong = g.refusal(seat, cards);
                    if (wrong != null) {
                        Out o = new Out(54);
                        o.data.writeByte(t.room);
                        o.data.writeByte(t.number);
                        o.data.writeUTF(wrong);
                        send(o);
                        return true;
                    }
                    g.play(seat, cards);
                    boolean over = g.playing() < 2;
                    int next = over ? -1 : g.nextAfterPlay(seat);
                    Out o = new Out(21);
                    o.data.writeByte(t.room);
                    o.data.writeByte(t.number);
                    o.data.writeInt(id);
                    o.data.writeByte(cards.length);
                    for (int c : cards) {
                        o.data.writeByte(c);
                    }
                    o.data.writeInt(over ? -1 : t.seats[next].id);
                    toSeats(t, o);
                    if (over) {
                        tienLenEnd(t, g);
                    } else if (g.newTrick) {
                        // everyone else passed or is out: the trick is over, the player leads again
                        tienLenTurn(t, g.lastPasser, next, true);
                    }
                    return true;
                }
                case 49: {
                    if (seat != g.turn) {
                        return true;              // a late timeout of a turn already moved on
                    }
                    int next = g.pass(seat);
                    tienLenTurn(t, seat, next, g.newTrick);
                    return true;
                }
                default:
                    return false;
            }
        }

        /** 49 to the table: i passer, i next, bool newTrick (the table's cards cleared). */
        void tienLenTurn(HallTable t, int passerSeat, int nextSeat, boolean newTrick) throws IOException {
            Out o = new Out(49);
            o.data.writeByte(t.room);
            o.data.writeByte(t.number);
            Session passer = passerSeat < 0 ? null : t.seats[passerSeat];
            o.data.writeInt(passer == null ? t.seats[nextSeat].id : passer.id);
            o.data.writeInt(t.seats[nextSeat].id);
            o.data.writeBoolean(newTrick);
            toSeats(t, o);
        }

        /**
         * The round is over (one player holds cards): 50 (i the last one, b n, his cards), then one 51
         * each (i player, b place, i money won or lost, i level change), places in order of going out.
         */
        void tienLenEnd(HallTable t, TienLen g) throws IOException {
            int[] places = g.places();
            int n = places.length;
            if (n == 0) {
                endGame(t);
                return;
            }
            Out end = new Out(50);
            end.data.writeByte(t.room);
            end.data.writeByte(t.number);
            int last = places[n - 1];
            end.data.writeInt(t.seats[last].id);
            end.data.writeByte(g.hands[last].size());
            for (int c : g.hands[last]) {
                end.data.writeByte(c);
            }
            toSeats(t, end);
            for (int place = 0; place < n; place++) {
                Session s = t.seats[places[place]];
                int won = t.bet * (n - 1 - 2 * place) + (place == 0 ? g.forfeit : 0);
                s.money += won;
                wallets.put(s.name, s.money);
                Out o = new Out(51);
                o.data.writeByte(t.room);
                o.data.writeByte(t.number);
                o.data.writeInt(s.id);
                o.data.writeByte(place);
                o.data.writeInt(won);
                o.data.writeInt(place == 0 ? 1 : 0);
                toSeats(t, o);
            }
            endGame(t);
        }

        /**
         * A player left in the round (his seat is already empty): he loses the bet; if one player is
         * left the round ends, else the turn moves on when it was his.
         */
        void tienLenLeft(HallTable t, int seat) throws IOException {
            TienLen g = (TienLen) t.game;
            g.hands[seat] = null;
            money -= t.bet;
            wallets.put(name, money);
            g.forfeit += t.bet;
            if (g.playing() < 2) {
                tienLenEnd(t, g);
            } else if (g.turn == seat) {
                tienLenTurn(t, seat, g.nextAfterPlay(seat), g.newTrick);
            }
        }

        // ---- the other games' hooks (the games' branch fills them) ----
        void startPhom(HallTable t) throws IOException {
            t.game = new Phom(t, this);
        }

        boolean phomPlay(byte type, DataInputStream p) throws IOException {
            return ((Phom) table.game).play(this, type, p);
        }

        void startDiamond(HallTable t) throws IOException {
            t.game = new Diamond(t, this);
        }

        boolean diamondPlay(byte type, DataInputStream p) throws IOException {
            return ((Diamond) table.game).play(this, type, p);
        }

        void startRace(HallTable t) throws IOException {
            endGame(t);
            log("no game yet for room " + t.room);
        }

        boolean racePlay(byte type, DataInputStream p) throws IOException {
            return false;
        }

        /** 11 i player from the table's owner: the player stands up and gets the room's tables (6). */
        void kick(int playerId) throws IOException {
            HallTable t = table;
            int seat = t.seatOf(playerId);
            if (t.owner() != id || seat < 0 || playerId == id) {
                message("Only the table's owner can remove a player.");
                return;
            }
            Session out = t.seats[seat];
            out.leaveTable();
            if (out.hallRoom > 0) {
                out.tables();
            }
        }

        /** -57 i bet from the table's owner: -57 (b hall, b board, i bet) to the table, ready flags off. */
        void setBet(int bet) throws IOException {
            HallTable t = table;
            if (t.owner() != id || bet < 0) {
                message("Only the table's owner can change the bet.");
                return;
            }
            t.bet = bet;
            java.util.Arrays.fill(t.ready, false);
            Out o = new Out(-57);
            o.data.writeByte(t.room);
            o.data.writeByte(t.number);
            o.data.writeInt(bet);
            toTable(o, null);
        }

        /** To everyone seated at a table. */
        void toSeats(HallTable t, Out o) throws IOException {
            for (Session s : t.seats) {
                if (s != null) {
                    s.send(o);
                }
            }
        }

        /** To everyone seated at this player's table but skip. */
        void toTable(Out o, Session skip) throws IOException {
            for (Session s : table.seats) {
                if (s != null && s != skip) {
                    s.send(o);
                }
            }
        }

        /** The players of a room (room data 50, house scene -65): each one, their facings, percents, pets. */
        void writePlayers(DataOutputStream d, List<Session> here) throws IOException {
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
            writeMapItems(d);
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

        // fishing (levels 14-16): seated after [86] answered yes, a line out after [82] until the
        // answer [84]; captcha = the directions the bite asks for (the client's pad: 1 left, 2 up,
        // 3 right, 4 down); answered = an answer came and the pull [85] is due
        boolean seated;
        boolean lineOut;
        byte[] captcha;
        boolean answered;
        int casts;                  // casts so far: a bite belongs to the latest only

        /** [86] empty, sent on a seat of the bank: 86 [bool ok, U why not] (ok only on a fishing map). */
        void fishSeat() throws IOException {
            seated = map >= FISHING_FIRST && map <= FISHING_LAST;
            lineOut = false;
            answered = false;
            if (seated && !wears(70)) {
                // the fishing place lends a rod: worn from now on (-38, the equip reply, changes the look)
                short[] worn = java.util.Arrays.copyOf(items, items.length + 1);
                worn[items.length] = (short) ROD;
                items = worn;
                accounts.put(name, items);
                Out rod = new Out(-38);
                rod.data.writeShort(ROD);
                rod.data.writeInt(id);
                send(rod);
            }
            Out o = new Out(86);
            o.data.writeBoolean(seated);
            if (!seated) {
                o.data.writeUTF("You can fish only at a fishing place.");
            }
            send(o);
        }

        /** Whether the player wears an item of this catalogue category. */
        boolean wears(int category) {
            for (short item : items) {
                for (int[] part : CATALOGUE) {
                    if (part[0] == item && part[1] == category) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** [82] empty: the line goes out (82 [i id] to everyone here); a fish bites a little later. */
        void fishCast() throws IOException {
            if (!seated || lineOut) {
                log(name + " cast while " + (seated ? "a line is out" : "not seated"));
                return;
            }
            lineOut = true;
            answered = false;
            Out o = new Out(82);
            o.data.writeInt(id);
            send(o);
            toOthers(o);
            captcha = null;
            scheduleBite(++casts, BITE_MIN_MS + random.nextInt(BITE_MIN_MS));
        }

        void scheduleBite(final int cast, int delay) {
            fishClock.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    try {
                        fishBite(cast);
                    } catch (IOException e) {
                        log("bite: " + e);
                    }
                }
            }, delay);
        }

        /**
         * A bite: 91 [i id, s fish, s kind, b n, (s length, PNG)*n], n arrows the player must tap in
         * turn. Until an answer comes the same bite comes again now and then (the client takes one
         * only once its line has settled, and only one).
         */
        synchronized void fishBite(int cast) throws IOException {
            if (cast != casts || !seated || !lineOut || map < FISHING_FIRST || map > FISHING_LAST || socket.isClosed()) {
                return;
            }
            boolean first = captcha == null;
            if (first) {
                // the arrows follow from the account and the cast's number, so a steps file can answer them
                Random arrows = new Random(name.hashCode() * 31L + cast);
                captcha = new byte[CAPTCHA_LENGTH];
                for (int i = 0; i < captcha.length; i++) {
                    captcha[i] = (byte) (1 + arrows.nextInt(4));
                }
            }
            Out o = new Out(91);
            o.data.writeInt(id);
            o.data.writeShort(FISH[0]);
            o.data.writeShort(0);                   // a kind other than -1 (-1 is the auto tool's)
            o.data.writeByte(captcha.length);
            for (int i = 0; i < captcha.length; i++) {
                byte[] image = arrowImage(captcha[i]);
                o.data.writeShort(image.length);
                o.data.write(image);
            }
            if (first) {
                log(name + " has a bite: taps " + java.util.Arrays.toString(captcha) + " (1 left, 2 up, 3 right, 4 down)");
            }
            send(o);
            scheduleBite(cast, BITE_MIN_MS);
        }

        /**
         * [84 bool, b n, b*n] the taps: all as asked catches a fish (counted per account, and into
         * the bag: -47), else it got away; 84 [i id, s fish or -1] to everyone here.
         */
        synchronized void fishAnswer(DataInputStream p) throws IOException {
            p.readBoolean();
            byte[] taps = new byte[p.readByte()];
            p.readFully(taps);
            if (!seated || !lineOut || captcha == null) {
                log(name + " answered without a bite");
                return;
            }
            short fish = -1;
            if (java.util.Arrays.equals(taps, captcha)) {
                fish = FISH[random.nextInt(FISH.length)];
                fishCaught.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(fish);
                bag.add(fish);
                sendBag();
            }
            lineOut = false;
            captcha = null;
            answered = true;
            Out o = new Out(84);
            o.data.writeInt(id);
            o.data.writeShort(fish);
            send(o);
            toOthers(o);
        }

        /** [85] empty: the pull after an answer, or leaving the seat; 85 [i id] (line in) to everyone here. */
        synchronized void fishPull() throws IOException {
            if (!answered) {
                seated = false;
            }
            lineOut = false;
            captcha = null;
            answered = false;
            Out o = new Out(85);
            o.data.writeInt(id);
            send(o);
            toOthers(o);
        }

        /** Whether s is where this player is: the same map and area; on a farm (24, 53) the same owner's farm. */
        boolean near(Session s) {
            return onFarmMap() ? (s.map == OWN_FARM || s.map == OTHER_FARM) && s.farmOwner == farmOwner
                    : s.map == map && s.area == area;
        }

        void toOthers(Out o) throws IOException {
            for (Session s : sessions) {
                if (s != this && near(s) && map >= 0) {
                    s.send(o);
                }
            }
        }
    }

    /** Fishing places (level ids), as GameMap.loadLevel's fishing levels. */
    static final int FISHING_FIRST = 14;
    static final int FISHING_LAST = 16;
    /** A bite comes between 1 and 2 of these after the cast (the client takes a bite only once its line has settled). */
    static final int BITE_MIN_MS = 3000;
    /** Arrows a bite asks for. */
    static final int CAPTCHA_LENGTH = 4;
    /** Fish item codes a catch can bring, their colours and their clips' place in the catalogue's sheet. */
    static final short[] FISH = {600, 601, 602};
    static final int[] FISH_COLOURS = {0x46dcdc, 0xe68c32, 0xe6e6f0};
    static final int FISH_SHEET_X = 262;
    static final int FISH_WIDTH = 22;
    static final int FISH_HEIGHT = 10;
    static final int FISH_CATEGORY = 80;
    /** Fish caught, per account. */
    final java.util.Map<String, List<Short>> fishCaught = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Timer fishClock = new java.util.Timer("stand-in fishing clock", true);

    /** A captcha frame, 40 x 30 (the client doubles it at scale 2): an arrow, 1 left, 2 up, 3 right, 4 down. */
    static byte[] arrowImage(int direction) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xfff0e6c8, true));
        g.fillRect(0, 0, 40, 30);
        g.setColor(new java.awt.Color(0xff283c8c, true));
        int[][] right = {{8, 24, 24, 34, 24, 24, 8}, {12, 12, 5, 15, 25, 18, 18}};
        int[] xs = new int[7];
        int[] ys = new int[7];
        for (int i = 0; i < 7; i++) {
            int x = right[0][i] - 20;
            int y = right[1][i] - 15;
            // turn the right arrow: 1 left = 180 degrees, 2 up = -90, 4 down = 90 (y scaled 3/4)
            int tx = direction == 1 ? -x : direction == 2 ? y : direction == 4 ? -y : x;
            int ty = direction == 1 ? -y : direction == 2 ? -x * 3 / 4 : direction == 4 ? x * 3 / 4 : y;
            xs[i] = 20 + tx;
            ys[i] = 15 + ty;
        }
        g.fillPolygon(xs, ys, 7);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** The farm area (the 60 handler asks for it with 50), the player's own farm and another's farm. */
    static final int FARM_AREA = 25;
    static final int OWN_FARM = 24;
    static final int OTHER_FARM = 53;
    /** Plots on a farm. */
    static final int PLOTS = 6;
    /** The stand-in's farm clock runs fast: one farm minute passes in this many milliseconds. */
    static final long FARM_MINUTE_MS = 50;
    /** Crops: id, hours to ripen, hours before a ripe crop withers, seed price, coins a harvest gives, colour. */
    static final int[][] CROPS = {{1, 1, 24, 10, 30, 0x2e9e3c}, {2, 2, 24, 20, 60, 0xf08c1e}};
    static final String[] CROP_NAMES = {"", "Cai bap", "Ca rot"};
    /** The animal type (the hen; animal types start at 50, Walker), and the frame image ids of the crops (+ id * 10 + stage) and of the hen. */
    static final int ANIMAL = 50;
    static final int CROP_FRAMES = 3000;
    static final int ANIMAL_FRAMES = 3100;

    /** A crop's product (stored on harvest; the farm table's crop names it with its yield, 1). */
    static final int PRODUCT = 200;
    /**
     * The farm items (the table's items, ids 100-199, sold in the store's goods tab): id, price in
     * coins, in luong, kind (5 feed, 6 tonic, else 0), the count a new farm has, the category of the
     * animal it feeds (the hen's flags, 4).
     */
    static final int[][] ITEMS = {{111, 5, 1, 0, 3, 0}, {120, 10, 1, 0, 1, 0}, {121, 10, 1, 0, 1, 0},
        {122, 10, 1, 6, 0, 0}, {123, 5, 1, 0, 1, 0}, {124, 5, 1, 0, 1, 0}, {130, 5, 1, 5, 2, 4}};
    static final String[] ITEM_NAMES = {"Phan bon", "Thuoc tieu chay", "Thuoc cum", "Thuoc bo", "Thuoc tru sau",
        "Thuoc diet co", "Thuc an ga"};
    /** Products (stored, sold from the warehouse for coins): id, coins, name (the crops' 201 and 202, the egg, two dishes). */
    static final Object[][] PRODUCTS = {{201, 15, "Bap cai"}, {202, 30, "Ca rot"}, {210, 20, "Trung ga"},
        {220, 40, "Bap cai luoc"}, {221, 90, "Salad"}};
    /** Farm minutes a fed hen keeps from hunger. */
    static final int FED_MINUTES = 300;
    /** The hen's product. */
    static final int EGG = 210;
    /** Kitchen recipes: id, dish, farm minutes to cook (long enough to open the kitchen again meanwhile), then ingredient id and count pairs. */
    static final int[][] RECIPES = {{1, 220, 180, 201, 1}, {2, 221, 30, 201, 1, 202, 1}};
    static final String[] RECIPE_NAMES = {"", "Bap cai luoc", "Salad"};
    /** Frame images of the star-fruit tree (+ level) and of its fruit. */
    static final int TREE_FRAMES = 3200;
    static final int FRUIT_FRAME = 3299;
    /** Farm minutes the tree takes to grow a level, times its level. */
    static final int TREE_MINUTES = 100;
    /** Prices: ripen the tree's fruit now (coins), grow it a level now (luong, times the level), upgrade a plot (coins or luong, times its level), the barn (coins or luong). */
    static final int SHAKE_PRICE = 20;
    static final int GROW_PRICE = 8;
    static final int[] PLOT_PRICE = {50, 30};
    static final int[] BARN_PRICE = {200, 5};

    /** A hen: when bought, fed, cured, given tonic and last collected, and its sickness (1 flu, cured by 121; 2 diarrhoea, by 120). */
    static final class Animal {
        final long born;
        long fed;
        long sickAt;
        int sickness;
        long collected;
        int tonic;

        Animal(long born, int index) {
            this.born = born;
            fed = born - (FED_MINUTES - 60) * FARM_MINUTE_MS;
            collected = born;
            sickness = 1 + index % 2;
            sickAt = born + 150 * FARM_MINUTE_MS;
        }

        boolean grown() {
            return now() - born >= 120 * FARM_MINUTE_MS;
        }

        /** Hungry FED_MINUTES after it was fed (a new hen an hour after it came). */
        boolean hungry() {
            return now() - fed >= FED_MINUTES * FARM_MINUTE_MS;
        }

        boolean sick() {
            return now() >= sickAt;
        }

        /** An egg is ready an hour after the hen grew up or was last collected, while it is fed and well. */
        boolean egg() {
            long from = Math.max(collected, born + 120 * FARM_MINUTE_MS);
            return grown() && !hungry() && !sick() && now() - from >= 60 * FARM_MINUTE_MS;
        }

        int health() {
            return Math.max(10, Math.min(100, 100 - (sick() ? 50 : 0) - (hungry() ? 20 : 0) + tonic));
        }
    }

    /** The item (ITEMS row) with this id, or null. */
    static int[] item(int id) {
        for (int[] item : ITEMS) {
            if (item[0] == id) {
                return item;
            }
        }
        return null;
    }

    /** The product (PRODUCTS row) with this id, or null. */
    static Object[] product(int id) {
        for (Object[] product : PRODUCTS) {
            if ((Integer) product[0] == id) {
                return product;
            }
        }
        return null;
    }

    /** The crop with this id, or null. */
    static int[] crop(int id) {
        for (int[] crop : CROPS) {
            if (crop[0] == id) {
                return crop;
            }
        }
        return null;
    }

    /**
     * A player's farm: the plots (crop id or -1, when sown, when each gets dry, weeds and pests on the
     * farm clock, fertility, level, harvests), seeds, items (care, medicine, feed), stored products,
     * the animals (null where one was sold, so the others keep their index), the barn, the star-fruit
     * tree, the kitchen, coins, experience and the upgrade offered (90/94).
     */
    static final class Farm {
        final int[] crops = new int[PLOTS];
        final long[] sown = new long[PLOTS];
        final long[] dryAt = new long[PLOTS];
        final long[] weedAt = new long[PLOTS];
        final long[] pestAt = new long[PLOTS];
        final int[] fertility = new int[PLOTS];
        final int[] level = new int[PLOTS];
        final int[] harvests = new int[PLOTS];
        final java.util.Map<Integer, Integer> seeds = new java.util.TreeMap<>();
        final java.util.Map<Integer, Integer> items = new java.util.TreeMap<>();
        final java.util.Map<Integer, Integer> stored = new java.util.TreeMap<>();
        final List<Animal> animals = new ArrayList<>();
        final long since = now();
        int coins = 500;
        int exp;
        int barn = 1;
        int treeLevel = 1;
        long treePicked = since - 200 * FARM_MINUTE_MS;
        long treeGrown = since;
        int cooking;
        long cookedAt;
        int offeredPlot = -1;
        boolean barnOffered;

        Farm() {
            java.util.Arrays.fill(crops, -1);
            java.util.Arrays.fill(level, 1);
            seeds.put(1, 5);
            seeds.put(2, 3);
            for (int[] item : ITEMS) {
                if (item[4] > 0) {
                    items.put(item[0], item[4]);
                }
            }
            animals.add(new Animal(since, 0));
        }

        /** The animals the barn holds at its level. */
        int capacity() {
            return barn * 2;
        }

        /** Ripe star fruits: one every 100 farm minutes since the last picking (two on a new farm), at most 5. */
        int fruits() {
            return Math.min(5, minutes(treePicked) / 100);
        }

        /** Farm minutes since the time (capped to a short). */
        int minutes(long time) {
            return (int) Math.min(Short.MAX_VALUE, (now() - time) / FARM_MINUTE_MS);
        }
    }

    /** A crop frame as a PNG: a plant growing with the stage (5 ripe and 7 the icon, in the crop's colour; 6 withered). */
    static byte[] cropImage(int colour, int stage, int scale) throws IOException {
        int w = 16 * scale;
        int h = (6 + (stage == 7 ? 3 : Math.min(stage, 5) * 3)) * scale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        int leaf = stage == 6 ? 0xff8c6e3c : stage >= 5 ? 0xff000000 | colour : 0xff5ac85a;
        for (int y = 0; y < h; y++) {
            for (int x = x0(y, h, w); x < w - x0(y, h, w); x++) {
                img.setRGB(x, y, leaf);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** The left edge of a leaf shape: narrow at the top, wide at the bottom. */
    private static int x0(int y, int h, int w) {
        return w / 2 - (w / 2) * (y + 1) / h;
    }

    /** The hen as a PNG: two frames of 16 x 14 (times scale) one above the other. */
    static byte[] animalImage(int scale) throws IOException {
        int w = 16 * scale;
        int h = 14 * scale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, 2 * h,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int f = 0; f < 2; f++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int dx = x - w / 2;
                    int dy = y - h / 2 - f * scale;
                    if (dx * dx * h * h + dy * dy * w * w <= w * w * h * h / 4) {
                        img.setRGB(x, f * h + y, y < 3 * scale && Math.abs(dx) < 2 * scale ? 0xffdc3c3c : 0xfff5f0e6);
                    }
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** Sheet id of the avatar parts. */
    static final int CATALOGUE_SHEET = 1;
    /** The lucky wheel's dial (category 100: using it from the bag opens the wheel, [-85]). */
    static final int DIAL = 60;
    /**
     * The fishing rod (category 70, the layer TailChain hangs the line from), lent at a fishing place's
     * seat. The line hangs from the rod's top (its y offset times the scale, plus 5 at scale 2: 53 above
     * the feet) and rests, and takes a bite, only once its end got 5 below the feet: the shortest line
     * (7 links of 10) reaches that from 53, not from a top at 30 (65).
     */
    static final int ROD = 70;
    /** Avatar parts: item code, category, colour, x in the sheet, width, height, y offset from the feet, gender (0 any). */
    static final int[][] CATALOGUE = {
        {10, 10, 0x3c8c46, 0, 20, 24, -24, 1}, {11, 10, 0x2d4bb4, 20, 20, 24, -24, 1},
        {20, 20, 0xf0c8a0, 40, 16, 14, -38, 1}, {21, 20, 0xe6b48c, 56, 16, 14, -38, 1},
        {50, 50, 0x50321e, 72, 18, 6, -42, 1}, {51, 50, 0xfad23c, 90, 18, 6, -42, 1},
        {DIAL, 100, 0xdc3c3c, 108, 12, 12, -60, 0},
        {ROD, 70, 0x8c5a28, 120, 4, 24, -24, 0},
        // the two parts BattleMenu.onEnter gives every new avatar (categories 30 and 40, which the
        // creator's lists do not offer): legs and eyes; and 606, which Actor2.paint lays over the
        // eyes (category 40) for a blink
        {0, 30, 0x3c3c64, 124, 14, 4, -4, 0}, {4, 40, 0x1e1e1e, 138, 8, 3, -33, 0}, {606, 40, 0xc89670, 146, 8, 3, -33, 0},
        // the creator's parts of gender 2 ("Nu"; those above are gender 1, "Nam")
        {12, 10, 0xc83c8c, 154, 20, 24, -24, 2}, {13, 10, 0x8c3cc8, 174, 20, 24, -24, 2},
        {22, 20, 0xf5d2b4, 194, 16, 14, -38, 2}, {23, 20, 0xd2a078, 210, 16, 14, -38, 2},
        {52, 50, 0xb4643c, 226, 18, 6, -42, 2}, {53, 50, 0x783c78, 244, 18, 6, -42, 2},
    };

    /** A player's house, kept by account name: its area on the houses road, floor plan and furniture. */
    static final class House {
        int area = 1;
        short[] tiles;
        List<int[]> furniture = new CopyOnWriteArrayList<>();   // sprite, column, row, alpha
        List<Short> storage = new CopyOnWriteArrayList<>();     // item codes kept in the house
        String password;                                        // null: anyone may come in
    }

    private final java.util.Map<String, House> houses = new java.util.concurrent.ConcurrentHashMap<>();
    /** Friends per account name, and the friend requests waiting for an answer (by the asked account). */
    private final java.util.Map<String, java.util.Set<String>> friendships = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, java.util.Set<String>> requests = new java.util.concurrent.ConcurrentHashMap<>();

    java.util.Set<String> friendsOf(String account) {
        return friendships.computeIfAbsent(account, k -> java.util.Collections.synchronizedSet(new java.util.TreeSet<>()));
    }

    /**
     * The house of an account, made on first use: HOUSE_COLUMNS x 8 cells, two rows of wall (tile
     * HOUSE_FLOOR_TILES) at the top, a floor checker (tiles 0, 1) below, and in the bottom row's
     * cells 1 and 2 the exit (HOUSE_EXIT, the sheet's last: the client turns it into floor with the
     * exit command 21).
     */
    House house(String account) {
        return houses.computeIfAbsent(account == null ? "" : account, k -> {
            House h = new House();
            int rows = 8;
            h.tiles = new short[HOUSE_COLUMNS * rows];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < HOUSE_COLUMNS; c++) {
                    boolean exit = r == rows - 1 && (c == 1 || c == 2);
                    h.tiles[r * HOUSE_COLUMNS + c] = (short) (r < 2 ? HOUSE_FLOOR_TILES : exit ? HOUSE_EXIT : (r + c) % 2);
                }
            }
            return h;
        });
    }

    /** House tiles: sheet version, codes below HOUSE_FLOOR_TILES are floor, columns of a house. */
    static final int HOUSE_TILES_VERSION = 2;
    static final int HOUSE_FLOOR_TILES = 3;
    static final int HOUSE_COLUMNS = 12;
    /** Map number of the house of player id n on the stand-in (for moves and chat inside): HOUSE_MAP + n. */
    static final int HOUSE_MAP = 100000;
    /** House tile colours: floor, floor, carpet, wall, green wall, exit (the sheet's last). */
    static final int[] HOUSE_TILE_COLOURS = {0xffd2b48c, 0xffc8a47a, 0xff3c64b4, 0xff8c5a3c, 0xff3c8c50, 0xff505050};
    static final int HOUSE_EXIT = 5;
    /** The floors and walls offered for painting (-43), by tile code: name, price in xu (-1: not offered). */
    static final String[] HOUSE_TILE_NAMES = {"San go", "San go sam", "Tham xanh", "Tuong nau", "Tuong xanh", ""};
    static final int[] HOUSE_TILE_PRICES = {0, 0, 20, 0, 30, -1};

    /**
     * Furniture sold by the stand-in: {type, frame image id, price in xu, width, height (unscaled),
     * x, y offset from its cell, layer (1 floor, 2 wall), colour}, its tag (group:name) and its
     * footprint (cells x, y from its own cell).
     */
    static final Object[][] FURNITURE = {
        {new int[] {300, 4300, 100, 44, 26, 2, -4, 1, 0xff7a4a24}, "Ban ghe:Ban tron", new int[][] {{0, 0}, {1, 0}}},
        {new int[] {301, 4301, 40, 18, 28, 3, -8, 1, 0xffc83c3c}, "Ban ghe:Ghe do", new int[][] {{0, 0}}},
        {new int[] {302, 4302, 60, 20, 16, 2, -22, 2, 0xffe6c83c}, "Tranh:Buc tranh", new int[][] {{0, 0}}},
    };

    /** The furniture of this type, or null. */
    static Object[] furniture(int type) {
        for (Object[] piece : FURNITURE) {
            if (((int[]) piece[0])[0] == type) {
                return piece;
            }
        }
        return null;
    }

    /** A piece of furniture as a PNG: a solid rectangle in its colour, scale times its size. */
    static byte[] furnitureImage(int colour, int w, int h, int scale) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w * scale, h * scale,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h * scale; y++) {
            for (int x = 0; x < w * scale; x++) {
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** The furniture's sprite descriptions (-97, ItemRegistry.parseSprites): type, frame, prices, offsets, tag, delay, layer, footprint. */
    static void writeFurniture(DataOutputStream d) throws IOException {
        d.writeShort(FURNITURE.length);
        for (Object[] piece : FURNITURE) {
            int[] f = (int[]) piece[0];
            d.writeShort(f[0]);
            d.writeShort(f[1]);
            d.writeShort(f[2]);               // price in xu
            d.writeShort(0);                  // price in luong: none
            d.writeShort(f[5]);
            d.writeShort(f[6]);
            d.writeUTF((String) piece[1]);
            d.writeInt(0);
            d.writeByte(f[7]);
            int[][] cells = (int[][]) piece[2];
            d.writeByte(cells.length);
            for (int[] cell : cells) {
                d.writeByte(cell[0]);
                d.writeByte(cell[1]);
            }
        }
    }

    /** The house tile sheet as a PNG: one column of 24 x 24 tiles (times scale). */
    static byte[] houseTileImage(int scale) throws IOException {
        int side = 24 * scale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(side,
                HOUSE_TILE_COLOURS.length * side, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < side; x++) {
                boolean edge = x == 0 || y % side == 0;
                img.setRGB(x, y, edge ? 0xff645032 : HOUSE_TILE_COLOURS[y / side]);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** Card hall size: rooms (types 0, 1, 2 for four rooms each, one of each game), tables a room, seats a table. */
    static final int HALL_ROOMS = 12;
    static final int HALL_TABLES = 8;
    static final int HALL_SEATS = 4;
    /** Each room type's bet. */
    static final int[] HALL_BETS = {100, 1000, 10000};

    /** A card table: its room and number, and who sits in which seat (null = empty). */
    static final class HallTable {
        final int room;
        final int number;
        final Session[] seats = new Session[HALL_SEATS];
        /** Each seat's ready flag (16), the bet (-57), whether a game runs (from 20 to its end). */
        final boolean[] ready = new boolean[HALL_SEATS];
        int bet;
        boolean playing;
        /** The running game's own state, set by its start method (see startGame). */
        Object game;

        HallTable(int room, int number) {
            this.room = room;
            this.number = number;
            bet = HALL_BETS[roomType(room)];
        }

        int seated() {
            int n = 0;
            for (Session s : seats) {
                if (s != null) {
                    n++;
                }
            }
            return n;
        }

        /** The seats players may take: Diamond's two (the client's BattleScreen.slot), else all. */
        int seatCount() {
            return roomGame(room) == GAME_DIAMOND ? 2 : HALL_SEATS;
        }

        /** The owner: the first one seated (-1 for an empty table). */
        int owner() {
            for (Session s : seats) {
                if (s != null) {
                    return s.id;
                }
            }
            return -1;
        }

        int bet() {
            return bet;
        }

        /** The seat of a player id, -1 when not seated here. */
        int seatOf(int playerId) {
            for (int i = 0; i < HALL_SEATS; i++) {
                if (seats[i] != null && seats[i].id == playerId) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** Seconds a Tien Len turn lasts (the client's clock; it sends 49 when a turn runs out). */
    static final int TIEN_LEN_SECONDS = 20;

    /**
     * A Tien Len round: each seat's hand (sorted; null for a seat not in the round), the seats in
     * the order they went out, whose turn it is and the trick on the table (its cards, who played
     * them, who passed). The client's rules (TrickScreen.onEnter2, CardUtil.classify) decide a play.
     */
    static final class TienLen {
        @SuppressWarnings("unchecked")
        final List<Integer>[] hands = new List[HALL_SEATS];
        final List<Integer> out = new ArrayList<>();
        final boolean[] passed = new boolean[HALL_SEATS];
        int turn;
        int[] last = new int[0];
        int lastSeat = -1;
        int lastPasser = -1;
        boolean newTrick;
        /** The bets lost by players who left the round, won by its first. */
        int forfeit;
        /** The first play of the round must hold card 0 when its leader holds it. */
        boolean first = true;

        TienLen(HallTable t, Random deals) {
            List<Integer> deck = new ArrayList<>();
            for (int c = 0; c < 52; c++) {
                deck.add(c);
            }
            java.util.Collections.shuffle(deck, deals);
            int lowest = 52;
            for (int i = 0, dealt = 0; i < HALL_SEATS; i++) {
                if (t.seats[i] != null) {
                    hands[i] = new ArrayList<>(deck.subList(dealt, dealt + 13));
                    java.util.Collections.sort(hands[i]);
                    dealt += 13;
                    if (hands[i].get(0) < lowest) {
                        lowest = hands[i].get(0);
                        turn = i;
                    }
                }
            }
        }

        /** Still holding cards. */
        boolean in(int seat) {
            return hands[seat] != null && !hands[seat].isEmpty();
        }

        int playing() {
            int n = 0;
            for (int i = 0; i < HALL_SEATS; i++) {
                if (in(i)) {
                    n++;
                }
            }
            return n;
        }

        /** Why a play (sorted cards) is refused, or null. */
        String refusal(int seat, int[] cards) {
            if (seat != turn) {
                return "Not your turn.";
            }
            for (int c : cards) {
                if (!hands[seat].contains(c)) {
                    return "You don't hold these cards.";
                }
            }
            int type = classify(cards);
            if (type < 0) {
                return "These cards make no combination.";
            }
            if (first && hands[seat].contains(0) && cards[0] != 0) {
                return "The first play must hold card 0.";
            }
            if (last.length > 0 && !beats(cards, type, last, classify(last))) {
                return "The cards don't beat the table's.";
            }
            return null;
        }

        /** The client's CardUtil.classify: 0 single, 1 straight, 2 pair, 3 triple, 4 three / 5 four consecutive pairs, 6 four of a kind, -1 none. */
        static int classify(int[] c) {
            int n = c.length;
            if (n == 1) {
                return 0;
            }
            if (n == 2 && c[0] / 4 == c[1] / 4) {
                return 2;
            }
            if (n == 3 && c[0] / 4 == c[2] / 4) {
                return 3;
            }
            if (n == 4 && c[0] / 4 == c[3] / 4) {
                return 6;
            }
            if (n == 6 || n == 8) {
                boolean pairs = true;
                for (int i = 1; i < n; i++) {
                    if (c[i] / 4 != c[i - 1] / 4 + (i % 2 == 0 ? 1 : 0)) {
                        pairs = false;
                    }
                }
                if (pairs) {
                    return n == 6 ? 4 : 5;
                }
            }
            if (n < 3 || c[n - 1] / 4 == 12) {
                return -1;
            }
            for (int i = 1; i < n; i++) {
                if (c[i] / 4 != c[i - 1] / 4 + 1) {
                    return -1;
                }
            }
            return 1;
        }

        /**
         * TrickScreen.onEnter2's rule: the same kind and size with a higher top card; a single 2 falls
         * to 4, 5 or 6; a pair of 2s to 5 or 6; three pairs to 5 or 6; four of a kind to 5.
         */
        static boolean beats(int[] c, int type, int[] t, int tType) {
            if (type == tType && c.length == t.length && c[c.length - 1] > t[t.length - 1]) {
                return true;
            }
            switch (tType) {
                case 0:
                    return t[0] / 4 == 12 && type >= 4;
                case 2:
                    return t[0] / 4 == 12 && (type == 5 || type == 6);
                case 4:
                    return type == 5 || type == 6;
                case 6:
                    return type == 5;
                default:
                    return false;
            }
        }

        void play(int seat, int[] cards) {
            for (int c : cards) {
                hands[seat].remove((Integer) c);
            }
            if (hands[seat].isEmpty()) {
                out.add(seat);
            }
            first = false;
            last = cards;
            lastSeat = seat;
        }

        /**
         * The next turn after a play of seat: the next seat in order still in the round and not
         * passed; when none, the trick is over (newTrick) and its winner (or, out, the next one) leads.
         */
        int nextAfterPlay(int seat) {
            newTrick = false;
            for (int k = 1; k < HALL_SEATS; k++) {
                int i = (seat + k) % HALL_SEATS;
                if (in(i) && !passed[i] && i != lastSeat) {
                    return turn = i;
                }
            }
            return newTrick(seat);
        }

        /** A pass of seat: the next one not passed, or (back at the trick's winner) a new trick. */
        int pass(int seat) {
            newTrick = false;
            lastPasser = seat;
            if (last.length == 0) {
                // passing a free lead hands the lead on
                for (int k = 1; k <= HALL_SEATS; k++) {
                    int i = (seat + k) % HALL_SEATS;
                    if (in(i)) {
                        return turn = i;
                    }
                }
            }
            passed[seat] = true;
            for (int k = 1; k <= HALL_SEATS; k++) {
                int i = (seat + k) % HALL_SEATS;
                if (i == lastSeat) {
                    return newTrick(lastSeat);
                }
                if (in(i) && !passed[i]) {
                    return turn = i;
                }
            }
            return newTrick(lastSeat);
        }

        /** The trick is over: the table clears and the winner leads (or the next one in the round). */
        int newTrick(int winner) {
            newTrick = true;
            java.util.Arrays.fill(passed, false);
            last = new int[0];
            lastSeat = -1;
            for (int k = 0; k < HALL_SEATS; k++) {
                int i = (winner + k) % HALL_SEATS;
                if (in(i)) {
                    return turn = i;
                }
            }
            return turn = winner;
        }

        /** The seats by place: the order they went out, then the rest by fewest cards left. */
        int[] places() {
            List<Integer> order = new ArrayList<>(out);
            List<Integer> rest = new ArrayList<>();
            for (int i = 0; i < HALL_SEATS; i++) {
                if (in(i)) {
                    rest.add(i);
                }
            }
            rest.sort((a, b) -> hands[a].size() - hands[b].size());
            order.addAll(rest);
            int[] places = new int[order.size()];
            for (int i = 0; i < places.length; i++) {
                places[i] = order.get(i);
            }
            return places;
        }
    }

    static int roomType(int room) {
        return (room - 1) / 4;
    }

    /** The games, in the order of the hall's icons (the client's GameState.selectedSlot). */
    static final int GAME_TIEN_LEN = 0;
    static final int GAME_PHOM = 1;
    static final int GAME_DIAMOND = 2;
    static final int GAME_RACE = 3;

    /**
     * The game a room's tables play. The client names no game in its hall requests (its icon only
     * picks its own screen), so each bet type has one room of each game: rooms 1, 5, 9 Tien Len,
     * 2, 6, 10 Phom, 3, 7, 11 Diamond, 4, 8, 12 the race.
     */
    static int roomGame(int room) {
        return (room - 1) % 4;
    }

    static HallTable[][] newHall() {
        HallTable[][] rooms = new HallTable[HALL_ROOMS + 1][];
        for (int r = 1; r <= HALL_ROOMS; r++) {
            rooms[r] = new HallTable[HALL_TABLES];
            for (int t = 0; t < HALL_TABLES; t++) {
                rooms[r][t] = new HallTable(r, t + 1);
            }
        }
        return rooms;
    }

    /** Money moved into the card hall per account (-26), the store's recharge packs (product, xu, price in d),
     *  the purchase tokens already credited (-76), and the fish the quest asks for. */
    private final java.util.Map<String, Integer> hallPurses = new java.util.concurrent.ConcurrentHashMap<>();
    static final Object[][] PACKS = {{"xu_10000", 10000, 22000}, {"xu_50000", 50000, 100000}};
    private final java.util.Set<String> purchaseTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
    static final int QUEST_FISH = 3;

    static Object[] pack(String product) {
        for (Object[] pack : PACKS) {
            if (pack[0].equals(product)) {
                return pack;
            }
        }
        return null;
    }

    /** The world map place kind that opens the card hall (-96) instead of a map. */
    static final int HALL_PLACE = 30;

    /**
     * World map places: level, name, column, row. The tutorial's tour (TutorialScreen.levelIds) selects
     * places 3, 7, 4, 1 and 5 in turn, and goes on in their levels 9, 25, 13 and 23 (BounceEffect).
     */
    static final Object[][] WORLD_PLACES = {{0, "City", 6, 6}, {23, "Airport", 22, 5}, {HALL_PLACE, "Card hall", 8, 12},
        {9, "Entertainment", 12, 6}, {13, "Ecological zone", 13, 12}, {1, "Park", 18, 5}, {21, "Houses", 2, 10},
        {FARM_AREA, "Farm", 17, 12}};

    /** The city's shops by the index -49 asks for (map code 72 + index): title, {item code, price}. */
    static final Object[][] SHOPS = {
        {"Clothes shop", new int[][] {{10, 120}, {11, 150}, {20, 80}, {21, 90}}},
        {"Hair salon", new int[][] {{DIAL, 30}, {50, 60}, {51, 70}}},
    };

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

    /**
     * A part's clip in a pose (0 standing, 1 sitting, 2 kneeling, 3 lying): w, h, x and y offsets from
     * the feet. Sitting and kneeling lower the part by 14 and 7 (a part reaching the feet is cut
     * shorter); lying turns the standing height into a wide low row, head to the left.
     */
    static int[] poseClip(int[] part, int pose) {
        int w = part[4], h = part[5], y = part[6];
        if (pose == 3) {
            int low = Math.min(Math.min(w, h), 10);
            return new int[] {Math.min(w, h), low, y + 21, -low};
        }
        y += pose == 1 ? 14 : pose == 2 ? 7 : 0;
        int cut = Math.max(1, Math.min(h, -y)); // the legs (4 high) keep a row above the feet
        return new int[] {w, cut, -w / 2, Math.min(y, -cut)};
    }

    /** The sheet as a PNG: each part a solid rectangle in its colour, scale times the unscaled size. */
    static byte[] sheetImage(int scale) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage((FISH_SHEET_X + FISH.length * FISH_WIDTH) * scale,
                24 * scale, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int[] part : CATALOGUE) {
            for (int y = 0; y < part[5] * scale; y++) {
                for (int x = 0; x < part[4] * scale; x++) {
                    img.setRGB(part[3] * scale + x, y, 0xff000000 | part[2]);
                }
            }
        }
        java.awt.Graphics2D g = img.createGraphics();
        for (int i = 0; i < FISH.length; i++) {
            g.setColor(new java.awt.Color(FISH_COLOURS[i]));
            g.fillOval((FISH_SHEET_X + i * FISH_WIDTH) * scale, 0, (FISH_WIDTH - 2) * scale, FISH_HEIGHT * scale);
        }
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- the games at a started table (Phom, Diamond) and the race ----

    /** A table packet to fill: b hall, b board, then the game's fields. */
    static Out tableOut(HallTable t, int type) throws IOException {
        Out o = new Out(type);
        o.data.writeByte(t.room);
        o.data.writeByte(t.number);
        return o;
    }

    /** To everyone seated at the table. */
    static void toSeats(HallTable t, Out o) throws IOException {
        for (Session s : t.seats) {
            if (s != null) {
                s.send(o);
            }
        }
    }

    /** A game's money result: the player's money changes by delta (-33 i delta, b 1 money). */
    void pay(Session s, int delta) throws IOException {
        s.money += delta;
        wallets.put(s.name, s.money);
        Out o = new Out(-33);
        o.data.writeInt(delta);
        o.data.writeByte(1);
        s.send(o);
    }

    /** A shuffled deck: cards 0..51, rank card / 4, suit card % 4. */
    List<Integer> shuffledDeck() {
        List<Integer> deck = new ArrayList<>();
        for (int c = 0; c < 52; c++) {
            deck.add(c);
        }
        java.util.Collections.shuffle(deck, deals);
        return deck;
    }

    /**
     * A Phom meld as BattleScreen2 checks it: three or more cards, either one rank in different
     * suits (isSuitRun) or one suit in consecutive ranks (isSequence).
     */
    static boolean isMeld(List<Integer> cards) {
        if (cards.size() < 3) {
            return false;
        }
        List<Integer> sorted = new ArrayList<>(cards);
        java.util.Collections.sort(sorted);
        boolean set = true;
        boolean run = true;
        for (int i = 1; i < sorted.size(); i++) {
            int a = sorted.get(i - 1);
            int b = sorted.get(i);
            set &= a / 4 == b / 4 && a != b;
            run &= b / 4 - a / 4 == 1 && a % 4 == b % 4;
        }
        return set || run;
    }

    /**
     * Phom at a started table (GameDataHandler, BattleScreen2). Each player gets 9 cards of a
     * shuffled deck and the starter a tenth (63), so he discards first; turns go in seat order. On
     * his turn a player draws (63) or takes the last discard into a meld with cards of his hand
     * (64), and discards (11); when three of his discards lie on the table he lays his melds down
     * (62) before the fourth. The round ends when every player's fourth discard lies on the table
     * (a taken discard is played again), when the deck is out, or at once when a whole hand lies in
     * melds (u, 69). A score is the ranks (ace 1) of the cards left in hand, -2 (burnt) for a
     * player without a meld; the lowest score wins the table's bet from each other player (51).
     */
    final class Phom {
        final HallTable t;
        final List<Integer> deck = shuffledDeck();
        final List<List<Integer>> hands = new ArrayList<>();
        final List<List<Integer>> rows = new ArrayList<>();
        final List<List<Integer>> taken = new ArrayList<>();
        final List<List<Integer>> laid = new ArrayList<>();
        final Session[] players;
        int turn;
        boolean drew = true;
        int discard = -1;
        int discardSeat = -1;

        Phom(HallTable t, Session starter) throws IOException {
            this.t = t;
            players = t.seats.clone();
            for (int i = 0; i < HALL_SEATS; i++) {
                hands.add(new ArrayList<>());
                rows.add(new ArrayList<>());
                taken.add(new ArrayList<>());
                laid.add(new ArrayList<>());
            }
            turn = t.seatOf(starter.id);
            for (int i = 0; i < HALL_SEATS; i++) {
                if (players[i] == null) {
                    continue;
                }
                Out o = tableOut(t, 20);
                o.data.writeByte(PHOM_SECONDS);
                for (int c = 0; c < 9; c++) {
                    int card = deck.remove(0);
                    hands.get(i).add(card);
                    o.data.writeByte(card);
                }
                o.data.writeInt(starter.id);
                o.data.writeInt(-1);
                players[i].send(o);
            }
            draw();
        }

        /**
         * A player left the started table: alone, the one still seated wins (70 i his id); else a
         * turn of the one who left goes on to the next (49).
         */
        void left(int seat) throws IOException {
            players[seat] = null;
            int still = -1;
            int count = 0;
            for (int i = 0; i < HALL_SEATS; i++) {
                if (players[i] != null) {
                    still = i;
                    count++;
                }
            }
            if (count < 2) {
                Out o = tableOut(t, 70);
                o.data.writeInt(players[still].id);
                players[still].send(o);
                t.playing = false;
                t.game = null;
                return;
            }
            if (turn == seat) {
                do {
                    turn = (turn + 1) % HALL_SEATS;
                } while (players[turn] == null);
                drew = false;
                Out o = tableOut(t, 49);
                o.data.writeInt(players[turn].id);
                o.data.writeInt(discardSeat < 0 || players[discardSeat] == null ? -1 : players[discardSeat].id);
                toSeats(t, o);
            }
        }

        /** 63 b card to the player whose turn it is: his card from the deck. */
        void draw() throws IOException {
            int card = deck.remove(0);
            hands.get(turn).add(card);
            drew = true;
            Out o = tableOut(t, 63);
            o.data.writeByte(card);
            players[turn].send(o);
        }

        /** A request of player s at the started table; false when it is none of Phom's. */
        boolean play(Session s, byte type, DataInputStream p) throws IOException {
            int seat = t.seatOf(s.id);
            if (seat < 0 || players[seat] != s) {
                return false;
            }
            switch (type) {
                case 63:
                    if (seat != turn || drew || deck.isEmpty()) {
                        log("Phom: draw refused (not " + s.name + "'s turn to draw)");
                        return true;
                    }
                    draw();
                    return true;
                case 64:
                    eat(seat, p);
                    return true;
                case 11:
                    discard(seat, p.readInt());
                    return true;
                case 62:
                    layDown(seat);
                    return true;
                case 65:
                    addToMeld(seat, p);
                    return true;
                default:
                    return false;
            }
        }

        /** 64 b n, cards (-1 none), b tail: the hand's cards that meld with the last discard. */
        void eat(int seat, DataInputStream p) throws IOException {
            List<Integer> cards = new ArrayList<>();
            int n = p.readByte();
            for (int i = 0; i < n; i++) {
                int c = p.readByte();
                if (c != -1) {
                    cards.add(c);
                }
            }
            List<Integer> meld = new ArrayList<>(cards);
            meld.add(discard);
            Out o = tableOut(t, 64);
            o.data.writeInt(players[seat].id);
            if (seat != turn || drew || discard < 0 || !hands.get(seat).containsAll(cards)
                    || !java.util.Collections.disjoint(cards, taken.get(seat)) || !isMeld(meld)) {
                o.data.writeBoolean(false);
                o.data.writeByte(0);
                players[seat].send(o);
                return;
            }
            rows.get(discardSeat).remove((Integer) discard);
            hands.get(seat).add(discard);
            taken.get(seat).add(discard);
            drew = true;
            o.data.writeBoolean(true);
            o.data.writeByte(cards.size());
            o.data.writeByte(Math.max(0, rows.get(discardSeat).size() - 1));
            toSeats(t, o);
            discard = -1;
        }

        /**
         * 11 i card: 21 (i next, i player, b card, b its place in his row) and 49 to the table; a card
         * he may not discard: 21 with card -1 to him.
         */
        void discard(int seat, int card) throws IOException {
            if (seat != turn) {
                // a second discard the client's turn timer sends before the first one's 21 is back
                log("Phom: discard refused (not " + players[seat].name + "'s turn)");
                return;
            }
            if (!drew || !hands.get(seat).contains(card) || taken.get(seat).contains(card)) {
                Out o = tableOut(t, 21);
                o.data.writeInt(players[seat].id);
                o.data.writeInt(players[seat].id);
                o.data.writeByte(-1);
                players[seat].send(o);
                return;
            }
            hands.get(seat).remove((Integer) card);
            int place = rows.get(seat).size();
            rows.get(seat).add(card);
            discard = card;
            discardSeat = seat;
            int next = seat;
            do {
                next = (next + 1) % HALL_SEATS;
            } while (players[next] == null);
            turn = next;
            drew = false;
            Out o = tableOut(t, 21);
            o.data.writeInt(players[next].id);
            o.data.writeInt(players[seat].id);
            o.data.writeByte(card);
            o.data.writeByte(place);
            toSeats(t, o);
            Out turnOut = tableOut(t, 49);
            turnOut.data.writeInt(players[next].id);
            turnOut.data.writeInt(players[seat].id);
            toSeats(t, turnOut);
            boolean over = deck.isEmpty();
            boolean all = true;
            for (int i = 0; i < HALL_SEATS; i++) {
                all &= players[i] == null || rows.get(i).size() >= 4;
            }
            if (over || all) {
                end(-1);
            }
        }

        /**
         * 62 b n, the hand: the melds the stand-in finds in the player's hand (each taken card in
         * its own meld) go down; 65 (i player, true, bool whole hand, 4 i scores, melds split by
         * -1) to the table, 49 keeps his turn for the discard. A whole hand in melds ends the round.
         */
        void layDown(int seat) throws IOException {
            Out o = tableOut(t, 65);
            o.data.writeInt(players[seat].id);
            if (seat != turn || !drew) {
                o.data.writeBoolean(false);
                o.data.writeBoolean(false);
                players[seat].send(o);
                return;
            }
            List<List<Integer>> melds = bestMelds(hands.get(seat), taken.get(seat));
            o.data.writeBoolean(true);
            int melded = 0;
            for (List<Integer> m : melds) {
                melded += m.size();
            }
            boolean whole = melded == hands.get(seat).size() && melded > 0;
            o.data.writeBoolean(whole);
            for (int i = 0; i < HALL_SEATS; i++) {
                o.data.writeInt(players[i] == null ? -1 : score(i));
            }
            int written = 0;
            for (List<Integer> m : melds) {
                for (int c : m) {
                    hands.get(seat).remove((Integer) c);
                    taken.get(seat).remove((Integer) c);
                    laid.get(seat).add(c);
                }
                if (written > 0) {
                    o.data.writeByte(-1);
                }
                for (int c : m) {
                    o.data.writeByte(c);
                }
                written += m.size() + 1;
                laid.get(seat).add(-1);
            }
            toSeats(t, o);
            if (whole) {
                Out u = tableOut(t, 69);
                u.data.writeInt(players[seat].id);
                for (int i = 0; i < HALL_SEATS; i++) {
                    u.data.writeInt(players[i] == null ? -1 : score(i));
                }
                toSeats(t, u);
                end(seat);
                return;
            }
            Out turnOut = tableOut(t, 49);
            turnOut.data.writeInt(players[seat].id);
            turnOut.data.writeInt(discardSeat < 0 ? -1 : players[discardSeat].id);
            toSeats(t, turnOut);
        }

        /** 65 b n, a laid meld's cards with the new one (-1 none): 67 (bool, b card) to the table. */
        void addToMeld(int seat, DataInputStream p) throws IOException {
            List<Integer> cards = new ArrayList<>();
            int n = p.readByte();
            for (int i = 0; i < n; i++) {
                int c = p.readByte();
                if (c != -1) {
                    cards.add(c);
                }
            }
            int card = -1;
            for (int c : cards) {
                if (hands.get(seat).contains(c)) {
                    card = c;
                }
            }
            List<Integer> meld = meldOf(laid.get(seat), cards);
            Out o = tableOut(t, 67);
            if (seat != turn || card < 0 || meld == null || cards.size() != meld.size() + 1 || !isMeld(cards)) {
                o.data.writeBoolean(false);
                players[seat].send(o);
                return;
            }
            hands.get(seat).remove((Integer) card);
            laid.get(seat).add(laid.get(seat).indexOf(meld.get(meld.size() - 1)) + 1, card);
            o.data.writeBoolean(true);
            o.data.writeByte(card);
            toSeats(t, o);
        }

        /** The laid meld (of the row, melds split by -1) whose cards all stand in cards, or null. */
        List<Integer> meldOf(List<Integer> row, List<Integer> cards) {
            List<Integer> meld = new ArrayList<>();
            for (int c : row) {
                if (c != -1) {
                    meld.add(c);
                } else if (!meld.isEmpty() && cards.containsAll(meld)) {
                    return meld;
                } else {
                    meld = new ArrayList<>();
                }
            }
            return null;
        }

        /** The unmelded cards' ranks (ace 1); -2 for a player who laid no meld. */
        int score(int seat) {
            if (laid.get(seat).isEmpty()) {
                return -2;
            }
            int sum = 0;
            for (int c : hands.get(seat)) {
                sum += c / 4 + 1;
            }
            return sum;
        }

        /**
         * 51: 4 i money, 4 i scores, each hand's cards split by -1; the winner (u, or the lowest
         * score not burnt) takes the bet from each other player. The table waits for a new start.
         */
        void end(int winner) throws IOException {
            int[] scores = new int[HALL_SEATS];
            for (int i = 0; i < HALL_SEATS; i++) {
                scores[i] = players[i] == null ? -1 : winner == i ? 0 : score(i);
            }
            for (int i = 0; winner == -1 && i < HALL_SEATS; i++) {
                if (scores[i] >= 0) {
                    winner = i;
                }
            }
            for (int i = 0; i < HALL_SEATS; i++) {
                if (winner >= 0 && scores[i] >= 0 && scores[i] < scores[winner]) {
                    winner = i;
                }
            }
            int[] money = new int[HALL_SEATS];
            for (int i = 0; i < HALL_SEATS; i++) {
                if (players[i] != null && i != winner && winner >= 0) {
                    money[i] = -t.bet();
                    money[winner] += t.bet();
                }
            }
            Out o = tableOut(t, 51);
            for (int m : money) {
                o.data.writeInt(m);
            }
            for (int s : scores) {
                o.data.writeInt(s);
            }
            for (int i = 0; i < HALL_SEATS; i++) {
                if (i > 0) {
                    o.data.writeByte(-1);
                }
                for (int c : hands.get(i)) {
                    o.data.writeByte(c);
                }
            }
            toSeats(t, o);
            for (int i = 0; i < HALL_SEATS; i++) {
                if (players[i] != null && money[i] != 0) {
                    pay(players[i], money[i]);
                }
            }
            t.playing = false;
            t.game = null;
        }
    }

    /**
     * The melds of a hand that leave the fewest points: disjoint melds from the hand, each taken
     * card in one of them and no two in one; none when the taken cards cannot all be placed.
     */
    static List<List<Integer>> bestMelds(List<Integer> hand, List<Integer> taken) {
        List<List<Integer>> candidates = new ArrayList<>();
        int n = hand.size();
        for (int mask = 0; mask < 1 << n; mask++) {
            if (Integer.bitCount(mask) < 3) {
                continue;
            }
            List<Integer> cards = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if ((mask & 1 << i) != 0) {
                    cards.add(hand.get(i));
                }
            }
            int takenIn = 0;
            for (int c : cards) {
                takenIn += taken.contains(c) ? 1 : 0;
            }
            if (takenIn <= 1 && isMeld(cards)) {
                java.util.Collections.sort(cards);
                candidates.add(cards);
            }
        }
        List<List<Integer>> best = new ArrayList<>();
        pickMelds(candidates, 0, new ArrayList<>(), taken, best, new int[] {-1});
        return best;
    }

    static void pickMelds(List<List<Integer>> candidates, int from, List<List<Integer>> chosen, List<Integer> taken,
            List<List<Integer>> best, int[] bestPoints) {
        int points = 0;
        List<Integer> used = new ArrayList<>();
        for (List<Integer> m : chosen) {
            for (int c : m) {
                points += c / 4 + 1;
                used.add(c);
            }
        }
        if (used.containsAll(taken) && points > bestPoints[0]) {
            bestPoints[0] = points;
            best.clear();
            best.addAll(chosen);
        }
        for (int i = from; i < candidates.size(); i++) {
            if (java.util.Collections.disjoint(used, candidates.get(i))) {
                chosen.add(candidates.get(i));
                pickMelds(candidates, i + 1, chosen, taken, best, bestPoints);
                chosen.remove(chosen.size() - 1);
            }
        }
    }

    /** Phom's turn seconds, sent with the deal: a turn not played by then is played by the client's timer. */
    static final int PHOM_SECONDS = 12;

    /**
     * Diamond at a started table (PacketHandler, GameBoard): the first two seated players on an 8 x 8
     * board of DIAMOND_TYPES piece types without a run, the starter first. A tap on a cell (21 b row,
     * b col) is shown to both (21 i player, b row, b col); a tap on its neighbour swaps the two:
     * when the swap lines up three or more of a type in a row or column, the runs clear, the pieces
     * above drop, new ones fill from the top, again while runs form, each cleared piece scores a
     * point, and the board (24 i next turn, 64 b) goes to both with the other player's turn (dealt
     * anew when no swap is left). A swap without a run is refused (49 i the same turn). After
     * DIAMOND_MOVES moves each the higher score wins the table's bet (51 2 x (i id, i money)).
     */
    final class Diamond {
        final HallTable t;
        final Session[] players = new Session[2];
        final int[][] board = new int[8][8];
        final int[] points = new int[2];
        final int[] moves = new int[2];
        int turn;
        int row = -1;
        int col = -1;

        Diamond(HallTable t, Session starter) throws IOException {
            this.t = t;
            int n = 0;
            for (Session s : t.seats) {
                if (s != null && n < 2) {
                    players[n++] = s;
                }
            }
            turn = players[1] == starter ? 1 : 0;
            deal();
            for (Session to : players) {
                Out o = tableOut(t, 20);
                o.data.writeByte(DIAMOND_SECONDS);
                o.data.writeInt(players[turn].id);
                writeBoard(o);
                for (int i = 0; i < 2; i++) {
                    o.data.writeInt(players[i].id);
                    o.data.writeShort(1000);                    // hp: Actor2's own start value
                    o.data.writeShort((i == 0 ? 25 : 375) * to.scale);
                    o.data.writeShort(120 * to.scale);
                    o.data.writeShort(0);
                }
                to.send(o);
            }
        }

        /** A new board without a run: each piece drawn again while it would end a run of three. */
        void deal() {
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    do {
                        board[r][c] = deals.nextInt(DIAMOND_TYPES);
                    } while (c >= 2 && board[r][c - 1] == board[r][c] && board[r][c - 2] == board[r][c]
                            || r >= 2 && board[r - 1][c] == board[r][c] && board[r - 2][c] == board[r][c]);
                }
            }
        }

        void writeBoard(Out o) throws IOException {
            for (int[] line : board) {
                for (int piece : line) {
                    o.data.writeByte(piece);
                }
            }
        }

        /** The cells in runs of three or more of a type, in a row or a column. */
        boolean[][] runs() {
            boolean[][] run = new boolean[8][8];
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    int type = board[r][c];
                    if (c <= 5 && board[r][c + 1] == type && board[r][c + 2] == type) {
                        run[r][c] = run[r][c + 1] = run[r][c + 2] = true;
                    }
                    if (r <= 5 && board[r + 1][c] == type && board[r + 2][c] == type) {
                        run[r][c] = run[r + 1][c] = run[r + 2][c] = true;
                    }
                }
            }
            return run;
        }

        boolean any(boolean[][] run) {
            for (boolean[] line : run) {
                for (boolean cell : line) {
                    if (cell) {
                        return true;
                    }
                }
            }
            return false;
        }

        void swap(int r1, int c1, int r2, int c2) {
            int piece = board[r1][c1];
            board[r1][c1] = board[r2][c2];
            board[r2][c2] = piece;
        }

        /** Whether some swap of neighbours lines up a run. */
        boolean hasMove() {
            for (int r = 0; r < 8; r++) {
                for (int c = 0; c < 8; c++) {
                    for (int[] d : new int[][] {{0, 1}, {1, 0}}) {
                        if (r + d[0] < 8 && c + d[1] < 8) {
                            swap(r, c, r + d[0], c + d[1]);
                            boolean run = any(runs());
                            swap(r, c, r + d[0], c + d[1]);
                            if (run) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /** A request of player s at the started table; false when it is none of Diamond's. */
        boolean play(Session s, byte type, DataInputStream p) throws IOException {
            if (type != 21) {
                return false;
            }
            int r = p.readByte();
            int c = p.readByte();
            if (s != players[turn] || r < 0 || r > 7 || c < 0 || c > 7) {
                log("Diamond: tap refused (not " + s.name + "'s turn)");
                return true;
            }
            if (row < 0 || Math.abs(row - r) + Math.abs(col - c) != 1) {
                row = r;
                col = c;
                Out o = tableOut(t, 21);
                o.data.writeInt(s.id);
                o.data.writeByte(r);
                o.data.writeByte(c);
                toSeats(t, o);
                return true;
            }
            int r0 = row;
            int c0 = col;
            row = -1;
            col = -1;
            swap(r0, c0, r, c);
            boolean[][] run = runs();
            if (!any(run)) {
                swap(r0, c0, r, c);
                return refuse();
            }
            while (any(run)) {
                for (int x = 0; x < 8; x++) {
                    int to = 7;
                    for (int y = 7; y >= 0; y--) {
                        if (run[y][x]) {
                            points[turn]++;
                        } else {
                            board[to--][x] = board[y][x];
                        }
                    }
                    while (to >= 0) {
                        board[to--][x] = deals.nextInt(DIAMOND_TYPES);
                    }
                }
                run = runs();
            }
            if (!hasMove()) {
                deal();
            }
            moves[turn]++;
            turn = 1 - turn;
            Out o = tableOut(t, 24);
            o.data.writeInt(players[turn].id);
            writeBoard(o);
            toSeats(t, o);
            if (moves[0] >= DIAMOND_MOVES && moves[1] >= DIAMOND_MOVES) {
                end(points[0] > points[1] ? 0 : points[1] > points[0] ? 1 : -1);
            }
            return true;
        }

        /** A player left the started table: the one still seated wins. */
        void left() throws IOException {
            end(t.seatOf(players[0].id) >= 0 ? 0 : 1);
        }

        boolean refuse() throws IOException {
            Out o = tableOut(t, 49);
            o.data.writeInt(players[turn].id);
            toSeats(t, o);
            return true;
        }

        /** 51: 2 x (i id, i money): the winner (-1 none) takes the bet from the other. */
        void end(int winner) throws IOException {
            Out o = tableOut(t, 51);
            for (int i = 0; i < 2; i++) {
                int money = winner < 0 ? 0 : i == winner ? t.bet() : -t.bet();
                o.data.writeInt(players[i].id);
                o.data.writeInt(money);
            }
            toSeats(t, o);
            for (int i = 0; winner >= 0 && i < 2; i++) {
                if (t.seatOf(players[i].id) >= 0) {
                    pay(players[i], i == winner ? t.bet() : -t.bet());
                }
            }
            t.playing = false;
            t.game = null;
        }
    }

    static final int DIAMOND_TYPES = 6;
    static final int DIAMOND_SECONDS = 30;
    static final int DIAMOND_MOVES = 2;

    /**
     * The race of six (PlayerDataHandler, Game), one in each race room (roomGame GAME_RACE), on the
     * stand-in's own clock. Picking the room (6) puts the player in its race, without a table (the
     * race's packets name no table): the racers' images (-98) first. Bets, RACE_BET_MS: the racers
     * (1, first form: b 0, 6 x (b slot, b dir, s racer, s kind), s state 0) and the bet menu (8: b 6,
     * 6 x (s racer's icon, U name)) go to everyone in the race; the menu's answer ([8 s icon]) bets the
     * room's bet on that racer (-33, then 5: b slot, i the player's stake on it, and the menu again);
     * too late or too poor: 9 says so. The run: each racer's path (1, second form: b 1, false, 6 x
     * (b slot, s racer, b n, n x (s updates, s pixels an update)), s state 1, s countdown) of
     * RACE_LENGTH pixels in all, after RACE_COUNTDOWN seconds; the path with the fewest updates wins,
     * told RACE_RUN_MS later. The end: 9 names the winner to all; each bettor gets 2 (s racer, U
     * result, s won, b won or lost, b his racer, b the winner) and is paid RACERS times his stake on
     * the winner; 10 is the winner's record; bets again after RACE_END_MS.
     */
    final class Race {
        final int room;
        final List<Session> players = new CopyOnWriteArrayList<>();
        final java.util.Map<Session, int[]> stakes = new java.util.concurrent.ConcurrentHashMap<>();
        final int[] wins = new int[RACERS.length];
        final int[] losses = new int[RACERS.length];
        final short[][] lengths = new short[RACERS.length][];
        final short[][] steps = new short[RACERS.length][];
        int phase;
        int races;

        Race(int room) {
            this.room = room;
            bets();
        }

        synchronized void join(Session s) throws IOException {
            for (int i = 0; i < RACERS.length; i++) {
                s.frameImage(RACERS[i], racerImage(RACER_COLOURS[i], s.scale, 5));
                s.frameImage(RACER_ICONS[i], racerImage(RACER_COLOURS[i], s.scale, 1));
            }
            players.add(s);
            send(s, roster());
            if (phase == 0) {
                send(s, menu());
            }
        }

        synchronized void leave(Session s) {
            players.remove(s);
            stakes.remove(s);
        }

        void send(Session s, Out o) {
            try {
                s.send(o);
            } catch (IOException e) {
                leave(s);
            }
        }

        void toAll(Out o) {
            for (Session s : players) {
                send(s, o);
            }
        }

        Out roster() throws IOException {
            Out o = new Out(1);
            o.data.writeByte(0);
            for (int i = 0; i < RACERS.length; i++) {
                o.data.writeByte(i + 1);
                o.data.writeByte(0);
                o.data.writeShort(RACERS[i]);
                o.data.writeShort(0);
            }
            o.data.writeShort(0);
            return o;
        }

        Out menu() throws IOException {
            Out o = new Out(8);
            o.data.writeByte(RACERS.length);
            for (int i = 0; i < RACERS.length; i++) {
                o.data.writeShort(RACER_ICONS[i]);
                o.data.writeUTF((i + 1) + ". " + RACER_NAMES[i] + "  (" + wins[i] + "-" + losses[i] + ")");
            }
            return o;
        }

        Out notice(String text) throws IOException {
            Out o = new Out(9);
            o.data.writeUTF(text);
            return o;
        }

        /** The bets open: the racers and the menu to all; the run after RACE_BET_MS. */
        synchronized void bets() {
            phase = 0;
            stakes.clear();
            try {
                toAll(roster());
                toAll(menu());
                toAll(notice("Bets open"));
            } catch (IOException e) {
                // written to memory only
            }
            schedule(this::run, RACE_BET_MS);
        }

        /** [8 s icon] from player s: his bet on that icon's racer. */
        synchronized void bet(Session s, short part) throws IOException {
            int racer = -1;
            for (int i = 0; i < RACERS.length; i++) {
                if (RACER_ICONS[i] == part) {
                    racer = i;
                }
            }
            int bet = HALL_BETS[roomType(room)];
            if (phase != 0 || racer < 0) {
                send(s, notice("The bets are closed."));
                return;
            }
            if (s.money < bet) {
                send(s, notice("Not enough money: " + bet + " xu needed."));
                return;
            }
            pay(s, -bet);
            int[] stake = stakes.computeIfAbsent(s, k -> new int[RACERS.length]);
            stake[racer] += bet;
            Out o = new Out(5);
            o.data.writeByte(racer + 1);
            o.data.writeInt(stake[racer]);
            send(s, o);
            send(s, menu());
        }

        /** The run: new paths to all; the end RACE_RUN_MS after the countdown. */
        synchronized void run() {
            phase = 1;
            try {
                Out closeMenu = new Out(8);
                closeMenu.data.writeByte(0);
                toAll(closeMenu);
                Out o = new Out(1);
                o.data.writeByte(1);
                o.data.writeBoolean(false);
                for (int i = 0; i < RACERS.length; i++) {
                    path(i);
                    o.data.writeByte(i + 1);
                    o.data.writeShort(RACERS[i]);
                    o.data.writeByte(lengths[i].length);
                    for (int k = 0; k < lengths[i].length; k++) {
                        o.data.writeShort(lengths[i][k]);
                        o.data.writeShort(steps[i][k]);
                    }
                }
                o.data.writeShort(1);
                o.data.writeShort(RACE_COUNTDOWN);
                toAll(o);
            } catch (IOException e) {
                // written to memory only
            }
            schedule(this::end, RACE_COUNTDOWN * 1000 + RACE_RUN_MS);
        }

        /** A racer's path: RACE_SEGMENTS runs at 2..5 pixels an update and one rest of 0. */
        void path(int racer) {
            int rest = deals.nextInt(RACE_SEGMENTS);
            lengths[racer] = new short[RACE_SEGMENTS + 1];
            steps[racer] = new short[RACE_SEGMENTS + 1];
            int k = 0;
            for (int i = 0; i < RACE_SEGMENTS; i++) {
                if (i == rest) {
                    steps[racer][k] = 0;
                    lengths[racer][k++] = (short) (5 + deals.nextInt(20));
                }
                steps[racer][k] = (short) (2 + deals.nextInt(4));
                lengths[racer][k] = (short) (RACE_LENGTH / RACE_SEGMENTS / steps[racer][k]);
                k++;
            }
        }

        /** The end: the fewest updates win; the bettors are paid, all told. */
        synchronized void end() {
            int winner = 0;
            int best = Integer.MAX_VALUE;
            for (int i = 0; i < RACERS.length; i++) {
                int updates = 0;
                for (short l : lengths[i]) {
                    updates += l;
                }
                if (updates < best) {
                    best = updates;
                    winner = i;
                }
            }
            for (int i = 0; i < RACERS.length; i++) {
                if (i == winner) {
                    wins[i]++;
                } else {
                    losses[i]++;
                }
            }
            races++;
            int paid = 0;
            try {
                toAll(notice(RACER_NAMES[winner] + " wins race " + races + "!"));
                for (Session s : players) {
                    int[] stake = stakes.get(s);
                    if (stake == null) {
                        continue;
                    }
                    int mine = 0;
                    for (int i = 0; i < RACERS.length; i++) {
                        if (stake[i] > stake[mine]) {
                            mine = i;
                        }
                    }
                    int won = stake[winner] * RACERS.length;
                    paid += won;
                    if (won > 0) {
                        pay(s, won);
                    }
                    Out o = new Out(2);
                    o.data.writeShort(RACERS[winner]);
                    o.data.writeUTF(won > 0 ? "You won " + won + " xu on " + RACER_NAMES[winner] + "."
                            : RACER_NAMES[mine] + " lost; " + RACER_NAMES[winner] + " won.");
                    o.data.writeShort(Math.min(won, Short.MAX_VALUE));
                    o.data.writeByte(won > 0 ? 1 : 0);
                    o.data.writeByte(mine + 1);
                    o.data.writeByte(winner + 1);
                    send(s, o);
                }
                Out record = new Out(10);
                record.data.writeByte(winner + 1);
                record.data.writeUTF(RACER_NAMES[winner]);
                record.data.writeByte(1);
                record.data.writeInt(paid);
                record.data.writeInt(races);
                record.data.writeInt(wins[winner]);
                record.data.writeInt(losses[winner]);
                toAll(record);
            } catch (IOException e) {
                // a bettor went away
            }
            schedule(this::bets, RACE_END_MS);
        }

        void schedule(Runnable step, long ms) {
            later(raceClock, new java.util.TimerTask() {
                @Override
                public void run() {
                    step.run();
                }
            }, ms);
        }
    }

    /** The races, by race room, and their clock. */
    private final java.util.Map<Integer, Race> races = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Timer raceClock = new java.util.Timer("stand-in race clock", true);

    /**
     * The race's requests, before the hall's: a race room's pick (6 b room) joins its race; the
     * bet menu's answer (8 s racer) bets; -11 and -96 (out of the rooms, out of the hall) leave it.
     */
    boolean raceRequest(Session s, byte type, byte[] raw) throws IOException {
        Race in = null;
        for (Race r : races.values()) {
            if (r.players.contains(s)) {
                in = r;
            }
        }
        if (type == 6 && raw.length == 1 && raw[0] >= 1 && raw[0] <= HALL_ROOMS && roomGame(raw[0]) == GAME_RACE) {
            s.leaveTable();
            if (in != null) {
                in.leave(s);
            }
            s.hallRoom = raw[0];
            races.computeIfAbsent((int) raw[0], Race::new).join(s);
            return true;
        }
        if (in != null && type == 8 && raw.length == 2) {
            in.bet(s, (short) ((raw[0] & 255) << 8 | raw[1] & 255));
            return true;
        }
        if (in != null && (type == -11 || type == -96)) {
            in.leave(s);
        }
        return false;
    }

    /**
     * The racers' frame ids (-98 images), their bet menu rows' icons (one frame each: the menu draws
     * a row's icon whole), colours and names.
     */
    static final short[] RACERS = {3200, 3201, 3202, 3203, 3204, 3205};
    static final short[] RACER_ICONS = {3210, 3211, 3212, 3213, 3214, 3215};
    static final int[] RACER_COLOURS = {0xff3c8c46, 0xff5a6e96, 0xfff0c8a0, 0xffdc3c3c, 0xff8c5a28, 0xfffad23c};
    static final String[] RACER_NAMES = {"Green", "Blue", "Sand", "Red", "Brown", "Gold"};

    /** A racer's image: five frames (Walker2 cuts the height in five) or its icon's one, each one solid box. */
    static byte[] racerImage(int colour, int scale, int frames) throws IOException {
        int w = 16 * scale;
        int h = 16 * scale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, frames * h,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < frames * h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, y % h >= 2 * scale ? colour : 0);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }
    static final int RACE_BET_MS = 6000;
    static final int RACE_END_MS = 10000;
    static final int RACE_COUNTDOWN = 3;
    /** The run's time after the countdown: the longest path (3 runs of 66 updates at most, a rest of 24, 20 ms each) and a second. */
    static final int RACE_RUN_MS = 5500;
    static final int RACE_LENGTH = 400;
    static final int RACE_SEGMENTS = 3;
    // the city: items lying on the maps (by level: {item id, code, x, y}), the NPCs, the park
    private final java.util.Map<Integer, List<int[]>> mapItems = new java.util.concurrent.ConcurrentHashMap<>();
    private int nextItemId;

    /** The items lying on a map (level), placed from MAP_ITEMS when the map is first asked for. */
    List<int[]> itemsOn(int level) {
        return mapItems.computeIfAbsent(level, k -> {
            List<int[]> lying = java.util.Collections.synchronizedList(new ArrayList<>());
            for (int[] item : MAP_ITEMS) {
                if (item[0] == level) {
                    synchronized (this) {
                        lying.add(new int[] {++nextItemId, item[1], item[2], item[3]});
                    }
                }
            }
            return lying;
        });
    }

    /** Accounts that had the guide's gift. */
    private final java.util.Set<String> gifted = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The park's level (world map place "Park") and its areas' room (players each). */
    static final int PARK_LEVEL = 1;
    static final int[] PARK_AREAS = {3, 3, 3, 3, 0};
    /** The officiant of the park's weddings (CircleMenuScreen asks to start one at id -100). */
    static final int OFFICIANT = -100;
    static final String[] WEDDING_STEPS = {"Welcome to the wedding of %s and %s!", "%s, do you take %s?",
        "%s and %s are married!"};
    /** What the city's guide gives once. */
    static final int GUIDE_GIFT = 51;
    /** NPCs: level, id (above 2000000000 a tap talks to them, -14), name, parts, x, y, lines, choices. */
    static final Object[][] NPCS = {
        {0, 2000000001, "Guide", new short[] {11, 20, 50}, 150, 150, new String[] {"Welcome to the city!"},
            new String[] {"A gift, please", "How much money do I have?"}},
        {PARK_LEVEL, OFFICIANT, "Officiant", new short[] {10, 21, 51}, 150, 100, new String[] {"Weddings here!"},
            new String[0]},
    };

    /** Items placed on maps: level, item code, x, y (map pixels, on the player's row of the city). */
    static final int[][] MAP_ITEMS = {{0, 11, 50, 100}, {0, 21, 100, 140}};

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 19128).start();
        log("listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
