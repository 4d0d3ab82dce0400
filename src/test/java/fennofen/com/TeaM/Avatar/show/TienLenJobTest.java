package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BattleScreen;
import rendaza.Cursor;
import rendaza.OtherPlayer;
import rendaza.TrickScreen;

/**
 * Tien Len, as a person plays it against the server stand-in (its deals fixed by standin.seed 7): anna
 * sits at table 2 of room 1, bob (a second player on the program's own SocketClient) sits beside her
 * and is ready (16); anna starts (20: 13 cards each, anna first), taps her cards and "Danh" (21), and
 * bob answers with plays (21) and passes (49); a single on bob's pair is refused by the client's rule;
 * anna plays out her hand and the round ends with the scores the stand-in computed (50, 51).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class TienLenJobTest extends StandInRun {
    static {
        System.setProperty("standin.seed", "7");
    }

    private OtherPlayer bob;

    @Test
    public void playARoundToItsScores() throws Exception {
        newAccount("anna");
        steps("tap 272 370", "wait 60",
                "tap 100 157", "wait 40", "tap 400 222", "wait 40", "tap 400 220", "wait 10", "tap 400 220", "wait 40");
        assertSame(TrickScreen.resetSlots(), CanvasAvatar.currentState);
        bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.send(-92, (byte) 0, (byte) 30);
        bob.send(6, (byte) 1);
        bob.send(12, (byte) 2, (byte) 1, "");
        bob.next(12);
        bob.send(16, (byte) 1, (byte) 2, true);
        // "Bat dau" (start): the deal; anna holds the lowest card and leads
        steps("wait 20", "tap 400 450");
        for (int i = 0; i < 600 && !BattleScreen.started; i++) {
            steps("wait 1");
        }
        steps("wait 1");
        assertTrue(BattleScreen.started);
        // the turn timer (20 s, from the deal) is not what this test checks: its turns last an hour,
        // so that a slow machine's frames do not run them out
        BattleScreen.max = 3600;
        BattleScreen.tick = System.currentTimeMillis() + BattleScreen.max * 1000L;
        steps("wait 60");
        assertEquals(13, hand().size());
        DataInputStream deal = bob.next(20);
        deal.skipBytes(3 + 13);
        assertEquals(GameMidlet.player.targetId2, deal.readInt());

        play(1, 2);                                     // a pair of 3s
        assertPlayed(GameMidlet.player.targetId2, 2);
        bob.send(21, (byte) 1, (byte) 2, (byte) 2, (byte) 18, (byte) 19);   // a pair of 7s
        assertPlayed(bobId, 2);
        play(36, 38);                                   // a pair of queens
        assertPlayed(GameMidlet.player.targetId2, 2);
        bob.send(21, (byte) 1, (byte) 2, (byte) 2, (byte) 41, (byte) 42);   // a pair of kings
        assertPlayed(bobId, 2);
        // a single ace on the kings: the client refuses it (no 21 goes out) and keeps the turn
        play(45);
        assertEquals(9, hand().size());
        tap(45);
        play(45, 47);                                   // the pair of aces
        assertPlayed(GameMidlet.player.targetId2, 2);
        bob.send(49, (byte) 1, (byte) 2);               // bob passes: a new trick for anna
        DataInputStream pass = bob.next(49);
        pass.skipBytes(2);
        assertEquals(bobId, pass.readInt());
        assertEquals(GameMidlet.player.targetId2, pass.readInt());
        assertTrue(pass.readBoolean());
        play(48, 50, 51);                               // three 2s
        for (int card : new int[] {11, 15, 25}) {
            bob.send(49, (byte) 1, (byte) 2);
            bob.next(49);
            play(card);
        }
        bob.send(49, (byte) 1, (byte) 2);
        bob.next(49);
        play(34);                                       // anna's last card: the round is over
        DataInputStream end = bob.next(50);
        end.skipBytes(2);
        assertEquals(bobId, end.readInt());
        assertEquals(9, end.readByte());
        DataInputStream first = bob.next(51);
        first.skipBytes(2);
        assertEquals(GameMidlet.player.targetId2, first.readInt());
        assertEquals(0, first.readByte());
        assertEquals(100, first.readInt());
        steps("wait 20");
        assertTrue(BattleScreen.reviewMode);
        assertEquals(0, hand().size());
        bob.disconnect();
    }

    /** Taps the given cards of anna's hand, then "Danh". */
    private void play(int... cards) throws Exception {
        for (int card : cards) {
            tap(card);
        }
        steps("tap 400 450", "wait 20");
    }

    /** A tap on the visible top-left part of a card of anna's hand. */
    private void tap(int card) throws Exception {
        for (Object o : hand()) {
            Cursor c = (Cursor) o;
            if (c.cellIndex == card) {
                steps("tap " + (c.x - 40) + " 380", "wait 5");
                return;
            }
        }
        throw new AssertionError("no card " + card);
    }

    private void assertPlayed(int player, int count) throws Exception {
        DataInputStream play = bob.next(21);
        play.skipBytes(2);
        assertEquals(player, play.readInt());
        assertEquals(count, play.readByte());
        steps("wait 20");
    }

    private static Vector<?> hand() throws Exception {
        Field f = TrickScreen.class.getDeclaredField("hand");
        f.setAccessible(true);
        return (Vector<?>) f.get(TrickScreen.resetSlots());
    }
}
