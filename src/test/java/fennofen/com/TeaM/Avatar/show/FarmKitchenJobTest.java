package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.CountdownTile;
import rendaza.FarmScreen;
import rendaza.ItemGridScreen;
import server.StandInServer;

/**
 * The kitchen and the warehouse, as scripts/steps-farm-kitchen.txt plays them: two cabbages are
 * harvested; the salad is refused by the client (no carrot); boiled cabbage is cooked (91, 60) and,
 * with the kitchen opened again on its timer, quick-cooked ("Nau nhanh", "Co": 93, 92), which
 * stores the dish and closes the kitchen; the cabbage left and the dish are sold from the warehouse
 * (85) for their coins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmKitchenJobTest extends StandInRun {
    @Test
    public void cookAndSell() throws Exception {
        newAccount("farmer");
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        steps("tap 168 310", "wait 10", "tap 330 263", "wait 10", "tap 168 360", "wait 10", "tap 330 263");
        until("ripe", () -> ((CountdownTile) FarmScreen.plots.elementAt(1)).frame == 5);
        StandInServer.holdClock(true); // neither withers while the steps harvest them
        steps("tap 168 310", "wait 10", "tap 400 263", "wait 20", "tap 168 360", "wait 10", "tap 400 263", "wait 20");
        StandInServer.holdClock(false);
        assertEquals(2, FarmScreen.findStoredItem((short) 201).value);
        steps("tap 88 447", "wait 20", "tap 400 225", "wait 30", "tap 265 125", "wait 20", "tap 570 378", "wait 20",
                "tap 400 278", "wait 10");
        assertEquals("the salad refused", 0, FarmScreen.targetSlot);
        steps("tap 177 125", "wait 10", "tap 570 378", "wait 10", "tap 672 80", "wait 10", "tap 88 447", "wait 10",
                "tap 400 225", "wait 20");
        assertEquals("cooking", 1, FarmScreen.targetSlot);
        assertSame(ItemGridScreen.instance, CanvasAvatar.currentState);
        steps("tap 265 125", "wait 10", "tap 228 450", "wait 20", "tap 280 278", "wait 30");
        assertEquals("cooked", 0, FarmScreen.targetSlot);
        assertNotSame("the kitchen closed", ItemGridScreen.instance, CanvasAvatar.currentState);
        assertEquals(1, FarmScreen.findStoredItem((short) 220).value);
        assertEquals(1, FarmScreen.findStoredItem((short) 201).value);
        int coins = GameMidlet.player.stats[1];
        steps("tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 155", "wait 30", "tap 355 125", "wait 20",
                "tap 570 378", "wait 20", "tap 445 125", "wait 20", "tap 570 378", "wait 20");
        assertNull(FarmScreen.findStoredItem((short) 201));
        assertNull(FarmScreen.findStoredItem((short) 220));
        assertEquals(coins + 15 + 40, GameMidlet.player.stats[1]);
    }
}
