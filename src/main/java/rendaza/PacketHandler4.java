/*
 * Handles the packets of one card-table game. init sets the table's static state and registers the
 * single instance as MainPacketHandler's fallback. handle reads two leading bytes and acts only
 * when BattleScreen.matchesZone accepts them. It then parses the body by packet.type and forwards
 * it to the TrickScreen returned by TrickScreen.resetSlots() and to BattleScreen. Any exception
 * while reading or handling is printed and swallowed, so a short or malformed packet stops
 * handling with the steps that already ran left in place.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class PacketHandler4 implements PacketHandler3 {
    private static PacketHandler4 instance = new PacketHandler4();

    public static void init() {
        BattleScreen.slot = 4;
        TableView.mode = 1;
        RoomScreen.roomName = Strings.boardNames[0];
        // init must run before packets arrive, because it is what hooks this handler in as the
        // fallback.
        MainPacketHandler.roomManager = TrickScreen.resetSlots();
        MainPacketHandler.instance.fallback = instance;
    }

    @Override
    public final void handle(Packet packet) {
        try {
            // Both bytes are read even when the match fails, and the type switch runs only on a
            // match.
            if (BattleScreen.matchesZone(packet.input.readByte(), packet.input.readByte())) {
                int slot;
                Cursor cursorObj;
                TrickScreen tableScreen;
                short count;
                Vector vector;
                switch (packet.type) {
                    case 20: {
                        // Body: a colour byte, 13 card bytes each wrapped in a Cursor, then an int
                        // slot.
                        byte color = packet.input.readByte();
                        vector = new Vector();
                        for (int i = 0; i < 13; i++) {
                            cursorObj = new Cursor(packet.input.readByte());
                            vector.addElement(cursorObj);
                        }
                        slot = packet.input.readInt();
                        CanvasAvatar.clearDialogs();
                        BattleScreen.clearReadyFlags();
                        (tableScreen = TrickScreen.resetSlots()).startRound(slot, color, vector);
                        // Code 53 is sent back only after the round has been started locally.
                        ServerRequestSender.getInstance().sendCode53();
                        break;
                    }

                    case 21: {
                        slot = packet.input.readInt();
                        // Body: an int slot, a count byte, that many bytes, then an int. A count
                        // byte above 127 reads as negative, so the array allocation throws and the
                        // outer catch ends handling.
                        count = (short) packet.input.readByte();
                        byte[] values = new byte[count];
                        for (int i = 0; i < count; i++) {
                            values[i] = packet.input.readByte();
                        }
                        int extraValue = packet.input.readInt();
                        TrickScreen.resetSlots().animating = true;
                        TrickScreen.resetSlots().playCards(slot, values, extraValue);
                        // animating is set before playCards, and the slots are placed again after
                        // it.
                        BattleScreen.instance.placeSlots();
                        break;
                    }

                    case 49: {
                        // Body: two ints and a boolean, passed in order to setTurn.
                        int line = packet.input.readInt();
                        int value = packet.input.readInt();
                        boolean payload = packet.input.readBoolean();
                        tableScreen = TrickScreen.resetSlots();
                        tableScreen.setTurn(line, value, payload);
                        break;
                    }

                    case 50: {
                        // autoSort is turned off before confirmStart. The candidate list after it
                        // is optional and is read only if bytes remain.
                        TrickScreen.resetSlots().autoSort = false;
                        TrickScreen.resetSlots();
                        TrickScreen.confirmStart();
                        if (packet.input.available() > 0) {
                            int user = packet.input.readInt();
                            // A size byte, then that many values; a size above 127 reads as
                            // negative and throws into the outer catch.
                            byte arraySize = packet.input.readByte();
                            byte[] array = new byte[arraySize];
                            for (int i = 0; i < arraySize; i++) {
                                array[i] = packet.input.readByte();
                            }
                            TrickScreen.resetSlots().setCandidates(user, array);
                        }
                        break;
                    }

                    case 51: {
                        // Body: an int user, a count byte and two ints, passed unchanged to
                        // applyScore.
                        int user = packet.input.readInt();
                        byte count1 = packet.input.readByte();
                        int mang = packet.input.readInt();
                        int target = packet.input.readInt();
                        TrickScreen.resetSlots();
                        TrickScreen.applyScore(user, count1, mang, target);
                        break;
                    }

                    case 53: {
                        // Body: the id whose chat gets the forced-finish line, then up to 13
                        // candidate bytes.
                        int end = packet.input.readInt();
                        byte mangtu[] = new byte[13];
                        // a short packet carries no candidates
                        try {
                            for (int i = 0; (i < 13); i++) {
                                mangtu[i] = packet.input.readByte();
                            }
                        } catch (Exception e) {
                            mangtu = null;
                        }
                        // Runs whether or not candidates were read; candidates are set only after
                        // confirmStart.
                        CanvasAvatar.clearDialogs();
                        TrickScreen.resetSlots();
                        TrickScreen.confirmStart();
                        if (mangtu != null)
                            TrickScreen.resetSlots().setCandidates(end, mangtu);
                        int id = end;
                        BattleScreen.showChat(id, Strings.forceFinish);
                        break;
                    }

                    case 54:
                        // Body: one string read with readUTF and passed unchanged to showMessage.
                        // This case then runs into default, which only breaks.
                        String json = packet.input.readUTF();
                        TrickScreen.resetSlots().showMessage(json);

                    default:
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
