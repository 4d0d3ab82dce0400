package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.CountdownTile;
import rendaza.FarmScreen;
import rendaza.GameMap;
import rendaza.OtherPlayer;

/**
 * Visiting a friend's farm, as scripts/steps-farm-visit.txt plays it: bob (a second player) asks
 * to be a friend, which is accepted; bob goes to his own farm, which is not the player's own farm
 * although both are map 24; on the own farm the stand-in offers bob's farm (67 with his id), whose
 * prompt enters it (61 for bob: map 53, his plots), where bob is and walks; sowing there is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FarmVisitJobTest extends StandInRun {
    @Test
    public void visitAFriendsFarm() throws Exception {
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        newAccount("farmer");
        // bob asks to be a friend; "Co" accepts (-19)
        bob.send(-21, GameMidlet.player.targetId2);
        steps("wait 30", "tap 280 278", "wait 30", "tap 400 278", "wait 30");
        bob.next(-19);
        // bob goes to his own farm (61: map 24 too) and walks there
        bob.send(-35, (byte) 3, (short) 11, (short) 21, (short) 51);
        bob.send(61, bobId, false);
        bob.next(61);
        bob.send(54, (short) 120, (short) 100, (byte) 0);
        // the own farm, without bob: the stand-in offers bob's farm (67); "Co" visits it
        steps("tap 560 370", "wait 60", "tap 696 170", "wait 150");
        assertEquals(24, GameMap.levelId);
        assertNull("bob is on his own farm", GameMap.findActor(bobId));
        steps("tap 280 278", "wait 100");
        assertEquals("another's farm", 53, GameMap.levelId);
        assertEquals(bobId, FarmScreen.farmId);
        // bob is on it, and his step there comes in the farm's layout (76): he walks right
        int x = GameMap.findActor(bobId).width;
        bob.send(54, (short) (x + 30), (short) 100, (byte) 0);
        steps("wait 30");
        assertTrue(GameMap.findActor(bobId).width > x);
        // sowing on bob's farm is refused: the plot stays empty
        steps("tap 168 310", "wait 10", "tap 330 263", "wait 20");
        assertEquals(-1, ((CountdownTile) FarmScreen.plots.elementAt(0)).itemIndex);
        bob.disconnect();
    }
}
