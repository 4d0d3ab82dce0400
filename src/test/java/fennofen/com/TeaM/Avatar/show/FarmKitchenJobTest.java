package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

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
 * harvested; the salad is refused by the client (no carrot); boiled cabbage is cooked (91, 60) and
 * the kitchen, opened again on its timer, stays open across the farm clock's updates (a cabbage
 * sown meanwhile ripens, 61) until the dish is done (92 stores it and closes the kitchen); the other cabbage is cooked and quick-cooked on its
 * timer ("Nau nhanh", "Co": 93, 92); the two dishes are sold from the warehouse (85) for their coins.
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
        // cooked; a cabbage sown meanwhile ripens (61) while the kitchen is open again
        steps("tap 177 125", "wait 10", "tap 570 378", "wait 10", "tap 672 80", "wait 10", "tap 168 310", "wait 10",
                "tap 330 263", "wait 10", "tap 88 447", "wait 10", "tap 400 225", "wait 20");
        assertEquals("cooking", 1, FarmScreen.targetSlot);
        // left open across the farm clock's updates until the dish is done (92 closes it)
        until("done", () -> FarmScreen.targetSlot == 0 || CanvasAvatar.currentState != ItemGridScreen.instance);
        assertEquals("the kitchen open till the dish was done", 0, FarmScreen.targetSlot);
        assertEquals(1, FarmScreen.findStoredItem((short) 220).value);
        // the other cabbage, and on its timer "Nau nhanh" (the grid's command), "Co"
        StandInServer.holdClock(true);
        steps("tap 88 447", "wait 20", "tap 400 225", "wait 30", "tap 177 125", "wait 10", "tap 570 378", "wait 10",
                "tap 672 80", "wait 10", "tap 88 447", "wait 10", "tap 400 225", "wait 20", "tap 400 450", "wait 20",
                "tap 280 278", "wait 30");
        StandInServer.holdClock(false);
        assertEquals("cooked", 0, FarmScreen.targetSlot);
        assertNotSame("the kitchen closed", ItemGridScreen.instance, CanvasAvatar.currentState);
        assertEquals(2, FarmScreen.findStoredItem((short) 220).value);
        int coins = GameMidlet.player.stats[1];
        steps("tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 155", "wait 30", "tap 355 125", "wait 20",
                "tap 570 378", "wait 20");
        assertNull(FarmScreen.findStoredItem((short) 220));
        assertEquals(coins + 2 * 40, GameMidlet.player.stats[1]);
    }
}
