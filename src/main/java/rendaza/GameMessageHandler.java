/*
 * Decodes server packets by their type code and hands each decoded payload to the tile map screen,
 * the input box or shared PacketHandler2 readers. register() installs one shared instance as
 * PacketHandler2's fallback handler. The -65 case calls MapMessageHandler.register() before
 * loadScene, which replaces this object as the fallback. Each case reads fields in the order the
 * server writes them, so reordering reads misaligns every later field. Any exception, including a
 * failed length check, is printed and ends handling of that packet; unknown type codes are
 * ignored.
 */
package rendaza;

import java.io.IOException;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class GameMessageHandler extends PacketSenderBase implements PacketHandler3 {
    /**
     * Created when the class loads, so register() always installs this same object.
     */
    private static GameMessageHandler instance = new GameMessageHandler();

    public static void register() {
        PacketHandler2.getInstance().fallbackHandler = instance;
    }

    @Override
    public final void handle(Packet packet) {
        try {
            switch (packet.type) {
                case -75:
                    // This value is stored in ItemUseAction, which later sends it together with
                    // the input box's text.
                    int uses = packet.input.readInt();
                    TileMapScreen screen = TileMapScreen.instance;
                    CanvasAvatar.inputBox.show(Strings.dialogMessage, new ItemUseAction(uses), 0);
                    break;
                case -73:
                    short width = packet.input.readShort();
                    int dataLength = packet.input.readInt();
                    // A negative length, or one larger than the bytes left, throws before the
                    // array is allocated, and the catch below logs it.
                    if (dataLength < 0 || dataLength > packet.input.available()) {
                        throw new IOException("Invalid tile data length: " + dataLength);
                    }
                    byte[] data = new byte[dataLength];
                    packet.input.read(data);
                    TileMapScreen.getInstance().saveTileMap(data, width);
                    break;
                case -67:
                    byte own = packet.input.readByte();
                    Vector indicators = null;
                    short idx = 0;
                    byte type;
                    // A nonzero own carries a list of target id and chosen index pairs, with type
                    // -1 marking that form; zero carries one idx and type instead, and indicators
                    // stays null.
                    if (own != 0) {
                        indicators = new Vector();
                        short len = packet.input.readShort();
                        for (int i = 0; i < len; i++) {
                            Actor2 indicator = new Actor2();
                            indicator.targetId2 = packet.input.readInt();
                            indicator.chosenIndex = packet.input.readByte();
                            indicators.addElement(indicator);
                        }
                        type = -1;
                    } else {
                        idx = packet.input.readShort();
                        type = packet.input.readByte();
                    }
                    TileMapScreen.getInstance().applyResult(own, type, idx, indicators);
                    break;
                case -66:
                    MapItem mapItem = new MapItem();
                    mapItem.spriteIndex = packet.input.readShort();
                    mapItem.width = packet.input.readByte();
                    mapItem.height = packet.input.readByte();
                    TileMapScreen.getInstance().removeItem(mapItem);
                    break;
                case -65:
                    byte sceneType = packet.input.readByte();
                    int ownerId = packet.input.readInt();
                    short count = packet.input.readShort();
                    // Each tile code arrives as one signed byte and is widened to short, so codes
                    // range from -128 to 127; a negative count throws and is caught below.
                    short[] tileCodes = new short[count];
                    for (int j = 0; j < count; j++)
                        tileCodes[j] = packet.input.readByte();
                    byte mapCols = packet.input.readByte();
                    Vector mapItems = new Vector();
                    short entryCount = packet.input.readShort();
                    for (int k = 0; k < entryCount; k++) {
                        MapItem mapItem2 = new MapItem();
                        mapItem2.spriteIndex = packet.input.readShort();
                        // positions arrive in 24-pixel tile units
                        mapItem2.width = mapItem2.gridX = packet.input.readByte() * 24;
                        // gridY and height are scaled the same way. For example, a received 3 becomes
                        // 72, and since bytes are signed, -1 becomes -24.
                        mapItem2.height = mapItem2.gridY = packet.input.readByte() * 24;
                        mapItem2.alpha = packet.input.readByte();
                        mapItems.addElement(mapItem2);
                    }
                    // parseEntries reads from the same stream, so it must come after the map
                    // items.
                    Vector entries = PacketHandler2.parseEntries(packet);
                    // Runs before loadScene, so MapMessageHandler is already the fallback handler
                    // when the scene loads.
                    MapMessageHandler.register();
                    TileMapScreen.getInstance().loadScene(sceneType, ownerId, tileCodes, mapCols, mapItems, entries);
                    break;
                case -46:
                    short selected = packet.input.readShort();
                    String notice = packet.input.readUTF();
                    TileMapScreen.getInstance().onResult(selected, notice);
                    break;
                case -43:
                    short rankCount = packet.input.readShort();
                    // Each entry is read as name, score and rank in that order; a negative count
                    // throws and is caught below.
                    RankEntry[] ranks = new RankEntry[rankCount];
                    for (int i = 0; i < rankCount; i++) {
                        ranks[i] = new RankEntry();
                        ranks[i].name = packet.input.readUTF();
                        ranks[i].score = packet.input.readInt();
                        ranks[i].rank = packet.input.readInt();
                    }
                    TileMapScreen.getInstance().setTileOptions(ranks);
                    break;
                // Types 51, 76 and 77 reuse shared readers; MapMessageHandler decodes the same
                // three payloads under 51, 54 and 55.
                case 51:
                    MapMessageHandler.readRoomInfo(packet);
                    break;
                case 76:
                    PacketHandler2.handleStageChange(packet);
                    break;
                case 77:
                    PacketHandler2.handleNameUpdate(packet);
                    break;
            }
        } catch (Exception e) {
            // The error is only logged; the handler stays registered and later packets are still
            // handled.
            e.printStackTrace();
        }
    }
}
