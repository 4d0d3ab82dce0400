package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.FarmScreen;

/**
 * The farm store, as scripts/steps-farm-store.txt plays it: on the own farm the menu's store opens
 * (its seeds tab reads the farm table's products); 3 carrots and 2 cabbages are bought in coins
 * (62), the coins shown top right change, 99 carrots are refused (more than the coins), and a hen
 * is bought (71) and shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmStoreJobTest extends StandInRun {
    @Test
    public void buySeedsAndAHen() throws Exception {
        newAccount("farmer");
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        int coins = GameMidlet.player.stats[1];
        int[] shown = coinsShown();
        // the store's seeds tab, the carrot: 3 in coins
        steps("tap 88 447", "wait 20", "tap 400 85", "wait 30", "tap 375 48", "wait 20", "tap 265 125", "wait 20",
                "tap 570 378", "wait 20", "tap 400 345", "text \"3\"", "done", "wait 5", "tap 400 415", "wait 20",
                "tap 280 278", "wait 20");
        assertEquals(6, FarmScreen.findInventoryItem((short) 2).value);
        assertEquals(coins - 60, GameMidlet.player.stats[1]);
        assertFalse("the coins on screen changed", Arrays.equals(shown, coinsShown()));
        // 99 cost more than the coins left: refused, nothing changes
        steps("tap 570 378", "wait 20", "tap 400 345", "text \"99\"", "done", "wait 5", "tap 400 415", "wait 20",
                "tap 280 278", "wait 20");
        assertFalse(CanvasAvatar.dialog.hidden);
        assertEquals(6, FarmScreen.findInventoryItem((short) 2).value);
        assertEquals(coins - 60, GameMidlet.player.stats[1]);
        // the cabbage: 2; then a hen in coins
        steps("tap 400 278", "wait 10", "tap 177 125", "wait 20", "tap 570 378", "wait 20", "tap 400 345",
                "text \"2\"", "done", "wait 5", "tap 400 415", "wait 20", "tap 280 278", "wait 20");
        assertEquals(7, FarmScreen.findInventoryItem((short) 1).value);
        steps("tap 225 48", "wait 20", "tap 570 378", "wait 20", "tap 160 293", "wait 30");
        assertEquals(coins - 60 - 20 - 100, GameMidlet.player.stats[1]);
        assertEquals("the new hen is on the farm", 2, FarmScreen.animals.size());
    }

    /** The top right of a frame, where the farm's coins are drawn on the money bar. */
    private int[] coinsShown() throws Exception {
        Bitmap frame = game.frames(1);
        int[] pixels = new int[130 * 40];
        frame.getPixels(pixels, 0, 130, frame.getWidth() - 135, 0, 130, 40);
        return pixels;
    }
}
