/*
 * Decodes server packets by their type code and applies each payload to GameState, BattleScreen3,
 * the player's status code or dialogs. register() creates a single instance lazily and installs it
 * as PacketHandler2's fallback handler, replacing whatever was there. readRoomInfo is static so
 * that GameMessageHandler can decode type 51 with the same reader. Fields are read in the order
 * the server writes them. Any exception is printed and ends handling of that packet, and unknown
 * types are ignored.
 */
package rendaza;

import java.io.IOException;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class MapMessageHandler extends PacketSenderBase implements PacketHandler3 {
    private static MapMessageHandler instance;

    public static void register() {
        // Repeated calls reuse one object, and the assignment below runs every time, so calling
        // register() again restores this handler as the fallback.
        if (instance == null) instance = new MapMessageHandler();
        PacketHandler2.getInstance().fallbackHandler = instance;
    }

    /**
     * Reads, in this order: target id, name, an item count followed by one short id per item, two
     * position shorts, level, a health byte, map slot and score. It then stores the built actor
     * through GameState.setRoom; a count of zero or less adds no items.
     */
    public static void readRoomInfo(Packet packet) throws IOException {
        Actor2 actor = new Actor2();
        actor.targetId2 = packet.input.readInt();
        actor.setName(packet.input.readUTF());
        byte itemCount = packet.input.readByte();
        for (int i = 0; i < itemCount; i++)
            actor.addItem(new ItemRef(packet.input.readShort()));
        // Java evaluates arguments left to right, so the first short read becomes the first
        // argument.
        actor.setPosition(packet.input.readShort(), packet.input.readShort());
        actor.level = packet.input.readByte();
        // stored as 100 minus the received value
        actor.hpPercent = (byte) (100 - packet.input.readByte());
        actor.mapSlot = packet.input.readShort();
        actor.score = packet.input.readShort();
        GameState.getInstance().setRoom(actor);
    }

    @Override
    public final void handle(Packet packet) {
        try {
            switch (packet.type) {
                case -69:
                    // The dialog's action is OpenScreenAction, which sends the position request
                    // 21, 0.
                    CanvasAvatar.showErrorDialog(Strings.confirmMessage, new OpenScreenAction());
                    break;
                case -38: {
                    // The reply to equip, on a map as well (PacketHandler2 reads it only without a
                    // fallback handler): the player's look changes.
                    short itemId = packet.input.readShort();
                    // An itemId of -1 carries no following int, and 0 is passed in its place.
                    GameState.getInstance().setNameId(itemId, itemId != -1 ? packet.input.readInt() : 0);
                    break;
                }
                case -68:
                    byte timeSeconds = packet.input.readByte();
                    int value = packet.input.readInt();
                    GameState.getInstance().setStatus(timeSeconds, value);
                    break;
                case 51:
                    readRoomInfo(packet);
                    break;
                case 53:
                    int slot = packet.input.readInt();
                    GameState.getInstance().setSlot(slot);
                    break;
                case 54:
                    PacketHandler2.handleStageChange(packet);
                    break;
                case 55:
                    PacketHandler2.handleNameUpdate(packet);
                    break;
                case 57:
                    int index2 = packet.input.readInt();
                    byte value2 = packet.input.readByte();
                    GameState.getInstance().setRank(index2, value2);
                    break;
                case 58:
                    int slotIdx = packet.input.readInt();
                    int playerId = packet.input.readInt();
                    short nameLen = packet.input.readShort();
                    // Only a nameLen of -1 means a UTF name follows; any other value sends no name
                    // and uses the empty string, and nameLen itself is still passed on.
                    String playerName = (nameLen == -1) ? packet.input.readUTF() : "";
                    int playerScore = packet.input.readInt();
                    byte playerLevel = packet.input.readByte();
                    GameState.getInstance().updateEntry(slotIdx, playerId, nameLen, playerName, playerScore, playerLevel);
                    break;
                case 59:
                    short idx = 0;
                    String name = "";
                    int id = packet.input.readInt();
                    int pid = packet.input.readInt();
                    short flag = packet.input.readShort();
                    // With flag -1 a UTF name follows and idx stays 0; otherwise a short idx
                    // follows and name stays empty.
                    if (flag == -1) {
                        name = packet.input.readUTF();
                    } else {
                        idx = packet.input.readShort();
                    }
                    GameState.getInstance().updateEntryShort(id, pid, flag, name, idx);
                    break;
                case 60:
                    byte indexCount = packet.input.readByte();
                    // Each index arrives as one signed byte. A negative count throws and is caught
                    // below, and in that case the dialogs are not cleared.
                    int[] indexes = new int[indexCount];
                    for (int i = 0; i < indexCount; i++) {
                        indexes[i] = packet.input.readByte();
                    }
                    GameState.getInstance().setIndexes(indexes);
                    CanvasAvatar.clearDialogs();
                    break;
                case 82:
                    int playerId2 = packet.input.readInt();
                    BattleScreen3.getInstance().selectTarget(playerId2);
                    break;
                case 84:
                    int playerId3 = packet.input.readInt();
                    short health = packet.input.readShort();
                    BattleScreen3.getInstance().setAction(playerId3, health);
                    break;
                case 85:
                    int id2 = packet.input.readInt();
                    BattleScreen3.getInstance().removeEntry(id2);
                    break;
                case 86:
                    boolean win = packet.input.readBoolean();
                    // Result text is sent only when win is false; a win passes the empty string.
                    String result = !win ? packet.input.readUTF() : "";
                    BattleScreen3.getInstance().onResult(win, result);
                    break;
                case 87:
                    int entryId = packet.input.readInt();
                    byte entryType = packet.input.readByte();
                    BattleScreen3.getInstance().addEntry(entryId, entryType);
                    break;
                case 88:
                    int type = packet.input.readInt();
                    byte lvl = packet.input.readByte();
                    byte cls = packet.input.readByte();
                    int max = packet.input.readInt();
                    short min = packet.input.readShort();
                    BattleScreen3.getInstance().showResult(type, lvl, cls, max, min);
                    break;
                case 91:
                    int splashId = packet.input.readInt();
                    short duration = packet.input.readShort();
                    short size = packet.input.readShort();
                    byte frameCount = packet.input.readByte();
                    byte[][] frames = new byte[frameCount][];
                    for (int i = 0; i < frameCount; i++) {
                        // Each frame is a short length followed by that many bytes; a negative
                        // length throws and is caught below.
                        frames[i] = new byte[packet.input.readShort()];
                        packet.input.read(frames[i]);
                    }
                    BattleScreen3.getInstance().onFrameData(splashId, duration, size, frames);
                    break;
                case 92:
                    boolean enabled = packet.input.readBoolean();
                    // guideActive is set whether the flag is true or false, but the status code
                    // short is present only when it is true.
                    GameState.guideActive = enabled;
                    if (enabled) {
                        GameMidlet.player.statusCode = packet.input.readShort();
                    }
                    break;
                case 93:
                    int code = packet.input.readInt();
                    int value3 = packet.input.readInt();
                    GameState.getInstance().updatePair(code, value3);
                    break;
            }
        } catch (Exception e) {
            // The error is only logged, and this handler stays installed as the fallback.
            e.printStackTrace();
        }
    }
}
