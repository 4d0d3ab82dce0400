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
    /** Accounts' money and bags (the item codes bought, in order), kept across log-ins. */
    private final java.util.Map<String, Integer> wallets = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, List<Short>> bags = new java.util.concurrent.ConcurrentHashMap<>();
    private final Random random = new Random();
    /** The card hall: HALL_ROOMS rooms of HALL_TABLES tables each, by room number (1-based). */
    private final HallTable[][] hall = newHall();
    /** The farms, by account name. */
    private final java.util.Map<String, Farm> farms = new java.util.concurrent.ConcurrentHashMap<>();
    /** Ripening crops: pushes the new world state to whoever looks at the farm. */
    private final java.util.Timer farmClock = new java.util.Timer("stand-in farm clock", true);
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
        farmClock.cancel();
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
                    }
                    Out o = new Out(-35);
                    o.data.writeBoolean(true);
                    send(o);
                    return;
                }
                case 50: {
                    int level = p.readByte();
                    if (level == FARM_LEVEL) {
                        if (!farmTableSent) {
                            farmTable();
                        }
                        x = 7 * 24 + 12;      // the farm's entrance, right of the plots
                        y = 3 * 24 + 12;
                    }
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
                case 61: {
                    // a farm: its data (60) first when asked with data; a client without the farm
                    // table yet enters the farm map on 60 and then asks again without data
                    int owner = p.readInt();
                    boolean withData = p.readBoolean();
                    farmOwner = owner;
                    Farm farm = farmOf(owner);
                    if (withData && farm != null) {
                        farmData(farm);
                        if (!farmTableSent) {
                            return;
                        }
                    }
                    worldState(owner);
                    return;
                }
                case 64:
                    plant(p.readInt(), p.readByte(), p.readShort());
                    return;
                case 63:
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
                o.data.writeUTF("part " + code);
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
            boolean worn = false;
            for (short item : items) {
                worn |= item == code;
            }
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
            d.writeInt(0);                // stats[2]
            d.writeByte(0);               // rank
            for (short item : items) {
                d.writeByte(1);           // item level and name
                d.writeUTF("item " + item);
            }
            d.writeShort(-1);             // pet item: none
            d.writeByte(0);               // notices
            d.writeByte(HELP.length);     // events: the help lines ("Tro giup" lists them)
            for (int i = 0; i < HELP.length; i++) {
                d.writeShort(i + 1);
                d.writeUTF(HELP[i]);
                d.writeShort(0);
            }
            d.writeBoolean(true);         // ready
            for (int i = 0; i < HELP.length; i++) {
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
                if (s.map == map && s.area == area && s.id != 0) {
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
            toOthers(joined);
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
                d.writeShort(0);
                d.writeShort(0);
                d.writeShort(0);
                d.writeByte(1);
                d.writeBoolean(true);         // frames are frame images
                d.writeByte(8);
                for (int stage = 0; stage < 8; stage++) {
                    d.writeShort(CROP_FRAMES + crop[0] * 10 + stage);
                }
            }
            d.writeShort(0);                  // items
            d.writeByte(1);                   // animals: the hen
            d.writeByte(ANIMAL);
            d.writeUTF("Ga");
            d.writeUTF("Ga de trung");
            d.writeByte(4);                   // an animal
            d.writeShort(2);                  // hours to grow
            d.writeShort(2);                  // frames in its image
            d.writeInt(100);
            d.writeInt(0);
            d.writeShort(0);
            d.writeShort(0);
            d.writeShort(0);
            d.writeByte(3);                   // its image at each age
            for (int i = 0; i < 3; i++) {
                d.writeShort(ANIMAL_FRAMES);
            }
            d.writeShort(0);                  // records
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

        void frameImage(int frameId, byte[] png) throws IOException {
            Out o = new Out(-98);
            o.data.writeShort(frameId);
            o.data.writeShort(png.length);
            o.data.write(png);
            send(o);
        }

        /** 60: seeds, no food, coins, farm level, no tools, the stored products. */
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
                d.writeByte(0);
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
         * 61: the plots (crop, farm minutes since sowing, water 100, no pests or weeds), the hen
         * (farm minutes since the farm began, full health), the star-fruit tree at level 1, each
         * plot's level 1.
         */
        void worldState(int owner) throws IOException {
            Farm farm = farmOf(owner);
            Out o = new Out(61);
            DataOutputStream d = o.data;
            d.writeInt(farm == null ? -1 : owner);
            if (farm != null) {
                synchronized (farm) {
                    d.writeByte(PLOTS);
                    for (int i = 0; i < PLOTS; i++) {
                        d.writeByte(farm.crops[i]);
                        if (farm.crops[i] != -1) {
                            d.writeShort(farm.minutes(farm.sown[i]));
                            d.writeByte(100);
                            d.writeByte(0);
                            d.writeBoolean(false);
                            d.writeBoolean(false);
                            d.writeBoolean(false);
                        }
                    }
                    d.writeByte(1);
                    d.writeByte(ANIMAL);
                    d.writeInt(farm.minutes(farm.since));
                    d.writeByte(100);
                    d.writeByte(0);
                    d.writeByte(0);
                    d.writeBoolean(false);
                    d.writeBoolean(false);
                    d.writeBoolean(false);
                }
            }
            d.writeByte(1);                   // map level
            d.writeByte(0);                   // round time
            d.writeShort(1);                  // the tree: level, sprite, icon, extra, -, step, minutes
            for (int i = 0; i < 6; i++) {
                d.writeShort(0);
            }
            if (farm != null) {
                for (int i = 0; i < PLOTS; i++) {
                    d.writeByte(1);
                }
            }
            send(o);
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
                    farm.sown[plot] = System.currentTimeMillis();
                }
            }
            Out o = new Out(64);
            o.data.writeInt(owner);
            o.data.writeByte(plot);
            o.data.writeByte(seed);
            send(o);
            if (crop != null) {
                // when it ripens, the farm's viewers get the new world state
                farmClock.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        for (Session s : sessions) {
                            if (s.map == FARM_LEVEL && s.farmOwner == owner) {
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
                farm.stored.merge(crop[0], 1, Integer::sum);
                farm.coins += crop[4];
                farm.exp += 5;
            }
            Out o = new Out(63);
            o.data.writeInt(crop[4]);
            o.data.writeInt(5);
            o.data.writeShort(crop[0]);
            send(o);
            worldState(owner);
        }

        void farmMessage(String text) throws IOException {
            Out o = new Out(69);
            o.data.writeUTF(text);
            send(o);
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
            Out o = new Out(34);
            if (s == null) {
                o.data.writeInt(-1);
            } else {
                o.data.writeInt(playerId);
                o.data.writeUTF(s.name);
                o.data.writeInt(s.money);
                o.data.writeShort(0);
                o.data.writeInt(1);           // level
                o.data.writeInt(0);           // energy
                o.data.writeInt(s.bag.size());
                o.data.writeInt(0);
                o.data.writeInt(0);
            }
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
                            if (t.seated() < HALL_SEATS && (best == null || t.seated() > best.seated())) {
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
                        if (t.seated() >= HALL_SEATS) {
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
                            o.data.writeBoolean(p.readBoolean());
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
                for (int i = 0; i < HALL_SEATS; i++) {
                    if (t.seats[i] == this) {
                        t.seats[i] = null;
                    }
                }
                table = null;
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
                captcha = new byte[CAPTCHA_LENGTH];
                for (int i = 0; i < captcha.length; i++) {
                    captcha[i] = (byte) (1 + random.nextInt(4));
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
         * [84 bool, b n, b*n] the taps: all as asked catches a fish (kept per account), else it got
         * away; 84 [i id, s fish or -1] to everyone here.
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

        void toOthers(Out o) throws IOException {
            for (Session s : sessions) {
                if (s != this && s.map == map && s.area == area && map >= 0) {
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
    /** Fish item codes a catch can bring. */
    static final short[] FISH = {600, 601, 602};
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

    /** The player's own farm map (the 60 handler asks for it with 50). */
    static final int FARM_LEVEL = 25;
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

    /** The crop with this id, or null. */
    static int[] crop(int id) {
        for (int[] crop : CROPS) {
            if (crop[0] == id) {
                return crop;
            }
        }
        return null;
    }

    /** A player's farm: the plots (crop id or -1, when sown), seeds, stored products, coins, experience. */
    static final class Farm {
        final int[] crops = new int[PLOTS];
        final long[] sown = new long[PLOTS];
        final java.util.Map<Integer, Integer> seeds = new java.util.TreeMap<>();
        final java.util.Map<Integer, Integer> stored = new java.util.TreeMap<>();
        final long since = System.currentTimeMillis();
        int coins = 500;
        int exp;

        Farm() {
            java.util.Arrays.fill(crops, -1);
            seeds.put(1, 5);
            seeds.put(2, 3);
        }

        /** Farm minutes since the time (capped to a short). */
        int minutes(long time) {
            return (int) Math.min(Short.MAX_VALUE, (System.currentTimeMillis() - time) / FARM_MINUTE_MS);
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
    /** The fishing rod (category 70, the layer TailChain hangs the line from), lent at a fishing place's seat. */
    static final int ROD = 70;
    /** Avatar parts: item code, category, colour, x in the sheet, width, height, y offset from the feet. */
    static final int[][] CATALOGUE = {
        {10, 10, 0x3c8c46, 0, 20, 24, -24}, {11, 10, 0x5a6e96, 20, 20, 24, -24},
        {20, 20, 0xf0c8a0, 40, 16, 14, -38}, {21, 20, 0xe6b48c, 56, 16, 14, -38},
        {50, 50, 0x50321e, 72, 18, 6, -42}, {51, 50, 0xfad23c, 90, 18, 6, -42},
        {DIAL, 100, 0xdc3c3c, 108, 12, 12, -60},
        {ROD, 70, 0x8c5a28, 120, 4, 24, -30},
    };

    /** A player's house, kept by account name: its area on the houses road, floor plan and furniture. */
    static final class House {
        int area = 1;
        short[] tiles;
        List<int[]> furniture = new CopyOnWriteArrayList<>();   // sprite, column, row, alpha
        List<Short> storage = new CopyOnWriteArrayList<>();     // item codes kept in the house
    }

    private final java.util.Map<String, House> houses = new java.util.concurrent.ConcurrentHashMap<>();
    /** Friends per account name, and the friend requests waiting for an answer (by the asked account). */
    private final java.util.Map<String, java.util.Set<String>> friendships = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Map<String, java.util.Set<String>> requests = new java.util.concurrent.ConcurrentHashMap<>();

    java.util.Set<String> friendsOf(String account) {
        return friendships.computeIfAbsent(account, k -> java.util.Collections.synchronizedSet(new java.util.TreeSet<>()));
    }

    /**
     * The house of an account, made on first use: HOUSE_COLUMNS x 8 cells, two rows of wall (tile 2)
     * at the top, a floor checker (tiles 0, 1) below, and in the bottom row's cells 1 and 2 the exit
     * (tile 3, the sheet's last: the client turns it into floor with the exit command 21).
     */
    House house(String account) {
        return houses.computeIfAbsent(account == null ? "" : account, k -> {
            House h = new House();
            int rows = 8;
            h.tiles = new short[HOUSE_COLUMNS * rows];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < HOUSE_COLUMNS; c++) {
                    boolean exit = r == rows - 1 && (c == 1 || c == 2);
                    h.tiles[r * HOUSE_COLUMNS + c] = (short) (r < 2 ? 2 : exit ? 3 : (r + c) % 2);
                }
            }
            return h;
        });
    }

    /** House tiles: sheet version, codes below HOUSE_FLOOR_TILES are floor, columns of a house. */
    static final int HOUSE_TILES_VERSION = 1;
    static final int HOUSE_FLOOR_TILES = 2;
    static final int HOUSE_COLUMNS = 12;
    /** Map number of the house of player id n on the stand-in (for moves and chat inside): HOUSE_MAP + n. */
    static final int HOUSE_MAP = 100000;
    /** House tile colours: floor, floor, wall, exit. */
    static final int[] HOUSE_TILE_COLOURS = {0xffd2b48c, 0xffc8a47a, 0xff8c5a3c, 0xff505050};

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

    /** Card hall size: rooms (types 0, 1, 2 for two rooms each), tables a room, seats a table. */
    static final int HALL_ROOMS = 6;
    static final int HALL_TABLES = 8;
    static final int HALL_SEATS = 4;
    /** Each room type's bet. */
    static final int[] HALL_BETS = {100, 1000, 10000};

    /** A card table: its room and number, and who sits in which seat (null = empty). */
    static final class HallTable {
        final int room;
        final int number;
        final Session[] seats = new Session[HALL_SEATS];

        HallTable(int room, int number) {
            this.room = room;
            this.number = number;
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
            return HALL_BETS[roomType(room)];
        }
    }

    static int roomType(int room) {
        return (room - 1) / 2;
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

    /** The world map place kind that opens the card hall (-96) instead of a map. */
    static final int HALL_PLACE = 30;

    /** World map places: level, name, column, row. */
    static final Object[][] WORLD_PLACES = {{0, "City", 6, 6}, {1, "Park", 18, 5}, {2, "Farm", 17, 12},
        {HALL_PLACE, "Card hall", 8, 12}};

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

    /** The sheet as a PNG: each part a solid rectangle in its colour, scale times the unscaled size. */
    static byte[] sheetImage(int scale) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(124 * scale, 24 * scale,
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
    /** The help lines sent as the log-in's events. */
    static final String[] HELP = {"Tap a player for his ring menu.", "Tap an item near you to take it.",
        "Tap the guide to talk to him."};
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
