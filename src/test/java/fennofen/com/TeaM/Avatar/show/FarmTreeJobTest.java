package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;

import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.FarmScreen;
import server.StandInServer;

/**
 * The star-fruit tree, as scripts/steps-farm-tree.txt plays it: on the own farm (where 84 and 86
 * are the farm's, not fishing's) its two ripe fruits are harvested (84: 70), one more is ripened
 * for 20 coins (84 asks, then charges), it grows a level for 8 luong (86), and the next level's 16
 * luong are refused. The stand-in's clock is held still all along: no fruit ripens and the tree
 * grows no level but by these steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmTreeJobTest extends StandInRun {
    @Test
    public void harvestRipenAndGrowTheTree() throws Exception {
        StandInServer.holdClock(true);
        newAccount("farmer");
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        int coins = GameMidlet.player.stats[1];
        int luong = GameMidlet.player.stats[2];
        steps("tap 88 447", "wait 20", "tap 400 295", "wait 20", "tap 330 215", "wait 30", "tap 400 293", "wait 10");
        assertEquals("two fruits", coins + 20, GameMidlet.player.stats[1]);
        steps("tap 88 447", "wait 20", "tap 400 295", "wait 20", "tap 330 215", "wait 20", "tap 280 278", "wait 30",
                "tap 400 293", "wait 10");
        assertEquals("one ripened for 20", coins + 20 - 20 + 10, GameMidlet.player.stats[1]);
        steps("tap 88 447", "wait 20", "tap 400 295", "wait 20", "tap 470 215", "wait 20", "tap 280 278", "wait 30");
        assertEquals(2, FarmScreen.monsterInfo.level);
        assertEquals(luong - 8, GameMidlet.player.stats[2]);
        steps("tap 88 447", "wait 20", "tap 400 295", "wait 20", "tap 470 215", "wait 20", "tap 280 278", "wait 30");
        assertEquals("refused", 2, FarmScreen.monsterInfo.level);
        assertEquals(luong - 8, GameMidlet.player.stats[2]);
    }
}
