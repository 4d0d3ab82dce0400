package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BusyIndicator;
import rendaza.CircleMenuScreen;
import rendaza.GameMap;
import rendaza.GameState;
import rendaza.ItemRef;
import rendaza.MenuItem;
import rendaza.MovingSprite;
import rendaza.OtherPlayer;
import rendaza.Strings;

/**
 * Items on the map and the bag, against the server stand-in: the city's room data (50) lays two
 * items (parts 11 and 21) beside the player; a tap on one lists it by its name and its entry picks it up (89),
 * it leaves the map for everyone there (89 to the second player, whose late pick-up is refused) and
 * goes into the bag (-47). In the bag's container "Chon" puts a part on (-41; -38 changes the look,
 * the part worn before goes into the bag); "Chon" on a worn part (-38) is refused. "Dat lai" (-13) puts
 * the look chosen at creation back on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class BagJobTest extends StandInRun {
    @Test
    public void pickUpTwoItemsAndPutThemOn() throws Exception {
        // bob is in the city first: he sees the items go
        OtherPlayer bob = new OtherPlayer(server.getPort());
        bob.logIn("bob");
        bob.enterCityAt(300);
        newAccount("anna");
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        assertEquals(2, sprites());
        short worn10 = worn(10, 11);
        short worn20 = worn(20, 21);

        // a tap on each item lists it, by its name and drawn in its entry (part 11 blue); the entry picks it up
        steps("tap 100 280", "wait 40");
        assertEquals("part 11", listed());
        assertEquals(0xff2d4bb4, game.frames(1).getPixel(235, 260));
        steps("tap 235 280", "wait 40", "tap 200 370", "wait 40");
        assertEquals("part 21", listed());
        steps("tap 295 345", "wait 40");
        assertEquals(0, sprites());
        assertEquals(Arrays.asList((short) 11, (short) 21), bag());
        DataInputStream gone = bob.next(89);
        assertEquals(1, gone.readByte());
        assertEquals(1, gone.readInt());
        int first = gone.readInt();
        bob.send(89, (byte) 0, first);
        assertEquals("That item is not here any more.", bob.next(-9).readUTF());

        // the bag's container: "Chon" puts part 11 on; reopened, part 21 (now first) too
        steps("tap 88 447", "wait 20", "tap 400 85", "wait 20", "tap 420 48", "wait 20", "tap 577 403", "wait 40",
                "tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 85", "wait 20", "tap 420 48", "wait 20",
                "tap 577 403", "wait 40");
        assertTrue(wears(11));
        assertTrue(wears(21));
        List<Short> expected = new ArrayList<>(Arrays.asList(worn10, worn20));
        List<Short> now = bag();
        expected.sort(null);
        now.sort(null);
        assertEquals(expected, now);

        // a worn part's "Chon" (-38) is refused
        steps("tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 85", "wait 20", "tap 577 403", "wait 40");
        assertTrue(dialogText().matches("You wear part \\d+ already\\."));

        // the container's "Dat lai" and "Co" [-13 0]: the look chosen at creation comes back (-38 each;
        // the wait prompt closes), parts 11 and 21 go into the bag (-47) unless it wore them already
        steps("tap 400 278", "wait 10", "tap 88 447", "wait 20", "tap 400 85", "wait 20", "tap 420 48", "wait 20",
                "tap 577 451", "wait 20", "tap 280 278", "wait 20");
        List<Short> picked = Arrays.asList((short) 11, (short) 21);
        for (int i = 0; i < 40 && (waiting() || !wears(worn10) || !wears(worn20) || !picked.equals(sorted(bag()))); i++) {
            game.step("wait 5");
        }
        assertFalse(waiting());
        assertTrue(wears(worn10) && wears(worn20));
        assertEquals(picked, sorted(bag()));
        bob.disconnect();
    }

    private static int sprites() {
        int n = 0;
        for (Object o : GameMap.actors) {
            n += o instanceof MovingSprite ? 1 : 0;
        }
        return n;
    }

    private static List<Short> bag() {
        List<Short> codes = new ArrayList<>();
        for (Object o : GameMidlet.otherItems) {
            codes.add(((ItemRef) o).code);
        }
        return codes;
    }

    /** The label of the tap list's first entry. */
    private static String listed() throws Exception {
        java.lang.reflect.Field items = CircleMenuScreen.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((MenuItem) ((Vector) items.get(CircleMenuScreen.instance)).elementAt(0)).label;
    }

    private static List<Short> sorted(List<Short> codes) {
        codes.sort(null);
        return codes;
    }

    /** The wait prompt ("Vui long cho") is up. */
    private static boolean waiting() throws Exception {
        return !CanvasAvatar.dialog.hidden && Strings.pleaseWait.equals(dialogText());
    }

    private static boolean wears(int code) {
        for (Object o : GameMidlet.player.items) {
            if (((ItemRef) o).code == code) {
                return true;
            }
        }
        return false;
    }

    /** The part of a category (one of two codes) the new avatar wears. */
    private static short worn(int a, int b) {
        assertFalse(wears(a) && wears(b));
        return (short) (wears(a) ? a : b);
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
