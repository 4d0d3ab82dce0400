package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.CountdownTile;
import rendaza.FarmScreen;
import server.StandInServer;

/**
 * Care of the crops, as scripts/steps-farm-care.txt plays it: a carrot is sown; watering it before
 * it is dry is refused; on the stand-in's farm clock it gets dry, weeds and pests (78), which water
 * (100), the pest killer (123) and the weed killer (124) clear (65, 78); a cabbage on the second
 * plot is fertilised (111).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmCareJobTest extends StandInRun {
    @Test
    public void waterClearPestsAndWeedsFertilise() throws Exception {
        newAccount("farmer");
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        // the stand-in's clock held still from the sowing to the refusal, and from the plot's
        // troubles on: the time the steps take makes it neither dry nor dry again
        StandInServer.holdClock(true);
        steps("tap 168 310", "wait 10", "tap 470 263", "wait 10", "tap 168 310", "wait 10", "tap 330 215", "wait 10");
        CountdownTile plot = (CountdownTile) FarmScreen.plots.elementAt(0);
        assertEquals(2, plot.itemIndex);
        assertFalse("not dry yet: refused", plot.visible);
        steps("tap 400 278");
        StandInServer.holdClock(false);
        until("dry, weeds and pests", () -> plot.visible && plot.showBadge && plot.showFlag);
        StandInServer.holdClock(true);
        steps("tap 168 310", "wait 10", "tap 190 215", "wait 20", "tap 168 310", "wait 10", "tap 470 215", "wait 20",
                "tap 168 310", "wait 10", "tap 540 215", "wait 20");
        assertFalse(plot.visible || plot.showBadge || plot.showFlag);
        assertEquals("the pest killer was used", null, FarmScreen.findInventoryItem((short) 123));
        steps("tap 168 360", "wait 10", "tap 330 263", "wait 10", "tap 168 360", "wait 10", "tap 470 215", "wait 20");
        assertEquals(75, ((CountdownTile) FarmScreen.plots.elementAt(1)).gauge);
        assertEquals(2, FarmScreen.findInventoryItem((short) 111).value);
    }
}
