package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.BattleScreen;
import rendaza.FloatingText;
import rendaza.GameBoard;
import rendaza.OtherPlayer;

/**
 * Diamond, as a person plays it against the server stand-in: anna sits at table 2 of room 3
 * (Diamond), bob (a second player on the program's own SocketClient) beside her, ready; anna starts
 * (20: the 8 x 8 board, anna's turn) and taps two neighbouring cells that line up a run (21 each:
 * the stand-in clears the runs, refills and sends the board with bob's turn, 24); a tap out of turn
 * is dropped by the client; bob's swap without a run is refused (49, still his turn); after two
 * moves each the stand-in ends the game (51, the bet to the higher score), whose +/- floats beside
 * each player (the deals fixed by standin.seed 11: no tie).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class DiamondJobTest extends StandInRun {
    static {
        System.setProperty("standin.seed", "11");
    }

    private final int[][] board = new int[8][8];

    @Test
    public void playTwoMovesEachToTheResult() throws Exception {
        newAccount("anna");
        steps("tap 272 370", "wait 60",
                "tap 500 157", "wait 40", "tap 400 382", "wait 40", "tap 400 220", "wait 10", "tap 400 220", "wait 40");
        GameBoard game = GameBoard.resetSlots();
        assertSame(game, CanvasAvatar.currentState);
        int annaId = GameMidlet.player.targetId2;
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.send(-92, (byte) 0, (byte) 30);
        bob.send(6, (byte) 3);
        bob.send(12, (byte) 2, (byte) 1, "");
        bob.next(12);
        bob.send(16, (byte) 3, (byte) 2, true);
        // "Bat dau" (start): the board, anna first; with both seats filled and bob ready the button
        // blinks (blank 2 frames in 10), and a tap on a blank button is lost: tap again
        for (int i = 0; i < 5 && !BattleScreen.started; i++) {
            steps("wait 20", "tap 400 450", "wait 40");
        }
        assertTrue(BattleScreen.started);
        DataInputStream start = bob.next(20);
        start.skipBytes(3);
        assertEquals(annaId, start.readInt());
        readBoard(start);

        for (int round = 0; round < 2; round++) {
            // anna: a swap that lines up a run, tap by tap
            int[] m = move();
            steps(cell(m[0], m[1]), "wait 10");
            DataInputStream lit = bob.next(21);
            lit.skipBytes(2);
            assertEquals(annaId, lit.readInt());
            steps(cell(m[2], m[3]), "wait 10");
            DataInputStream after = bob.next(24);
            after.skipBytes(2);
            assertEquals(bobId, after.readInt());
            readBoard(after);
            steps("wait 20");
            assertEquals(board[m[0]][m[1]], pieceType(game, m[0], m[1]));

            // anna taps during bob's turn: the client sends nothing, no cell lights up
            steps(cell(0, 0), "wait 10");
            assertEquals(-1, field(game, "selectedRow"));

            if (round == 0) {
                // bob swaps two cells that line up nothing: refused, still his turn (49)
                int[] bad = noRun();
                bob.send(21, (byte) 3, (byte) 2, (byte) bad[0], (byte) bad[1]);
                bob.next(21);
                bob.send(21, (byte) 3, (byte) 2, (byte) bad[2], (byte) bad[3]);
                DataInputStream refused = bob.next(49);
                refused.skipBytes(2);
                assertEquals(bobId, refused.readInt());
            }
            m = move();
            bob.send(21, (byte) 3, (byte) 2, (byte) m[0], (byte) m[1]);
            bob.next(21);
            bob.send(21, (byte) 3, (byte) 2, (byte) m[2], (byte) m[3]);
            after = bob.next(24);
            after.skipBytes(2);
            assertEquals(annaId, after.readInt());
            readBoard(after);
            steps("wait 20");
        }

        // two moves each: 51, the bet (100) from the lower score to the higher, or none on a tie
        DataInputStream end = bob.next(51);
        end.skipBytes(2);
        assertEquals(annaId, end.readInt());
        int annaMoney = end.readInt();
        assertEquals(bobId, end.readInt());
        assertEquals(-annaMoney, end.readInt());
        assertEquals(100, Math.abs(annaMoney));
        // each score floats (yellow) at its player, who stands beside the board (anna left, bob right)
        // (checked once both have risen a little: they go 41 frames after their 30-frame delay)
        until("scores rising", () -> java.util.Arrays.stream(CanvasAvatar.effects.toArray())
                .filter(e -> ((FloatingText) e).offset > 5).count() == 2);
        Bitmap frame = super.game.frames(1);
        int size = field(game, "cellSize");
        assertScore(frame, annaMoney, BattleScreen.findPlayer(annaId), 0, field(game, "boardX"));
        assertScore(frame, -annaMoney, BattleScreen.findPlayer(bobId), field(game, "boardX") + 8 * size, CanvasAvatar.screenWidth);
        // "Tiep tuc" (continue) ends the review: the table waits for the next start
        steps("tap 400 450", "wait 10");
        assertFalse(BattleScreen.started);
        bob.disconnect();
    }

    private static void assertScore(Bitmap frame, int money, Actor2 player, int left, int right) {
        assertTrue(player.width > left && player.width < right);
        boolean floats = false;
        for (Object e : CanvasAvatar.effects) {
            FloatingText text = (FloatingText) e;
            floats |= text.text.equals((money > 0 ? "+" : "") + money) && text.x == player.width;
        }
        int yellow = 0;
        for (int y = 0; y < player.height; y++) {
            for (int x = Math.max(left, player.width - 60); x < Math.min(right, player.width + 60); x++) {
                int c = frame.getPixel(x, y);
                yellow += (c >> 16 & 255) > 200 && (c >> 8 & 255) > 200 && (c & 255) < 80 ? 1 : 0;
            }
        }
        assertTrue("score " + money + " not beside " + player.nameText, floats && yellow > 10);
    }

    private void readBoard(DataInputStream in) throws Exception {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                board[r][c] = in.readByte();
            }
        }
    }

    /** The first swap of neighbours that lines up three of a type. */
    private int[] move() {
        return find(true);
    }

    /** The first swap of neighbours that lines up nothing. */
    private int[] noRun() {
        return find(false);
    }

    private int[] find(boolean run) {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                for (int[] d : new int[][] {{0, 1}, {1, 0}}) {
                    int r2 = r + d[0];
                    int c2 = c + d[1];
                    if (r2 < 8 && c2 < 8) {
                        swap(r, c, r2, c2);
                        boolean found = hasRun();
                        swap(r, c, r2, c2);
                        if (found == run) {
                            return new int[] {r, c, r2, c2};
                        }
                    }
                }
            }
        }
        throw new AssertionError("no such swap");
    }

    private void swap(int r1, int c1, int r2, int c2) {
        int t = board[r1][c1];
        board[r1][c1] = board[r2][c2];
        board[r2][c2] = t;
    }

    private boolean hasRun() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                int t = board[r][c];
                if (c <= 5 && board[r][c + 1] == t && board[r][c + 2] == t
                        || r <= 5 && board[r + 1][c] == t && board[r + 2][c] == t) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A tap on the centre of a board cell. */
    private String cell(int row, int col) throws Exception {
        GameBoard game = GameBoard.resetSlots();
        int size = field(game, "cellSize");
        return "tap " + (field(game, "boardX") + col * size + size / 2) + " " + (field(game, "boardY") + row * size + size / 2);
    }

    private static int field(GameBoard game, String name) throws Exception {
        Field f = GameBoard.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(game);
    }

    private static int pieceType(GameBoard game, int row, int col) throws Exception {
        Field f = GameBoard.class.getDeclaredField("pieces");
        f.setAccessible(true);
        Object[][] pieces = (Object[][]) f.get(game);
        return ((rendaza.Item) pieces[row][col]).type;
    }
}
