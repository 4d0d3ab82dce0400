package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.FarmScreen;
import rendaza.Walker;
import server.StandInServer;

/**
 * The farm's animals, as scripts/steps-farm-animals.txt plays it: on the stand-in's farm clock the
 * hen (level 24) gets hungry and sick (79); a tap on it opens its menu; it is fed (65, 79), fed again
 * while not hungry (refused, the feed kept), cured of the flu (121), its egg collected into the
 * warehouse (74), and it is sold (73). Each step waits on the hen's state, not on a fixed time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmAnimalsJobTest extends StandInRun {
    @Test
    public void feedCureCollectAndSellTheHen() throws Exception {
        newAccount("farmer");
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        // hungry an hour after it came, sick later: both stay until cared for
        until(2);
        assertTrue("hungry", hen().active2);
        // the stand-in's clock held still while the steps care for it: fed, it stays fed
        StandInServer.holdClock(true);
        entry(0);
        assertFalse("fed", hen().active2);
        assertEquals(1, FarmScreen.findInventoryItem((short) 130).value);
        // a mistake: fed again while not hungry; the stand-in refuses (69) and the feed is kept
        entry(0);
        steps("tap 400 278", "wait 5");
        assertEquals(1, FarmScreen.findInventoryItem((short) 130).value);
        // a sick hen's menu: feed, flu, diarrhoea, tonic, collect, sell (collect only with an egg or sickness)
        entry(1);
        assertFalse("cured of the flu", hen().showMarks[1]);
        // fed and well, the grown hen has an egg (the clock held still again while it is collected)
        StandInServer.holdClock(false);
        until(1);
        StandInServer.holdClock(true);
        int coins = GameMidlet.player.stats[1];
        entry(4);
        assertEquals("the egg", 1, FarmScreen.findStoredItem((short) 210).value);
        entry(4);
        assertEquals(0, FarmScreen.animals.size());
        assertEquals(coins + 150, GameMidlet.player.stats[1]);
    }

    /** Taps the hen where it is drawn (it walks about), then entry E of its menu. */
    private void entry(int entry) throws Exception {
        steps("tapanimal 0");
        assertTrue("the hen's menu", FarmScreen.showingMenu);
        steps("tapanimal 0 " + entry, "wait 20");
    }

    private static Walker hen() {
        return (Walker) FarmScreen.animals.elementAt(0);
    }

    /** Waits (bounded) on the stand-in's farm clock until the hen has an egg (1) or is sick (2). */
    private void until(int state) throws Exception {
        for (int i = 0; i < 40 && !hen().showMarks[state - 1]; i++) {
            steps("wait 10");
        }
        assertTrue(hen().showMarks[state - 1]);
    }
}
