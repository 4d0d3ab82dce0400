package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BattleScreen;
import rendaza.BattleScreen2;
import rendaza.BusyIndicator;
import rendaza.Cursor;
import rendaza.OtherPlayer;
import rendaza.Strings;

/**
 * Phom, as a person plays it against the server stand-in: anna sits at table 2 of room 2 (Phom), bob
 * (a second player on the program's own SocketClient) sits beside her and is ready; anna starts (20:
 * 9 cards each, her tenth by 63) and discards (11: 21 to both); each then draws (63) and discards,
 * four turns each, laying the melds down (62: 65) before the fourth discard; a discard with no card
 * raised is refused by the client; after the last discard the stand-in ends the round (51) with the
 * scores it computed from the hands left. "Danh" and "Ha phom" are the table's left soft key, which
 * the table's four icons cover on a touch screen: the test activates it as that key does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class PhomJobTest extends StandInRun {
    private OtherPlayer bob;
    private final List<Integer> bobHand = new ArrayList<>();

    @Test
    public void playARoundToItsScores() throws Exception {
        newAccount("anna");
        steps("tap 272 370", "wait 60",
                "tap 300 157", "wait 40", "tap 400 302", "wait 40", "tap 400 220", "wait 10", "tap 400 220", "wait 40");
        BattleScreen2 table = BattleScreen2.resetSlots();
        assertSame(table, CanvasAvatar.currentState);
        bob = new OtherPlayer(server.getPort());
        bob.logIn("bob");
        bob.send(-92, (byte) 0, (byte) 30);
        bob.send(6, (byte) 2);
        bob.send(12, (byte) 2, (byte) 1, "");
        bob.next(12);
        bob.send(16, (byte) 2, (byte) 2, true);
        // "Bat dau" (start): 9 cards each, and anna's tenth. The turn timer (12 s, from the deal) is
        // not what this test checks: its turns last an hour, so that a slow machine's frames do not
        // run them out; the steps wait on the table's state, not on frames counted for the timer.
        steps("wait 20", "tap 400 450");
        for (int i = 0; i < 600 && !BattleScreen.started; i++) {
            steps("wait 1");
        }
        assertTrue(BattleScreen.started);
        BattleScreen.max = 3600;
        DataInputStream deal = bob.next(20);
        deal.skipBytes(3);
        for (int i = 0; i < 9; i++) {
            bobHand.add((int) deal.readByte());
        }
        until("the deal", () -> cards().size() == 10);

        for (int turn = 1; turn <= 4; turn++) {
            if (turn > 1) {
                // "Boc" (draw), the right soft key: 63 brings anna's card
                int before = cards().size();
                steps("tap 710 450");
                until("the drawn card", () -> cards().size() == before + 1);
            }
            if (turn == 2) {
                // "Danh" with no card raised: the client refuses it and sends nothing
                table.first.activate();
                steps("wait 10");
                assertEquals(Strings.noCardSelected, dialogText());
                steps("tap 400 240", "wait 10");
            }
            if (turn == 4) {
                // "Ha phom": 62 sends the hand; 65 lays down the melds the stand-in found
                assertEquals(Strings.downPhom, table.first.label);
                table.first.activate();
                steps("wait 30");
                bob.next(65);
            }
            discard(table);
            Cursor raised = null;
            if (turn == 4) {
                // a card anna raises while bob lays down: his melds (65) lower it
                for (Cursor c : hand()) {
                    if (c.cellIndex != -1) {
                        raised = c;
                    }
                }
                steps("tap " + raised.x + " 415", "wait 10");
                assertTrue(raised.visible);
            }
            bobTurn(raised);
        }

        // after bob's fourth discard the round is over: 51 with each seat's score
        DataInputStream end = bob.next(51);
        end.skipBytes(2 + 16);
        int[] scores = new int[4];
        for (int i = 0; i < 4; i++) {
            scores[i] = end.readInt();
        }
        List<List<Integer>> hands = new ArrayList<>();
        hands.add(new ArrayList<>());
        while (end.available() > 0) {
            int c = end.readByte();
            if (c == -1) {
                hands.add(new ArrayList<>());
            } else {
                hands.get(hands.size() - 1).add(c);
            }
        }
        assertEquals(cards(), sorted(hands.get(0)));
        assertEquals(sorted(bobHand), sorted(hands.get(1)));
        for (int seat = 0; seat < 2; seat++) {
            int points = 0;
            for (int c : hands.get(seat)) {
                points += c / 4 + 1;
            }
            assertTrue(scores[seat] == -2 || scores[seat] == points);
        }
        assertEquals(-1, scores[2]);
        Field seatScores = BattleScreen2.class.getDeclaredField("seatScores");
        seatScores.setAccessible(true);
        until("the scores " + java.util.Arrays.toString(scores),
                () -> java.util.Arrays.equals(scores, (int[]) get(seatScores, table)));
        bob.disconnect();
    }

    /** Anna raises a card of no group and discards it ("Danh"); 21 shows it to bob. */
    private void discard(BattleScreen2 table) throws Exception {
        until("the hand in place", () -> {
            for (Cursor c : hand()) {
                if (c.cellIndex != -1 && (c.x != c.targetX || c.y != c.targetY)) {
                    return false;
                }
            }
            return true;
        });
        int card = -1;
        for (Cursor c : hand()) {
            if (c.cellIndex != -1 && (c.state == 0 || card == -1)) {
                card = c.cellIndex;
            }
        }
        for (Cursor c : hand()) {
            if (c.cellIndex == card) {
                steps("tap " + c.x + " 415", "wait 10");
            }
        }
        assertEquals(Strings.fire, table.first.label);
        table.first.activate();
        DataInputStream play = bob.next(21);
        play.skipBytes(2 + 8);
        assertEquals(card, play.readByte());
        int played = card;
        until("the card played", () -> !cards().contains(played));
    }

    /**
     * Bob draws (63), lays down on his fourth turn (62: 65), when anna's raised card is lowered,
     * and discards his first card (11).
     */
    private void bobTurn(Cursor raised) throws Exception {
        boolean layDown = raised != null;
        bob.send(63, (byte) 2, (byte) 2);
        DataInputStream drawn = bob.next(63);
        drawn.skipBytes(2);
        bobHand.add((int) drawn.readByte());
        if (layDown) {
            Object[] fields = new Object[13];
            fields[0] = (byte) 2;
            fields[1] = (byte) 2;
            fields[2] = (byte) 10;
            for (int i = 0; i < 10; i++) {
                fields[3 + i] = (byte) (i < bobHand.size() ? bobHand.get(i) : -1);
            }
            bob.send(62, fields);
            DataInputStream laid = bob.next(65);
            laid.skipBytes(2 + 4);
            assertTrue(laid.readBoolean());
            laid.skipBytes(1 + 16);
            while (laid.available() > 0) {
                bobHand.remove((Integer) (int) laid.readByte());
            }
            until("anna's card lowered", () -> !raised.visible);
            for (Cursor c : hand()) {
                if (c.cellIndex != -1) {
                    assertEquals(c.targetY, raised.targetY);
                }
            }
        }
        int card = bobHand.remove(0);
        bob.send(11, (byte) 2, (byte) 2, card);
        bob.next(21);
        Field turn = BattleScreen2.class.getDeclaredField("turnIndex");
        turn.setAccessible(true);
        until("anna's turn", () -> (int) get(turn, BattleScreen2.resetSlots()) == GameMidlet.player.targetId2);
    }

    private static List<Integer> sorted(List<Integer> cards) {
        List<Integer> list = new ArrayList<>(cards);
        java.util.Collections.sort(list);
        return list;
    }

    private static List<Integer> cards() {
        List<Integer> list = new ArrayList<>();
        for (Cursor c : hand()) {
            if (c.cellIndex != -1) {
                list.add((int) c.cellIndex);
            }
        }
        java.util.Collections.sort(list);
        return list;
    }

    private static Cursor[] hand() {
        try {
            Field f = BattleScreen2.class.getDeclaredField("hand");
            f.setAccessible(true);
            return (Cursor[]) f.get(BattleScreen2.resetSlots());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static String dialogText() throws Exception {
        Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
