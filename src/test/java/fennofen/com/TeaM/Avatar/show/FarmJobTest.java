package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.CountdownTile;
import rendaza.FarmScreen;
import rendaza.GameMap;
import server.StandInServer;

/**
 * The farm, as a person reaches it against the server stand-in: a new account logs in, picks "Farm"
 * on the world map and walks to the farm gate, which opens the own farm (60 farm data, 61 world
 * state); sows a seed on a plot (64), and once the stand-in's fast farm clock has ripened it,
 * harvests it (63). The steps are /work/tools/steps-farm.txt's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmJobTest extends StandInRun {
    @Test
    public void enterTheFarmSowAndHarvest() throws Exception {
        // log in, create the avatar, the world map: "Farm", then the farm gate
        newAccount("farmer");
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        assertEquals(FarmScreen.instance, CanvasAvatar.currentState);
        assertEquals("the own farm", 24, GameMap.levelId);
        assertEquals(GameMidlet.player.targetId2, FarmScreen.farmId);
        assertEquals(6, FarmScreen.plots.size());
        assertEquals(1, FarmScreen.animals.size());
        CountdownTile plot = (CountdownTile) FarmScreen.plots.elementAt(0);
        assertEquals(-1, plot.itemIndex);
        int coins = GameMidlet.player.stats[1];

        // sow: the plot's menu lists the seeds; the first (cabbage, id 1) goes on the plot
        steps("tap 168 310", "wait 10", "tap 330 263", "wait 20");
        plot = (CountdownTile) FarmScreen.plots.elementAt(0);
        assertEquals(1, plot.itemIndex);
        assertTrue("growing", plot.frame < 5);

        // it ripens (the stand-in sends the new world state), then, the stand-in's clock held still
        // so that it does not wither meanwhile, the plot's menu harvests it
        until("ripe", () -> ((CountdownTile) FarmScreen.plots.elementAt(0)).frame == 5);
        StandInServer.holdClock(true);
        steps("tap 168 310", "wait 10", "tap 400 263", "wait 30");
        plot = (CountdownTile) FarmScreen.plots.elementAt(0);
        assertEquals("the plot is empty again", -1, plot.itemIndex);
        assertEquals("the harvest's coins", coins + 30, GameMidlet.player.stats[1]);
    }
}
