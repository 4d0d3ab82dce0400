/*
 * Decodes server packets for the client and applies them to shared game state and screens.
 * onPacket switches on the packet type and reads each message's fields from the packet input in
 * the order they were sent. It passes the values to singletons and static fields such as
 * GameState, GameMap, ItemRegistry, CanvasAvatar and TileMapScreen. A case that returns is
 * finished. A case that breaks, a type not listed and any exception all fall through to
 * fallbackHandler when it is set, and otherwise to a second switch for login-stage messages.
 * Static helpers decode shared sub-structures and bound byte-array lengths, while onTimeout and
 * onDisconnect react to lost connections through the controller and global dialogs.
 */
package rendaza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class PacketHandler2 extends PacketSenderBase implements SocketListener {

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static PacketHandler2 instance;
    /**
     * Receives the reconnect decision in onTimeout and the dialog-style messages (-90, -53, -59,
     * -10, -7, -6, -1, -5, -4). It is used without a null check, so it must be assigned before a
     * timeout or any of those packets arrives. Inside onPacket, a null controller throws, and the
     * exception is printed by the surrounding catch.
     */
    public GameStateController controller;
    /**
     * When it is non-null, it receives every packet that the first switch in onPacket does not end
     * with a return. When it is null, those packets go to the login-stage switch at the end of
     * onPacket. Case 50 also checks its concrete class before decoding anything.
     */
    public PacketHandler3 fallbackHandler;

    // Reads a list of players and sprites, then the optional map object list
    public static Vector parseEntries(Packet packet) {
        // The player block is sent column by column. One pass reads each player's id, name, item
        // codes, position and tier. Three more passes then read every player's direction, then
        // every health byte, then every map slot, in the same player order. With count 2 the
        // stream is p0, p1, dir0, dir1, hp0, hp1, slot0, slot1. The count byte is signed, so a
        // value above 127 arrives negative and no players are read.
        Vector result = new Vector();
        // An IOException from a short packet is printed, and the entries decoded so far are still
        // returned. Callers can therefore get fewer players or sprites than announced, and
        // GameMap.objectList may be left null or only partly filled.
        try {
            int count = packet.input.readByte();

            for (int i = 0; i < count; ++i) {
                Actor2 player = new Actor2();
                player.targetId2 = packet.input.readInt();
                player.setName(packet.input.readUTF());
                int invCount = packet.input.readByte();
                for (int j = 0; j < invCount; ++j) {
                    player.addItem(new ItemRef(packet.input.readShort()));
                }
                // Standing where he is: the target too, or update() walks him to (0, 0).
                player.setPosition(packet.input.readShort(), packet.input.readShort());
                player.tier = packet.input.readByte();
                result.addElement(player);
            }

            for (int i = 0; i < count; ++i) {
                Actor2 player = (Actor2) result.elementAt(i);
                player.defaultDir = packet.input.readByte();
            }
            for (int i = 0; i < count; ++i) {
                Actor2 player = (Actor2) result.elementAt(i);
                // The wire byte is subtracted from 100, so a byte of 30 gives hpPercent 70, and a
                // byte of 0 gives 100.
                player.hpPercent = (byte) (100 - packet.input.readByte());
            }
            for (int i = 0; i < count; ++i) {
                Actor2 player = (Actor2) result.elementAt(i);
                // The direction, health and slot passes can index result directly by i because
                // only players have been added at this point.
                player.mapSlot = packet.input.readShort();
            }

            // Sprites are appended after the players. The result holds count Actor2 entries
            // first and the MovingSprite entries after them.
            int extraCount = packet.input.readByte();
            for (int i = 0; i < extraCount; ++i) {
                MovingSprite entity = new MovingSprite();
                entity.kind = packet.input.readByte();
                entity.typeId = packet.input.readShort();
                entity.itemId = packet.input.readInt();
                if (entity.kind == 0) { // an icon (kind != 0) has no item frame, and no label
                    // The label is looked up by typeId and dereferenced at once. A type missing
                    // from ItemRegistry throws NullPointerException, which the IOException catch
                    // below does not handle, so it propagates to the caller.
                    entity.nameText = ItemRegistry.findItem(entity.typeId).label;
                }
                entity.width = packet.input.readShort();
                entity.height = packet.input.readShort();
                // The sprite paints at x, y (scaled pixels), at rest where it lies.
                entity.moveTo(-2, (short) (entity.width * GameObject.themeIndex), (short) (entity.height * GameObject.themeIndex));
                result.addElement(entity);
            }

            // The list is cleared before reading. A packet that has no object section, or a zero
            // count, leaves GameMap.objectList null rather than keeping the previous map's
            // objects.
            GameMap.objectList = null;
            
            // The object section is optional and is read only if bytes remain after the sprites.
            int objCount = packet.input.available() > 0 ? packet.input.readByte() : 0;
            if (objCount > 0) {
                GameMap.objectList = new Vector();
                for (int i = 0; i < objCount; ++i) {
                    Position3D obj = new Position3D();
                    // Coordinates arrive in z, x, y order followed by a level byte, not in x, y, z
                    // order.
                    obj.z = packet.input.readShort();
                    obj.x = packet.input.readShort();
                    obj.y = packet.input.readShort();
                    obj.level = packet.input.readByte();
                    GameMap.objectList.addElement(obj);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // ---- Singleton ----
    public static PacketHandler2 getInstance() {
        // The handler is created lazily. Its controller and fallbackHandler fields start null
        // until a caller assigns them.
        if (instance == null) {
            instance = new PacketHandler2();
        }
        return instance;
    }

    /**
     * Reads the world id (int), stage id (short), music id (short) and room id (byte), in that
     * order, and passes them to GameState.setStage. An IOException from a short packet propagates
     * to the caller instead of being caught.
     */
    public static void handleStageChange(Packet packet) throws IOException {
        int worldId = packet.input.readInt();
        short stageId = packet.input.readShort();
        short musicId = packet.input.readShort();
        byte roomId = packet.input.readByte();
        GameState state = GameState.getInstance();
        state.setStage(worldId, stageId, musicId, roomId);
    }

    /**
     * Reads a player id and then a UTF name, and renames that player through GameState.setNameOf.
     * Read errors propagate to the caller.
     */
    public static void handleNameUpdate(Packet packet) throws IOException {
        int playerId = packet.input.readInt();
        String name = packet.input.readUTF();
        GameState state = GameState.getInstance();
        state.setNameOf(playerId, name);
    }

    /**
     * Reads a byte count, then four bytes per item: type, sprite index, width and height. Every
     * item is marked dynamic. Any exception, not only IOException, makes the method return null
     * and discards the items already read, so callers must accept a null list. A negative count
     * gives an empty list.
     */
    private static Vector readMapItems(Packet packet) {
        Vector list = null;
        try {
            int len = packet.input.readByte();
            list = new Vector();
            for(int i=0; i<len; i++) {
                MapItem item = new MapItem();
                item.type = packet.input.readByte();
                item.spriteIndex = packet.input.readByte();
                item.width = packet.input.readByte();
                item.height = packet.input.readByte();
                item.dynamic = true;
                list.addElement(item);
            }
        } catch (Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Each sprite is a type byte, frame id short, layer byte, x and y offsets as shorts, then a
     * byte-counted list of x, y byte pairs stored as Position3D, with z not read. On IOException
     * the method returns null instead of a partial list. A negative count gives an empty list.
     */
    private static Vector readSpriteInfos(Packet packet) {
        Vector list = null;
        try {
            int len = packet.input.readByte();
            list = new Vector();
            for(int i=0; i<len; i++) {
                SpriteInfo sprite = new SpriteInfo();
                sprite.type = packet.input.readByte();
                sprite.frameId = packet.input.readShort();
                sprite.layer = packet.input.readByte();
                sprite.offsetX = packet.input.readShort();
                sprite.offsetY = packet.input.readShort();
                int framesCnt = packet.input.readByte();
                sprite.frames = new Vector();
                for(int j=0; j<framesCnt; j++) {
                    Position3D f = new Position3D();
                    f.x = packet.input.readByte();
                    f.y = packet.input.readByte();
                    sprite.frames.addElement(f);
                }
                list.addElement(sprite);
            }
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Guards byte-array allocations. A length read from the packet must be zero or more and no
     * larger than input.available(). A short of -1, or 5000 when 100 bytes remain, throws
     * IOException, which onPacket's catch prints before the packet moves on to the fallback step.
     */
    private static int checkedLength(Packet packet, int len) throws IOException {
        if (len < 0 || len > packet.getInput().available()) {
            throw new IOException("Invalid length: " + len);
        }
        return len;
    }

    @Override
    public final void onTimeout() {
        // Uses the controller field, so controller must be set before the first timeout arrives.
        GameStateController ctrl = this.controller;
        // Nothing is shown while GameController.instance is the current state. The flag below is
        // still set in that case, so a later timeout on another screen gets the error dialog, not
        // the reconnect offer.
        if (CanvasAvatar.currentState != GameController.instance) {
            // The first prompt offers yes or no, with ReconnectCallback bound to this controller.
            // Once reconnectAsked is true, only a plain error dialog with ConnectFailedCallback
            // appears.
            if (!ctrl.reconnectAsked) {
                CanvasAvatar.dialog.show(Strings.connectFailed,
                        new MenuItem(Strings.yes, new ReconnectCallback(ctrl)),
                        new MenuItem(Strings.no, new CancelReconnectCallback()));
            } else {
                CanvasAvatar.showErrorDialog(Strings.connectionFailed, new ConnectFailedCallback());
            }
        }
        // Set after either branch, and also when no dialog was shown.
        ctrl.reconnectAsked = true;
    }

    @Override
    public final void onDisconnect() {
        // Resets global screen state: GameMidlet.state becomes 8, overlay and menus are cleared,
        // GameMap cell size returns to 24, focus is reset, MenuBuilder is hidden and effects are
        // cleared. Any exception in this block is swallowed so the notice logic below still runs.
        try {
            GameMidlet.state = 8;
            CanvasAvatar.overlay = null;
            TileMapScreen.instance = null;
            CanvasAvatar.overlayMenu = null;
            GameMap.cellSize = 24;
            GameMap.focusTransform = -1;
            MenuBuilder.visible = false;
            EffectPlayer.clear();
            if (CanvasAvatar.overlay == WaitingDialog.getInstance()) {
                CanvasAvatar.overlay = null;
            }
        } catch (Exception e) {}
        // No disconnect notice is shown on the login screen or on the city list.
        if (CanvasAvatar.currentState != GameController.instance && CanvasAvatar.currentState != LevelSelectScreen.instance) {
            // setPopupTime receives the disconnect string before the same notice is either queued
            // or shown.
            CanvasAvatar.setPopupTime(Strings.disconnect);
            DisconnectCallback callback = new DisconnectCallback();
            // Queue the notice while another dialog is open
            if (CanvasAvatar.activeDialog != null && !CanvasAvatar.dialog.hidden) {
                // The callback waits in pendingDialogs instead of replacing the dialog the user is
                // looking at.
                CanvasAvatar.pendingDialogs.addElement(callback);
            } else {
                CanvasAvatar.showErrorDialog(Strings.disconnect, callback);
            }
        }
    }

    /**
     * An empty body is enough to satisfy SocketListener, because connecting needs no handling
     * here.
     */
    @Override
    public final void onConnect() {
    }

    @Override
    public final void onPacket(Packet packet) {
        // Any exception in this switch is printed by the catch below, and control then reaches the
        // fallback step with the stream partly consumed. This includes an IOException from a
        // truncated packet, a NullPointerException, or a NegativeArraySizeException from a
        // negative count.
        try {
            // Logs every incoming type to standard output before dispatch.
            System.out.println("msg: " + packet.type);
            // Cases that end in return are fully handled here. Cases that end in break (-105,
            // -103, -102, -101, -76, -54 and 50) and types not listed continue to the fallback
            // step after the switch. A fallbackHandler therefore also sees them, minus the bytes
            // already read here.
            switch (packet.type) {
                case -107: {
                    byte type = packet.getInput().readByte();
                    String text;
                    short n;
                    String[] names;
                    String[] desc;
                    String[] quantity;
                    int[] levelArr;
                    short[] index;
                    short[] ids;
                    short[] price = null;
                    // Types 0 and 1 carry the same kinds of fields in different orders, and only
                    // type 1 adds a level int per entry. Any other type reads nothing more and
                    // passes nulls to showItemList, with type still forwarded.
                    if (type == 0) {
                        text = packet.getInput().readUTF();
                        // n is a signed short, so a negative value fails at the first array
                        // allocation and the packet ends up at the outer catch.
                        n = packet.getInput().readShort();
                        names = new String[n];
                        index = new short[n];
                        desc = new String[n];
                        quantity = new String[n];
                        ids = new short[n];
                        levelArr = null;
                        price = new short[n];
                        // Each type-0 entry is id, index and price as shorts, followed by name,
                        // description and quantity strings.
                        for (int i = 0; i < n; ++i) {
                            ids[i] = packet.getInput().readShort();
                            index[i] = packet.getInput().readShort();
                            price[i] = packet.getInput().readShort();
                            names[i] = packet.getInput().readUTF();
                            desc[i] = packet.getInput().readUTF();
                            quantity[i] = packet.getInput().readUTF();
                        }
                    } else if (type == 1) {
                        text = packet.getInput().readUTF();
                        n = packet.getInput().readShort();
                        ids = new short[n];
                        names = new String[n];
                        index = new short[n];
                        levelArr = new int[n];
                        quantity = new String[n];
                        price = new short[n];
                        desc = new String[n];
                        // Each type-1 entry is id, name, description, index, price, a level int
                        // and quantity, in that order.
                        for (int i = 0; i < n; ++i) {
                            ids[i] = packet.getInput().readShort();
                            names[i] = packet.getInput().readUTF();
                            desc[i] = packet.getInput().readUTF();
                            index[i] = packet.getInput().readShort();
                            price[i] = packet.getInput().readShort();
                            levelArr[i] = packet.getInput().readInt();
                            quantity[i] = packet.getInput().readUTF();
                        }
                    } else {
                        text = null;
                        names = null;
                        desc = null;
                        quantity = null;
                        ids = null;
                        index = null;
                        levelArr = null;
                        price = null;
                    }
                    TileMapScreen.getInstance().showItemList(type, text, names, index, ids, desc, quantity, levelArr, price);
                    return;
                }
                case -105: {
                    // Each option's data short comes before its label. The option's action carries
                    // its own position i, so the first option selects 0 and the third selects 2.
                    byte count = packet.getInput().readByte();
                    Vector<DialogOption> options = new Vector<>();
                    for (int i = 0; i < count; ++i) {
                        short data = packet.getInput().readShort();
                        DialogOption op = new DialogOption(packet.getInput().readUTF(), new SelectIndexAction(i), data);
                        options.addElement(op);
                    }
                    // All open dialogs are cleared before the farm menu opens.
                    CanvasAvatar.clearDialogs();
                    FarmScreen.getInstance().showMenu(options);
                    break;
                }
                case -103: {
                    int entityId = packet.getInput().readInt();
                    Actor2 actor = GameMap.findActor(entityId);
                    byte flag = packet.getInput().readByte();
                    // A flag of 0 updates the actor's map slot, and any other flag updates its
                    // score. In both cases one short follows.
                    if (flag == 0) {
                        actor.mapSlot = packet.getInput().readShort();
                    } else {
                        actor.score = packet.getInput().readShort();
                    }
                    break;
                }
                case -102: {
                    int actorId = packet.getInput().readInt();
                    int value = packet.getInput().readInt();
                    Actor2 actor = null;
                    // While ScrollMenu2.loaded is set, the id is looked up among battle players.
                    // Otherwise it is looked up on the map. An unknown id is ignored after both
                    // ints have been consumed.
                    if (ScrollMenu2.loaded) {
                        actor = BattleScreen.findPlayer(actorId);
                    } else {
                        actor = GameMap.findActor(actorId);
                    }
                    if (actor != null) {
                        actor.setStat(value);
                    }
                    break;
                }
                case -101: {
                    int cmd = packet.getInput().readByte();
                    short eventId = packet.getInput().readShort();
                    // Command 1 adds an event whose key, eventId, is kept in hold. Any other
                    // command removes only the first event with that key, and a missing key is
                    // ignored.
                    if (cmd == 1) {
                        ScrollText event = new ScrollText();
                        event.hold = eventId;
                        event.text = packet.getInput().readUTF();
                        event.position = packet.getInput().readShort();
                        event.state = packet.getInput().readByte();
                        GameState.eventsB.addElement(event);
                        // After an event is added, an open item grid screen is closed. When
                        // GameMap has a target, the circle menu is shown.
                        if (CanvasAvatar.currentState == ItemGridScreen.getInstance()) {
                            ItemGridScreen.getInstance().close();
                        }
                        if (GameMap.target != null) {
                            CircleMenuScreen.getInstance().showMenu();
                        }
                        break;
                    }
                    for (int i = 0; i < GameState.eventsB.size(); ++i) {
                        ScrollText event = (ScrollText) GameState.eventsB.elementAt(i);
                        if (event.hold != eventId) continue;
                        GameState.eventsB.removeElementAt(i);
                        break;
                    }
                    break;
                }
                case -99: {
                    // Unlike parseEntries, each player's fields arrive together in one row,
                    // followed by that player's byte-counted dialog lines. No direction byte is
                    // sent.
                    byte type = packet.getInput().readByte();
                    byte count = packet.getInput().readByte();
                    Vector<Actor2> playerList = new Vector<>();
                    for (int i = 0; i < count; ++i) {
                        Actor2 player = new Actor2();
                        player.targetId2 = packet.getInput().readInt();
                        player.setName(packet.getInput().readUTF());
                        int invCount = packet.getInput().readByte();
                        for (int j = 0; j < invCount; ++j) {
                            player.addItem(new ItemRef(packet.getInput().readShort()));
                        }
                        player.setPosition(packet.getInput().readShort(), packet.getInput().readShort());
                        player.tier = packet.getInput().readByte();
                        // Health is 100 minus the wire byte, as in parseEntries.
                        player.hpPercent = (byte) (100 - packet.getInput().readByte());
                        player.mapSlot = packet.getInput().readShort();
                        int lineCount = packet.getInput().readByte();
                        player.dialogLines = new String[lineCount];
                        for (int j = 0; j < lineCount; ++j) {
                            player.dialogLines[j] = packet.getInput().readUTF();
                        }
                        playerList.addElement(player);
                    }
                    Vector comps = null;
                    Vector effects = null;
                    // This short only signals presence. When it is positive, both lists follow and
                    // each reader takes its own byte count, so the short's value is not a length.
                    // When it is zero or negative, comps and effects stay null.
                    short compCount = packet.getInput().readShort();
                    if (compCount > 0) {
                        comps = readSpriteInfos(packet);
                        effects = readMapItems(packet);
                    }
                    GameState state = GameState.getInstance();
                    state.setPlayers(type, playerList, comps, effects);
                    return;
                }
                case -98: {
                    short frameId = packet.getInput().readShort();
                    short frameLen = packet.getInput().readShort();
                    // frameLen is checked against the remaining bytes before allocation. A length
                    // above 32767 arrives negative and is rejected.
                    byte[] frameData = new byte[checkedLength(packet, frameLen)];
                    packet.getInput().read(frameData);
                    Bitmap bmp = GameUtil.decodeBitmap(frameData);
                    SpriteFrame2 cached = new SpriteFrame2(bmp);
                    // Cached under the decimal string of the id, so id 12 becomes key "12".
                    ItemRegistry.spriteFrames.put(frameId + "", cached);
                    return;
                }
                case -97: {
                    // The rest of the packet goes to parseSprites. Only its first element is
                    // registered, keyed by that element's index as a string.
                    byte[] raw = new byte[packet.getInput().available()];
                    packet.getInput().read(raw);
                    Vector items = ItemRegistry.parseSprites(raw, true);
                    SpriteFrame item = (SpriteFrame) items.elementAt(0);
                    ItemRegistry.frameTable.put(item.index + "", item);
                    // Actors in state 0 are cast to Actor2. Those with needsSort set re-sort their
                    // items now that the new frame is known.
                    for (int i = 0; i < GameMap.actors.size(); ++i) {
                        GameObject actor = (GameObject) GameMap.actors.elementAt(i);
                        if (actor.state != 0) continue;
                        Actor2 player = (Actor2) actor;
                        if (!player.needsSort) continue;
                        player.sortItems();
                    }
                    return;
                }
                case -96: {
                    // Dialogs and game state are reset before the zone handler is registered. The
                    // splash screen is then entered again with frameCount 0 and introDone false.
                    CanvasAvatar.clearDialogs();
                    GameState.getInstance().reset();
                    // The card hall is entered: its zone handler takes the hall and table packets.
                    MainPacketHandler.register();
                    SplashScreen.getInstance().onEnter();
                    SplashScreen.getInstance().frameCount = 0;
                    SplashScreen.getInstance();
                    SplashScreen.introDone = false;
                    return;
                }
                case -94: {
                    byte levelId = packet.getInput().readByte();
                    // Everything after the level byte is tile data for the viewport.
                    byte[] tileData = new byte[packet.getInput().available()];
                    packet.getInput().read(tileData);
                    CanvasAvatar.viewport.setMapData(levelId, tileData);
                    return;
                }
                case -93: {
                    // The layout is shop id, color, a short that is read and dropped, layout byte,
                    // short-length background bytes, byte-counted item codes, an optional
                    // short-length image and an optional sprite and item block.
                    byte shopId = packet.getInput().readByte();
                    byte color = packet.getInput().readByte();
                    packet.getInput().readShort();
                    byte layout = packet.getInput().readByte();
                    byte[] rawBg = new byte[checkedLength(packet, packet.getInput().readShort())];
                    packet.getInput().read(rawBg);
                    byte itemCount = packet.getInput().readByte();
                    short[] itemCodes = null;
                    // itemCodes stays null when the count is zero or negative.
                    if (itemCount > 0) {
                        itemCodes = new short[itemCount];
                        for (int i = 0; i < itemCount; ++i) {
                            itemCodes[i] = packet.getInput().readShort();
                        }
                    }
                    short bgLen = packet.getInput().readShort();
                    Bitmap bgImg = null;
                    // A bgLen of zero or less means no image, and bgImg stays null.
                    if (bgLen > 0) {
                        byte[] bgImgData = new byte[checkedLength(packet, bgLen)];
                        packet.getInput().read(bgImgData);
                        bgImg = GameUtil.decodeBitmap(bgImgData);
                    }
                    Vector comps = null;
                    Vector effects = null;
                    short extraLen = packet.getInput().readShort();
                    // As in -99, extraLen only signals that the two byte-counted lists follow.
                    if (extraLen > 0) {
                        comps = readSpriteInfos(packet);
                        effects = readMapItems(packet);
                    }
                    GameState state = GameState.getInstance();
                    state.setShop(rawBg, shopId, color, layout, bgImg, itemCodes, comps, effects);
                    return;
                }
                case -92: {
                    byte shopId = packet.getInput().readByte();
                    // The image bytes use an int length checked before allocation. The raw sprite
                    // bytes use a second int length, with the layer byte sitting between that
                    // length and its bytes.
                    byte[] itemsData = new byte[checkedLength(packet, packet.getInput().readInt())];
                    packet.getInput().read(itemsData);
                    int spriteLen = packet.getInput().readInt();
                    byte layer = packet.getInput().readByte();
                    byte[] rawSprite = new byte[checkedLength(packet, spriteLen)];
                    // Read one byte at a time. spriteLen has already passed checkedLength, so the
                    // loop stays inside the array.
                    for (int i = 0; i < spriteLen; ++i) {
                        rawSprite[i] = packet.getInput().readByte();
                    }
                    byte dataLen = packet.getInput().readByte();
                    Vector itemList = new Vector();
                    // Each entry is a kind byte, a count short, a text string, then x and y bytes.
                    for (int i = 0; i < dataLen; ++i) {
                        ItemData data = new ItemData();
                        data.kind = packet.getInput().readByte();
                        data.count = packet.getInput().readShort();
                        data.text = packet.getInput().readUTF();
                        data.x = packet.getInput().readByte();
                        data.y = packet.getInput().readByte();
                        itemList.addElement(data);
                    }
                    MapScreen.showEffect = false;
                    MapScreen.isActive = true;
                    GameUtil.decodeBitmap(itemsData);
                    Bitmap spriteBmp = GameUtil.decodeBitmap(itemsData);
                    // Frames are 16 pixels times CanvasAvatar.scaleFactor, so a factor of 2 gives
                    // 32 by 32 cells. The same cell size is also passed to loadMap.
                    FrameImage img = new FrameImage(spriteBmp, CanvasAvatar.scaleFactor * 16, CanvasAvatar.scaleFactor * 16);
                    // The buy menu item carries shopId through SelectItemCallback.
                    MapScreen.getInstance().loadMap(img, rawSprite, itemList, layer, CanvasAvatar.scaleFactor * 16, new MenuItem(Strings.buy, new SelectItemCallback(shopId)));
                    MapScreen.getInstance().onLeave();
                    GameMap.levelId = -1;
                    GameMap.pendingLevel = -108;
                    GameMap.fallbackLevel = -1;
                    return;
                }
                case -90:
                case -53: {
                    byte phase = packet.getInput().readByte();
                    String phaseText = packet.getInput().readUTF();
                    // Type -53 becomes kind 0 and -90 becomes kind 1. Both carry a phase byte and
                    // a text.
                    this.controller.showError((byte) (packet.type == -53 ? 0 : 1), phase, phaseText);
                    return;
                }
                case -89: {
                    TileMapScreen.getInstance().onItemMoved(packet.getInput().readBoolean(), packet.getInput().readUTF());
                    return;
                }
                case -88: {
                    TileMapScreen.getInstance().showPasswordPrompt();
                    return;
                }
                case -87: {
                    // Both item lists share one layout: code short, level byte, name. An int bonus
                    // and a byte lie between the two lists.
                    short count1 = packet.getInput().readShort();
                    Vector primary = new Vector();
                    for (int i = 0; i < count1; ++i) {
                        ItemRef item = new ItemRef();
                        item.code = packet.getInput().readShort();
                        item.level = packet.getInput().readByte();
                        item.name = packet.getInput().readUTF();
                        primary.addElement(item);
                    }
                    int bonus = packet.getInput().readInt();
                    byte extra = packet.getInput().readByte();
                    short count2 = packet.getInput().readShort();
                    Vector secondary = new Vector();
                    for (int i = 0; i < count2; ++i) {
                        ItemRef item = new ItemRef();
                        item.code = packet.getInput().readShort();
                        item.level = packet.getInput().readByte();
                        item.name = packet.getInput().readUTF();
                        secondary.addElement(item);
                    }
                    TileMapScreen.getInstance().openItemMenu(primary, secondary, bonus, extra);
                    return;
                }
                case -85: {
                    int rewardCode = packet.getInput().readInt();
                    byte count = packet.getInput().readByte();
                    Vector itemList = new Vector();
                    for (int i = 0; i < count; ++i) {
                        // Each reward keeps its two shorts as first and second.
                        ShortPair reward = new ShortPair();
                        byte unused = packet.getInput().readByte();
                        reward.first = packet.getInput().readShort();
                        reward.second = packet.getInput().readShort();
                        itemList.addElement(reward);
                    }
                    GameState state = GameState.getInstance();
                    state.setRewards(rewardCode, itemList);
                    return;
                }
                case -84: {
                    byte mode = packet.getInput().readByte();
                    byte frameType = packet.getInput().readByte();
                    // Frame types 5 and 2 end the packet right after this log, before any other
                    // field is read.
                    ItemDef.log("EFFECT_OBJ: " + frameType);
                    if (frameType == 5 || frameType == 2) {
                        return;
                    }
                    if (mode == 0) {
                        // An unknown frame type sends a request to the server while the frame
                        // description is still built from this packet.
                        if (ItemRegistry.findSprite(frameType) == null) {
                            GamePacketSender.getInstance().requestEffect((short) frameType);
                        }
                        FrameInfo f = new FrameInfo();
                        f.frameType = frameType;
                        f.priority = packet.getInput().readByte();
                        // A single byte sets both interval and frameCounter.
                        f.interval = f.frameCounter = packet.getInput().readByte();
                        // Priority 4 builds a ParticleEffect from the next short and byte instead
                        // of queuing f. It is skipped when any CanvasAvatar actor already has
                        // drawOrder equal to frameType, so this path never adds a second effect of
                        // that type. The FrameInfo built above is not added on this path.
                        if (f.priority == 4) {
                            short animId = packet.getInput().readShort();
                            byte elapsed = packet.getInput().readByte();
                            if (CanvasAvatar.actors.size() > 0) {
                                for (int i = 0; i < CanvasAvatar.actors.size(); ++i) {
                                    Entity actor = (Entity) CanvasAvatar.actors.elementAt(i);
                                    if (actor.drawOrder != frameType) continue;
                                    return;
                                }
                            }
                            ParticleEffect effect = new ParticleEffect(2, animId);
                            effect.elapsedSeconds = elapsed;
                            effect.drawOrder = frameType;
                            effect.add();
                        } else {
                            // emitLimit and group are read only for priorities other than 4,
                            // before the group-specific geometry.
                            f.emitLimit = packet.getInput().readShort();
                            f.group = packet.getInput().readByte();
                            // Group 1 adds a radius and group 2 adds a polygon of short coordinate
                            // pairs. Other groups add neither.
                            if (f.group == 1) {
                                f.radius = packet.getInput().readShort();
                            } else if (f.group == 2) {
                                byte polyCount = packet.getInput().readByte();
                                f.xs = new short[polyCount];
                                f.ys = new short[polyCount];
                                for (int i = 0; i < polyCount; ++i) {
                                    f.xs[i] = packet.getInput().readShort();
                                    f.ys[i] = packet.getInput().readShort();
                                }
                            }
                            // Priority 0 carries an ownerId int. Other priorities carry an x and y
                            // offset instead.
                            if (f.priority == 0) {
                                f.ownerId = packet.getInput().readInt();
                            } else {
                                f.offsetX = packet.getInput().readShort();
                                f.offsetY = packet.getInput().readShort();
                            }
                            // Only priorities other than 4 reach addFrame.
                            GameState.getInstance().addFrame(f);
                        }
                    } else {
                        // A non-zero mode carries a sprite sheet definition, and the frameType
                        // byte is stored as its frameCount.
                        SpriteFrame3 spriteFrame3 = new SpriteFrame3();
                        spriteFrame3.frameCount = frameType;
                        byte[] sheetData = new byte[checkedLength(packet, packet.getInput().readShort())];
                        packet.getInput().read(sheetData);
                        spriteFrame3.sheet = GameUtil.decodeBitmap(sheetData);
                        // Each part is five bytes: id, source x, source y, clip width and clip
                        // height.
                        byte nParts = packet.getInput().readByte();
                        spriteFrame3.parts = new SpritePart[nParts];
                        for (int i = 0; i < nParts; ++i) {
                            spriteFrame3.parts[i] = new SpritePart();
                            spriteFrame3.parts[i].id = packet.getInput().readByte();
                            spriteFrame3.parts[i].srcX = packet.getInput().readByte();
                            spriteFrame3.parts[i].srcY = packet.getInput().readByte();
                            spriteFrame3.parts[i].clipWidth = packet.getInput().readByte();
                            spriteFrame3.parts[i].clipHeight = packet.getInput().readByte();
                        }
                        byte nPolys = packet.getInput().readByte();
                        spriteFrame3.frames = new PolyData[nPolys];
                        // Each polygon has a byte count of points. Every point is three bytes (x,
                        // y, data), and x and y are widened from byte to short.
                        for (int i = 0; i < nPolys; ++i) {
                            spriteFrame3.frames[i] = new PolyData();
                            byte polyCount = packet.getInput().readByte();
                            spriteFrame3.frames[i].xs = new short[polyCount];
                            spriteFrame3.frames[i].ys = new short[polyCount];
                            spriteFrame3.frames[i].data = new byte[polyCount];
                            for (int j = 0; j < polyCount; ++j) {
                                spriteFrame3.frames[i].xs[j] = packet.getInput().readByte();
                                spriteFrame3.frames[i].ys[j] = packet.getInput().readByte();
                                spriteFrame3.frames[i].data[j] = packet.getInput().readByte();
                            }
                        }
                        // Frame indexes form a byte-counted byte list. The finished sheet is
                        // appended to layerList, not stored under a key.
                        byte nIndexes = packet.getInput().readByte();
                        spriteFrame3.frameIndexes = new byte[nIndexes];
                        for (int i = 0; i < nIndexes; ++i) {
                            spriteFrame3.frameIndexes[i] = packet.getInput().readByte();
                        }
                        ItemRegistry.layerList.addElement(spriteFrame3);
                    }
                    return;
                }
                case -83: {
                    // Notices carry hold, text and position only, without the state byte that the
                    // -101 add command includes.
                    byte count = packet.getInput().readByte();
                    Vector notices = new Vector();
                    for (int i = 0; i < count; ++i) {
                        ScrollText notice = new ScrollText();
                        notice.hold = packet.getInput().readShort();
                        notice.text = packet.getInput().readUTF();
                        notice.position = packet.getInput().readShort();
                        notices.addElement(notice);
                    }
                    GameState state = GameState.getInstance();
                    state.setList(notices);
                    return;
                }
                case -82: {
                    int countdownId = packet.getInput().readInt();
                    short countdownValue = packet.getInput().readShort();
                    GameState state = GameState.getInstance();
                    // Here setCounter is called, while -36 below calls setCountdown with the same
                    // int and short layout.
                    state.setCounter(countdownId, countdownValue);
                    return;
                }
                case -81: {
                    String gameName = packet.getInput().readUTF();
                    // len counts the hyphens in the name, so "a-b-c" gives 2. Exactly two hyphens,
                    // or a name equal to FriendListScreen.listKey, stores the data in the cache
                    // under that name and loads it from there. Any other name loads the friend
                    // list directly and clears dialogs.
                    int len = 0;
                    for (int i = 0; i < gameName.length(); ++i) {
                        if (gameName.charAt(i) != '-') continue;
                        ++len;
                    }
                    // All bytes after the name are the payload.
                    byte[] gameInfo = new byte[packet.getInput().available()];
                    packet.getInput().read(gameInfo);
                    if (len == 2 || gameName.equals(FriendListScreen.listKey)) {
                        FriendListScreen.cache.put(gameName, gameInfo);
                        FriendListScreen.getInstance().loadCached(gameName);
                    } else {
                        FriendListScreen.getInstance().loadFriendList(gameInfo, gameName);
                        CanvasAvatar.clearDialogs();
                    }
                    return;
                }
                case -80: {
                    short frameId = packet.getInput().readShort();
                    short len = packet.getInput().readShort();
                    byte[] spriteData = new byte[checkedLength(packet, len)];
                    packet.getInput().read(spriteData);
                    // Decoded directly with BitmapFactory, unlike -98 which goes through GameUtil,
                    // and stored in bitmapSprites rather than spriteFrames.
                    Bitmap spriteBmp = BitmapFactory.decodeByteArray(spriteData, 0, spriteData.length);
                    SpriteFrame2 spriteFrame = new SpriteFrame2(spriteBmp);
                    ItemRegistry.bitmapSprites.put(frameId + "", spriteFrame);
                    return;
                }
                case -78: {
                    byte mode = packet.getInput().readByte();
                    int amount = packet.getInput().readInt();
                    byte flags = packet.getInput().readByte();
                    String prompt = packet.getInput().readUTF();
                    short count = packet.getInput().readShort();
                    // A count of zero or less ends the packet after the prompt, and openShop is
                    // not called.
                    if (count <= 0) {
                        return;
                    }
                    short[] sprites = new short[count];
                    String[] spriteInfo = new String[count];
                    String[] params = null;
                    if (mode == 1) {
                        params = new String[count];
                    }
                    // Each entry has a sprite short and an info string. In mode 1 a third string
                    // follows each entry.
                    for (int i = 0; i < count; ++i) {
                        sprites[i] = packet.getInput().readShort();
                        spriteInfo[i] = packet.getInput().readUTF();
                        if (mode != 1) continue;
                        params[i] = packet.getInput().readUTF();
                    }
                    GameState.getInstance().openShop(mode, flags, prompt, sprites, amount, spriteInfo);
                    return;
                }
                case -77: {
                    int choiceId = packet.getInput().readInt();
                    byte mode = packet.getInput().readByte();
                    String title = packet.getInput().readUTF();
                    byte count = packet.getInput().readByte();
                    // Choices are a byte-counted list of strings.
                    String[] choices = new String[count];
                    for (int i = 0; i < count; ++i) {
                        choices[i] = packet.getInput().readUTF();
                    }
                    GameState.getInstance().showChoices(choiceId, mode, title, choices);
                    return;
                }
                case -76: {
                    String productId = packet.getInput().readUTF();
                    BillingHelper.getInstance().startPurchase(productId);
                    // Ends with break, so after the purchase starts the packet continues to the
                    // fallback step.
                    break;
                }
                case -74: {
                    MapItem dropped = new MapItem();
                    dropped.spriteIndex = packet.getInput().readShort();
                    // Grid bytes are multiplied by 24 into both the size and grid fields, so a
                    // byte of 3 gives 72 for width and gridX.
                    dropped.width = dropped.gridX = packet.getInput().readByte() * 24;
                    dropped.height = dropped.gridY = packet.getInput().readByte() * 24;
                    TileMapScreen.getInstance().addItem(dropped);
                    return;
                }
                case -70: {
                    int characterId = packet.getInput().readInt();
                    // Stored as 100 minus the wire byte, like hpPercent in parseEntries.
                    byte percentage = (byte) (100 - packet.getInput().readByte());
                    GameState state = GameState.getInstance();
                    state.setPoints(characterId, percentage);
                    return;
                }
                case -64: {
                    int skuId = packet.getInput().readInt();
                    short productCode = packet.getInput().readShort();
                    byte itemCount = packet.getInput().readByte();
                    Vector itemList = new Vector();
                    for (int i = 0; i < itemCount; ++i) {
                        ItemData2 item = new ItemData2();
                        item.kind = packet.getInput().readByte();
                        int tier;
                        // Kind 1 reads an id and a tier byte. Tier -1 labels the item with
                        // Strings.forever in brackets, and any other tier t gives t followed by
                        // Strings.day, for example 7 gives "(7 " plus that word. Kinds 2, 3 and 4
                        // each read one int into count, level or value. Other kinds read nothing
                        // more.
                        switch (item.kind) {
                            case 1: {
                                item.id = packet.getInput().readShort();
                                tier = packet.getInput().readByte();
                                if (tier == -1) {
                                    item.label = "(" + Strings.forever + ")";
                                    break;
                                }
                                item.label = "(" + tier + " " + Strings.day + ")";
                                break;
                            }
                            case 2: {
                                item.count = packet.getInput().readInt();
                                break;
                            }
                            case 3: {
                                item.level = packet.getInput().readInt();
                                break;
                            }
                            case 4: {
                                item.value = packet.getInput().readInt();
                            }
                        }
                        itemList.addElement(item);
                    }
                    FortuneWheel.getInstance().onResult(skuId, productCode, itemList);
                    return;
                }
                case -63: {
                    byte mapId = packet.getInput().readByte();
                    GameMap.setCurrentTile(mapId);
                    return;
                }
                case -60: {
                    int iconLen;
                    int targetId = packet.getInput().readInt();
                    byte category = packet.getInput().readByte();
                    String message = packet.getInput().readUTF();
                    byte actionId = packet.getInput().readByte();
                    byte[] iconData = null;
                    // Trailing bytes are optional. When any remain, one short is skipped and
                    // everything after it is the icon image.
                    iconLen = packet.getInput().available();
                    if (iconLen > 0) {
                        packet.getInput().readShort();
                        iconData = new byte[packet.getInput().available()];
                        packet.getInput().read(iconData);
                    }
                    MessageBox box = CanvasAvatar.inputBox;
                    SendPacketCallback onAccept = new SendPacketCallback(targetId, category);
                    BaseScreen onCancel = CanvasAvatar.currentState;
                    // The box is shown with a SendPacketCallback carrying the target id and
                    // category. The icon, if present, is set only after the box is shown.
                    box.showWithCallback(message, onAccept, actionId);
                    if (iconData == null) return;
                    CanvasAvatar.inputBox.setIcon(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
                    return;
                }
                case -59: {
                    // A dialog left on the shared CanvasAvatar.dialog is discarded. Any other
                    // active dialog makes this packet be ignored unread, and it is not passed on
                    // either.
                    if (CanvasAvatar.activeDialog == CanvasAvatar.dialog) {
                        CanvasAvatar.activeDialog = null;
                    }
                    if (CanvasAvatar.activeDialog != null) {
                        return;
                    }
                    int targetId = packet.getInput().readInt();
                    byte category = packet.getInput().readByte();
                    byte optionCount = packet.getInput().readByte();
                    String[] labels = new String[optionCount];
                    short[] values = new short[optionCount];
                    for (int i = 0; i < optionCount; ++i) {
                        labels[i] = packet.getInput().readUTF();
                    }
                    // The values block and the remote block are each optional and read only if
                    // bytes remain. Without the second block, remote and both remote strings stay
                    // null.
                    if (packet.getInput().available() > 0) {
                        for (int i = 0; i < optionCount; ++i) {
                            values[i] = packet.getInput().readShort();
                        }
                    }
                    boolean[] remote = null;
                    String remotePrimary = null;
                    String remoteSecondary = null;
                    int extraLen = packet.getInput().available();
                    if (extraLen > 0) {
                        remotePrimary = packet.getInput().readUTF();
                        remoteSecondary = packet.getInput().readUTF();
                        remote = new boolean[optionCount];
                        for (int i = 0; i < optionCount; ++i) {
                            remote[i] = packet.getInput().readBoolean();
                        }
                    }
                    this.controller.showOptions(targetId, category, labels, remotePrimary, remoteSecondary, remote);
                    return;
                }
                case -58: {
                    byte count = packet.getInput().readByte();
                    Hashtable images = new Hashtable();
                    // Each image is an id short, a checked short length and encoded bytes, stored
                    // in the table under the id as a decimal string.
                    for (int i = 0; i < count; ++i) {
                        short imgId = packet.getInput().readShort();
                        short len = packet.getInput().readShort();
                        byte[] imgData = new byte[checkedLength(packet, len)];
                        packet.getInput().read(imgData);
                        Bitmap icon = GameUtil.decodeBitmap(imgData);
                        images.put(imgId + "", icon);
                    }
                    String message = packet.getInput().readUTF();
                    String title = packet.getInput().readUTF();
                    // category defaults to -1 when the packet ends after the title.
                    byte category = packet.getInput().available() > 0 ? packet.getInput().readByte() : -1;
                    ScrollTextBox.instance = null;
                    ScrollTextBox.getInstance().setContent(images, message, title, category);
                    ScrollTextBox.getInstance().bindAvatar();
                    return;
                }
                case -54: {
                    String dialogMsg = packet.getInput().readUTF();
                    String actionLabel = packet.getInput().readUTF();
                    String warningMsg = packet.getInput().readUTF();
                    CanvasAvatar.clearDialogs();
                    // Ends with break, so after the dialog is shown the packet continues to the
                    // fallback step.
                    CanvasAvatar.showDialog(dialogMsg, new ShowMessageCallback(actionLabel, warningMsg));
                    break;
                }
                case -52: {
                    // An int follows the address and is read before connectTo is called.
                    String serverAddress = packet.getInput().readUTF();
                    packet.getInput().readInt();
                    GameController.getInstance().connectTo(serverAddress);
                    return;
                }
                case -51: {
                    byte soundId = packet.getInput().readByte();
                    // The rest of the packet is the sound data.
                    byte[] soundData = new byte[packet.getInput().available()];
                    packet.getInput().read(soundData);
                    SoundPlayer.playSound(soundData, soundId);
                    return;
                }
                case -50: {
                    String soundName = packet.getInput().readUTF();
                    byte loopCount = packet.getInput().readByte();
                    return;
                }
                case -49: {
                    byte shopId = packet.getInput().readByte();
                    ItemDef.log("OPEN_SHOP: " + shopId);
                    String title = packet.getInput().readUTF();
                    short itemCount = packet.getInput().readShort();
                    short[] sprites = null;
                    if (itemCount > 0) {
                        sprites = new short[itemCount];
                        for (int i = 0; i < itemCount; ++i) {
                            sprites[i] = packet.getInput().readShort();
                        }
                    }
                    // Opened with mode 0, amount -1 and null info. shopId goes into the argument
                    // where -78 passes its flags byte, and sprites is null when itemCount is zero
                    // or less.
                    GameState.getInstance().openShop((byte) 0, shopId, title, sprites, -1, null);
                    return;
                }
                case -48: {
                    int playerId = packet.getInput().readInt();
                    short coins = packet.getInput().readShort();
                    GameState state = GameState.getInstance();
                    state.setCoins(playerId, coins);
                    return;
                }
                case -47: {
                    Vector inventory = new Vector();
                    // Each inventory item is a code short, a level byte and a name. The list
                    // replaces the inventory through setInventory.
                    short count = packet.getInput().readShort();
                    for (int i = 0; i < count; ++i) {
                        ItemRef item = new ItemRef();
                        item.code = packet.getInput().readShort();
                        item.level = packet.getInput().readByte();
                        item.name = packet.getInput().readUTF();
                        inventory.addElement(item);
                    }
                    GameState.getInstance().setInventory(inventory);
                    return;
                }
                case -42: {
                    Vector infoList = new Vector();
                    byte count = packet.getInput().readByte();
                    // Entries arrive in two passes: first all item records with their byte-triple
                    // segments, then one id byte per item in the same order.
                    for (int i = 0; i < count; ++i) {
                        ItemInfo info = new ItemInfo();
                        short spriteId = packet.getInput().readShort();
                        info.name = packet.getInput().readUTF();
                        info.description = packet.getInput().readUTF();
                        info.price = packet.getInput().readUTF();
                        info.typeName = packet.getInput().readUTF();
                        info.typeColor = packet.getInput().readUTF();
                        info.effects = new Vector();
                        byte segmentCount = packet.getInput().readByte();
                        for (int j = 0; j < segmentCount; ++j) {
                            Position3D segment = new Position3D();
                            // Segment bytes are read in z, x, y order.
                            segment.z = packet.getInput().readByte();
                            segment.x = packet.getInput().readByte();
                            segment.y = packet.getInput().readByte();
                            info.effects.addElement(segment);
                        }
                        infoList.addElement(info);
                    }
                    for (int i = 0; i < count; ++i) {
                        ItemInfo info = (ItemInfo) infoList.elementAt(i);
                        info.id = packet.getInput().readByte();
                    }
                    ItemRegistry.registerItems(infoList);
                    return;
                }
                case -39: {
                    // A private message from another player: i from, U name, U text, into the
                    // conversation with him on the message screen.
                    int fromId = packet.getInput().readInt();
                    String fromName = packet.getInput().readUTF();
                    MessageScreen.getInstance().addOrUpdateConversation(fromId, fromName, packet.getInput().readUTF(), false, null);
                    return;
                }
                case -36: {
                    int counterId = packet.getInput().readInt();
                    short counterValue = packet.getInput().readShort();
                    GameState state = GameState.getInstance();
                    state.setCountdown(counterId, counterValue);
                    return;
                }
                case -35: {
                    boolean result = packet.getInput().readBoolean();
                    BattleMenu.getInstance().showResultPage(result);
                    return;
                }
                case -33: {
                    int delta = packet.getInput().readInt();
                    byte statId = packet.getInput().readByte();
                    // A non-zero delta is shown over the player whatever the statId is.
                    if (delta != 0) {
                        CanvasAvatar.addSprite(delta, GameMidlet.player.width, GameMidlet.player.height, -1, -1);
                    }
                    // statId 1 adds delta to getStat through setHp. statId 2 adds it to stats[2],
                    // so 100 plus 50 gives 150. statIds 3 and 4 only show text ending in "xp" or
                    // "xu". statId 5 sets the stat to stats[3] + delta and shows the "xu" text.
                    // Other ids only show the sprite.
                    if (statId == 1) {
                        GameMidlet.player.setHp(delta + GameMidlet.player.getStat());
                    } else if (statId == 2) {
                        int[] stats = GameMidlet.player.stats;
                        stats[2] += delta;
                    } else if (statId == 3) {
                        CanvasAvatar.addTextEffect(delta + "xp", GameMidlet.player.width, GameMidlet.player.height, -1, 0, -1);
                    } else if (statId == 4) {
                        CanvasAvatar.addTextEffect(delta + "xu", GameMidlet.player.width, GameMidlet.player.height, -1, 0, -1);
                    } else if (statId == 5) {
                        GameMidlet.player.setStat(GameMidlet.player.stats[3] + delta);
                        CanvasAvatar.addTextEffect(delta + "xu", GameMidlet.player.width, GameMidlet.player.height, -1, 0, -1);
                    }
                    return;
                }
                case -24: {
                    short type = packet.getInput().readShort();
                    int data = 0;
                    byte flag = 0;
                    // A type of -1 has no int or flag, which stay 0. The status string is always
                    // present.
                    if (type != -1) {
                        data = packet.getInput().readInt();
                        flag = packet.getInput().readByte();
                    }
                    String status = packet.getInput().readUTF();
                    GameState state = GameState.getInstance();
                    state.setStatus(type, data, flag, status);
                    return;
                }
                case -23: {
                    ItemDef.log("REQUEST_CHARGE_MONEY_INFO");
                    Vector items = new Vector();
                    // Entries repeat until the stream is empty, four strings each with the third
                    // skipped. A trailing partial entry throws, and then setItems is never called.
                    while (packet.getInput().available() > 0) {
                        StringTriple item = new StringTriple();
                        item.first = packet.getInput().readUTF();
                        item.second = packet.getInput().readUTF();
                        packet.getInput().readUTF();
                        item.third = packet.getInput().readUTF();
                        items.addElement(item);
                    }
                    PaymentScreen.getInstance().setItems(items);
                    // The current screen is recorded as the previous one before dialogs are
                    // cleared.
                    PaymentScreen.getInstance().setPreviousScreen(CanvasAvatar.currentState);
                    CanvasAvatar.clearDialogs();
                    return;
                }
                case -22: {
                    int targetId = packet.getInput().readInt();
                    Actor2 target = GameMap.findActor(targetId);
                    // An unknown target clears dialogs and ends the packet with the rest unread.
                    if (target == null) {
                        CanvasAvatar.clearDialogs();
                        return;
                    }
                    // Five slots are created and filled in order, as at login: the five stats
                    // of the login reply.
                    target.extraData = new byte[5];
                    target.levelTier = packet.getInput().readByte();
                    target.levelPercent = packet.getInput().readByte();
                    target.extraData[0] = packet.getInput().readByte();
                    target.extraData[1] = packet.getInput().readByte();
                    target.extraData[2] = packet.getInput().readByte();
                    target.extraData[3] = packet.getInput().readByte();
                    target.extraData[4] = packet.getInput().readByte();
                    int secondaryId = packet.getInput().readInt();
                    String petName = "";
                    Actor2 secondary = null;
                    short petUnknown = 0;
                    byte petSlot = 0;
                    byte petRole = 0;
                    short secondarySlot = -1;
                    String secondaryRole = "";
                    // A secondaryId of -1 means no secondary actor follows. The pet values then
                    // keep their defaults: empty names, zeros and slot -1.
                    if (secondaryId != -1) {
                        secondary = new Actor2();
                        secondary.targetId2 = secondaryId;
                        secondary.setName(packet.getInput().readUTF());
                        byte invCount = packet.getInput().readByte();
                        for (int j = 0; j < invCount; ++j) {
                            secondary.addItem(new ItemRef(packet.getInput().readShort()));
                        }
                        // The string between the item codes and petUnknown is read and dropped.
                        packet.getInput().readUTF();
                        petUnknown = packet.getInput().readShort();
                        petSlot = packet.getInput().readByte();
                        petRole = packet.getInput().readByte();
                        petName = packet.getInput().readUTF();
                        secondarySlot = packet.getInput().readShort();
                        // secondaryRole is sent only when the slot is not -1.
                        if (secondarySlot != -1) {
                            secondaryRole = packet.getInput().readUTF();
                        }
                    }
                    // The optional trailing short updates the local player's levelTier, not the
                    // target's.
                    if (packet.getInput().available() > 0) {
                        GameMidlet.player.levelTier = packet.getInput().readShort();
                    }
                    // applyTrade runs only while GameState.waiting is set, and the flag is cleared
                    // first so a repeated reply does nothing. All fields are read either way.
                    if (GameState.waiting) {
                        GameState.waiting = false;
                        GameState state = GameState.getInstance();
                        state.applyTrade(target, secondary, petUnknown, petSlot, petRole, petName, secondarySlot, secondaryRole);
                    }
                    return;
                }
                case -21: {
                    Actor2 friend = new Actor2();
                    friend.targetId2 = packet.getInput().readInt();
                    friend.nameText = packet.getInput().readUTF();
                    String reason = packet.getInput().readUTF();
                    GameState.getInstance().showFriend(friend, reason);
                    return;
                }
                case -19: {
                    Actor2 player = new Actor2();
                    player.targetId2 = packet.getInput().readInt();
                    player.nameText = packet.getInput().readUTF();
                    boolean accepted = packet.getInput().readBoolean();
                    String message = packet.getInput().readUTF();
                    GameState.getInstance().showInvite(message);
                    return;
                }
                case -10: {
                    String prompt = packet.getInput().readUTF();
                    // hasCancel defaults to false when no byte remains after the prompt.
                    boolean hasCancel = packet.getInput().available() > 0 ? packet.getInput().readBoolean() : false;
                    this.controller.showConfirm(prompt, hasCancel);
                    return;
                }
                case -9: {
                    CanvasAvatar.showMessage(packet.getInput().readUTF());
                    return;
                }
                case -8: {
                    CanvasAvatar.instance.setInfoSV(packet.getInput().readUTF());
                    return;
                }
                case -7: {
                    this.controller.showAlert(packet.getInput().readUTF(), packet.getInput().readUTF());
                    return;
                }
                case -6: {
                    int requestId = packet.getInput().readInt();
                    String title = packet.getInput().readUTF();
                    String message = packet.getInput().readUTF();
                    this.controller.showRequest(requestId, title, message);
                    return;
                }
                case -1: {
                    this.controller.handleStatus(packet.getInput().readByte());
                    return;
                }
                case 34: {
                    // An id of -1 ends the packet with nothing shown.
                    if (packet.getInput().readInt() != -1) {
                        String name = packet.getInput().readUTF();
                        int maxHp = packet.getInput().readInt();
                        short maxEnergy = packet.getInput().readShort();
                        int curHp = packet.getInput().readInt();
                        int energy = packet.getInput().readInt();
                        int bagLimit = packet.getInput().readInt();
                        int boxLimit = packet.getInput().readInt();
                        int extra = packet.getInput().readInt();
                        // The fourth int goes through setLevel on a scratch Actor2, whose
                        // levelTier and levelPercent are then shown.
                        Actor2 player = new Actor2();
                        player.setLevel(curHp);
                        // The message shows the name, the second field with a dollar sign, the
                        // level and percent from setLevel, then energy and the three limit values.
                        CanvasAvatar.showMessage(Strings.infoPrefix + name + ". " + Strings.moneyLabel + maxHp + "$. Level: " + player.levelTier + "+" + player.levelPercent + "%. " + Strings.energyLabel + ": " + energy + ". " + Strings.warehouse + ": " + bagLimit + ". " + Strings.container + ": " + boxLimit + ". " + Strings.basket + ": " + extra);
                    }
                    return;
                }
                case 50: {
                    // Room data is decoded only when the fallback is one of these three handlers.
                    // Otherwise nothing is read here, and the untouched packet passes on.
                    if (this.fallbackHandler instanceof WorldPacketHandler || this.fallbackHandler instanceof MapMessageHandler || this.fallbackHandler instanceof GameMessageHandler) {
                        short cgCount;
                        byte levelId = packet.getInput().readByte();
                        byte gameMode = packet.getInput().readByte();
                        Vector players = new Vector();
                        // Game modes -1 and -2 carry no entry list and leave players empty. Other
                        // modes skip two shorts and then parse players and sprites.
                        if (gameMode != -1 && gameMode != -2) {
                            cgCount = packet.getInput().readShort();
                            short cfCount = packet.getInput().readShort();
                            players = parseEntries(packet);
                        }
                        Vector comps = null;
                        Vector effects = null;
                        // A presence flag as in -99, since the readers take their own counts.
                        cgCount = packet.getInput().readShort();
                        if (cgCount > 0) {
                            comps = readSpriteInfos(packet);
                            effects = readMapItems(packet);
                        }
                        // In midlet state 9, one short per entry follows, including for sprites.
                        // Only Actor2 entries keep it as score, so a sprite's short is consumed
                        // and skipped.
                        if (GameMidlet.state == 9) {
                            for (int i = 0; i < players.size(); ++i) {
                                short entryScore = packet.getInput().readShort();
                                if (!(players.elementAt(i) instanceof Actor2)) continue;
                                Actor2 pp = (Actor2) players.elementAt(i);
                                pp.score = entryScore;
                            }
                        }
                        GameState.getInstance().setRoomData(levelId, gameMode, players, comps, effects);
                        // GameMap.levelId is checked after setRoomData has run. Level 21 also
                        // resets panelState, registers GameMessageHandler, selects slot 0 and
                        // shows the exit prompt.
                        if (GameMap.levelId == 21) {
                            CanvasAvatar.panelState = 0;
                            GameMessageHandler.register();
                            GamePacketSender.getInstance().sendSelectSlot(0);
                            CanvasAvatar.showExitPrompt();
                        }
                    }
                    // Ends with break, so room packets also continue to the fallback handler
                    // afterwards.
                    break;
                }
                case 89: {
                    byte gameMode = packet.getInput().readByte();
                    // Mode 0 carries round state. Any other mode carries two ints for setScore.
                    if (gameMode == 0) {
                        byte bgCount = packet.getInput().readByte();
                        short itemId = packet.getInput().readShort();
                        int timeLimit = packet.getInput().readInt();
                        int bonusTime = packet.getInput().readInt();
                        short score = packet.getInput().readShort();
                        short bonus = packet.getInput().readShort();
                        GameState state = GameState.getInstance();
                        // Arguments are passed as bgCount, bonusTime, itemId, timeLimit, score,
                        // bonus, which is not the order they were read.
                        state.setRoundState(bgCount, bonusTime, itemId, timeLimit, score, bonus);
                    } else {
                        int boxLimit = packet.getInput().readInt();
                        int itemId = packet.getInput().readInt();
                        GameState state = GameState.getInstance();
                        state.setScore(boxLimit, itemId);
                    }
                    return;
                }
                case 122: {
                    byte layerId = packet.getInput().readByte();
                    byte gameMode = packet.getInput().readByte();
                    byte mapW = packet.getInput().readByte();
                    short mapH = packet.getInput().readShort();
                    short col = packet.getInput().readShort();
                    // enterLevel receives the mode, the width byte, the height short and the
                    // column short.
                    GameMap.enterLevel(gameMode, mapW, mapH, col);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Packets not fully handled above go to the fallback handler, or to the login messages below
        if (fallbackHandler != null) {
            fallbackHandler.handle(packet);
            return;
        }

        // Login-stage messages, handled only when no fallback handler is set. Other types fall
        // through with nothing done.
        try {
            switch (packet.type) {
                case -38: {
                    short itemId = packet.getInput().readShort();
                    // An item id of -1 has no slot view int, and 0 is passed instead.
                    int slotViewId = itemId != -1 ? packet.getInput().readInt() : 0;
                    GameState state = GameState.getInstance();
                    state.setNameId(itemId, slotViewId);
                    break;
                }
                case -17: {
                    GameMidlet.serverCode = packet.getInput().readByte();
                    GameMidlet.serverName = packet.getInput().readUTF();
                    // Server code and name are stored before reloadAll runs.
                    ItemRegistry.reloadAll();
                    break;
                }
                case -5: {
                    this.controller.showNotice(packet.getInput().readUTF());
                    break;
                }
                case -4: {
                    // The login reply replaces GameMidlet.player entirely. Its name comes from the
                    // controller session, not from the packet.
                    GameMidlet.player = new Actor2();
                    GameMidlet.player.targetId2 = packet.getInput().readInt();
                    GameMidlet.player.setName(GameController.getInstance().session.getPlayerName());
                    byte invCount = packet.getInput().readByte();
                    GameMidlet.player.items = new Vector();
                    for (int i = 0; i < invCount; ++i) {
                        ItemRef itemRef = new ItemRef();
                        itemRef.code = packet.getInput().readShort();
                        GameMidlet.player.addItem(itemRef);
                    }
                    GameMidlet.player.skin = packet.getInput().readByte();
                    GameMidlet.player.levelTier = packet.getInput().readByte();
                    GameMidlet.player.levelPercent = packet.getInput().readByte();
                    GameMidlet.player.setHp(packet.getInput().readInt());
                    // Five bytes fill extraData in order, the same layout that case -22 reads for
                    // another actor.
                    GameMidlet.player.extraData = new byte[5];
                    GameMidlet.player.extraData[0] = packet.getInput().readByte();
                    GameMidlet.player.extraData[1] = packet.getInput().readByte();
                    GameMidlet.player.extraData[2] = packet.getInput().readByte();
                    GameMidlet.player.extraData[3] = packet.getInput().readByte();
                    GameMidlet.player.extraData[4] = packet.getInput().readByte();
                    GameMidlet.player.stats[2] = packet.getInput().readInt();
                    GameMidlet.player.tier = packet.getInput().readByte();
                    // The second item pass reads one level byte and one name per entry of
                    // player.items, in list order.
                    for (int i = 0; i < GameMidlet.player.items.size(); ++i) {
                        ItemRef itemRef = (ItemRef) GameMidlet.player.items.elementAt(i);
                        itemRef.level = packet.getInput().readByte();
                        itemRef.name = packet.getInput().readUTF();
                    }
                    GameMidlet.player.mapSlot = packet.getInput().readShort();
                    // notices and eventsB are replaced, not appended to. Notices carry text and
                    // position only, while events add the hold key that -101 later matches for
                    // removal.
                    GameState.notices = new Vector();
                    byte noticeCount = packet.getInput().readByte();
                    for (int i = 0; i < noticeCount; ++i) {
                        ScrollText notice = new ScrollText();
                        notice.text = packet.getInput().readUTF();
                        notice.position = packet.getInput().readShort();
                        GameState.notices.addElement(notice);
                    }
                    GameState.eventsB = new Vector();
                    byte eventCount = packet.getInput().readByte();
                    for (int i = 0; i < eventCount; ++i) {
                        ScrollText event = new ScrollText();
                        event.hold = packet.getInput().readShort();
                        event.text = packet.getInput().readUTF();
                        event.position = packet.getInput().readShort();
                        GameState.eventsB.addElement(event);
                    }
                    GameState.getInstance().readyFlag = packet.getInput().readBoolean();
                    // If bytes remain, one state byte per event follows, in event order.
                    if (packet.getInput().available() > 0) {
                        for (int i = 0; i < eventCount; ++i) {
                            ScrollText event = (ScrollText) GameState.eventsB.elementAt(i);
                            event.state = packet.getInput().readByte();
                        }
                    }
                    // clientType keeps its previous value when this byte is absent.
                    if (packet.getInput().available() > 0) {
                        CanvasAvatar.clientType = packet.getInput().readByte();
                    }
                    // This short is read whether or not the optional byte above was present, and
                    // it sets levelTier again.
                    GameMidlet.player.levelTier = packet.getInput().readShort();
                    // clientType 1 or 2 switches the active tab to the default tab.
                    if (CanvasAvatar.clientType == 1 || CanvasAvatar.clientType == 2) {
                        Strings.activeTab = Strings.defaultTab;
                    }
                    GameMidlet.player.score = packet.getInput().readShort();
                    // hasBonus keeps its previous value when absent, and stats[3] is read whenever
                    // hasBonus is true, including a value left over from an earlier login.
                    if (packet.getInput().available() > 0) {
                        GameState.hasBonus = packet.getInput().readBoolean();
                    }
                    if (GameState.hasBonus) {
                        GameMidlet.player.stats[3] = packet.getInput().readInt();
                    }
                    // Each record is a col short, text, row short, amount int and kind byte.
                    byte recordCount = packet.getInput().readByte();
                    GameState.records = new Vector();
                    for (int i = 0; i < recordCount; ++i) {
                        DataRecord dataRecord = new DataRecord();
                        dataRecord.col = packet.getInput().readShort();
                        dataRecord.text = packet.getInput().readUTF();
                        dataRecord.row = packet.getInput().readShort();
                        dataRecord.amount = packet.getInput().readInt();
                        dataRecord.kind = packet.getInput().readByte();
                        GameState.records.addElement(dataRecord);
                    }
                    // onLogout and restorePurchases run only after every field of the reply has
                    // been read without error.
                    this.controller.onLogout();
                    BillingHelper.getInstance().restorePurchases();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
