package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import android.graphics.Bitmap;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BattleScreen3;
import rendaza.FloatingText;
import rendaza.GameMap;
import rendaza.GameState;
import rendaza.ItemRef;
import rendaza.ItemGridScreen;
import rendaza.ItemRegistry;
import rendaza.MenuItem;
import rendaza.TailChain;

/**
 * Fishing, as a person reaches it from the city, against the server stand-in: the fishing place's
 * door in the city wall (code 14) leads to level 14; a walk to a seat on the bank (cell flag 54)
 * sits the player down and asks to fish [86]; the stand-in lends a rod (-38) and says yes (86), the
 * line goes out ([82] -> 82). A bite (91) shows arrows to tap on the pad; the taps go as [84] and
 * the stand-in answers the catch (84, the fish into the bag), the client pulls [85], the line comes
 * in with the fish shown over the player, and casts again ([82]). The client
 * takes a bite only once its line rests (TailChain), which the lent rod lets every line do. "Thu can"
 * reels in: the fishing place again, its menu's bag with the fish.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FishingJobTest extends StandInRun {
    /** Taps on the direction pad BattleScreen3 draws at (140, 240) on 800 x 480: 1 left, 2 up, 3 right, 4 down. */
    private static final String[] PAD = {null, "tap 60 240", "tap 140 160", "tap 220 240", "tap 140 320"};

    /** The direction an arrow frame shows: its dark blue pixels lean toward the head. */
    private static int arrow(Bitmap frame) {
        long sx = 0;
        long sy = 0;
        int w = frame.getWidth();
        int h = frame.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = frame.getPixel(x, y);
                if ((c & 0xff) > 0x60 && (c >> 16 & 0xff) < 0x60) {
                    sx += 2 * x - (w - 1);
                    sy += 2 * y - (h - 1);
                }
            }
        }
        if (Math.abs(sx) > Math.abs(sy)) {
            return sx > 0 ? 3 : 1;
        }
        return sy > 0 ? 4 : 2;
    }

    private static Object field(String name) throws Exception {
        Field f = BattleScreen3.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(BattleScreen3.getInstance());
    }

    @Test
    public void walkToASeatCastAndAnswerTheBite() throws Exception {
        // log in, create the avatar, pick "City"; the fishing place's door (cells 4-5 of the wall row)
        newAccount("angler");
        steps("tap 208 170", "wait 60", "tap 240 120", "wait 80");
        assertEquals(14, GameMap.levelId);

        // a seat on the bank (row 2, cells 8-13): sit, the rod is lent, the line goes out
        game.step("tap 504 304");
        game.step("wait 60");
        assertSame(BattleScreen3.getInstance(), CanvasAvatar.currentState);
        assertNotNull(ItemRegistry.findItemIn(70, GameMidlet.player.items));
        TailChain line = (TailChain) field("currentEntry");
        assertTrue(GameState.chains.contains(line));
        assertSame(GameMidlet.player, line.owner);

        // the bite: tap the arrows it shows; the stand-in answers the catch (84), the client pulls
        for (int i = 0; i < 40 && field("frames") == null; i++) {
            game.step("wait 10");
            Thread.sleep(100);
        }
        Bitmap[] frames = (Bitmap[]) field("frames");
        assertNotNull("the bite was taken by a line of " + line.segmentCount + " links", frames);
        for (Bitmap frame : frames) {
            game.step(PAD[arrow(frame)]);
            game.step("wait 5");
        }
        assertEquals(frames.length, field("frameIndex"));
        // the catch (84) makes the client pull [85]; the stand-in's 85 takes this line in, and the
        // client casts again: a new line goes out
        for (int i = 0; i < 20 && GameState.chains.contains(line); i++) {
            game.step("wait 5");
            Thread.sleep(50);
        }
        assertTrue("caught " + line.targetIndex, line.targetIndex >= 600 && line.targetIndex <= 602);
        assertTrue(!GameState.chains.contains(line));
        // the line comes in with the fish: it floats up over the player (its clip came with the
        // catalogue), and it went into the bag (-47)
        boolean fishShown = false;
        for (Object effect : CanvasAvatar.effects.toArray()) {
            fishShown |= ((FloatingText) effect).bitmap != null;
        }
        assertTrue("no fish shown", fishShown);
        assertEquals(line.targetIndex, ((ItemRef) GameMidlet.otherItems.lastElement()).code);
        game.step("wait 10");
        assertTrue(GameState.chains.contains(field("currentEntry")));

        // "Thu can" reels in: the fishing place is current again with its menu, whose bag holds the fish
        steps("tap 713 447", "wait 40");
        assertSame(GameState.instance, CanvasAvatar.currentState);
        steps("tap 88 447", "wait 20", "tap 400 85", "wait 20");
        Vector container = ItemGridScreen.instance.itemLists[1];
        assertEquals("fish " + line.targetIndex, ((MenuItem) container.lastElement()).label);
    }
}
