package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;

import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.CountdownTile;
import rendaza.FarmScreen;
import server.StandInServer;

/**
 * A plot's upgrade, as scripts/steps-farm-upgrade.txt plays it: after two harvests on the first
 * plot the stand-in offers its upgrade (90); paying 30 luong is refused; after one more harvest it
 * is offered again and paid in coins (90: level 2, 50 coins).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmUpgradeJobTest extends StandInRun {
    /** Sows a cabbage on the first plot and, once ripe, harvests it (the stand-in's clock held still meanwhile). */
    private void sowAndHarvest() throws Exception {
        steps("tap 168 310", "wait 10", "tap 330 263");
        until("ripe", () -> ((CountdownTile) FarmScreen.plots.elementAt(0)).itemIndex == 1
                && ((CountdownTile) FarmScreen.plots.elementAt(0)).frame == 5);
        StandInServer.holdClock(true);
        steps("tap 168 310", "wait 10", "tap 400 263", "wait 30");
        StandInServer.holdClock(false);
    }

    @Test
    public void upgradeAPlot() throws Exception {
        newAccount("farmer");
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        sowAndHarvest();
        sowAndHarvest();
        int luong = GameMidlet.player.stats[2];
        steps("tap 400 278", "wait 20", "tap 400 278", "wait 10");
        assertEquals("refused", 1, ((CountdownTile) FarmScreen.plots.elementAt(0)).level);
        assertEquals(luong, GameMidlet.player.stats[2]);
        sowAndHarvest();
        int coins = GameMidlet.player.stats[1];
        steps("tap 160 278", "wait 30");
        assertEquals(2, ((CountdownTile) FarmScreen.plots.elementAt(0)).level);
        assertEquals(coins - 50, GameMidlet.player.stats[1]);
    }
}
