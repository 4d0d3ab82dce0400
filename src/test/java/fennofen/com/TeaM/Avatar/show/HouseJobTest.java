package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.GameMap;
import rendaza.GameState;
import rendaza.OtherPlayer;
import rendaza.TileMapScreen;

/**
 * The house, as a person reaches it against the server stand-in: from the city through the houses
 * road door (level 21: the access reply and the house tile sheet), through the gate of the house
 * area to "go home" (the house scene), a walk and a chat line in the house, out through its exit
 * cells back to the road, once more in, a password for the house (another player is asked for it),
 * and out through the house menu's leave entry. Its own class, so that its JVM starts with no saved log-in and no stored
 * tile sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class HouseJobTest extends StandInRun {
    @Test
    public void enterTheHouseWalkAndChat() throws Exception {
        newAccount("tester");
        steps("tap 208 170", "wait 60");
        assertEquals(0, GameMap.levelId);

        // the houses road door: level 21, the access reply gives the house area, -73 the tile sheet
        steps("tap 680 125", "wait 100");
        assertEquals(21, GameMap.levelId);
        assertEquals(1, GameMidlet.player.chosenIndex);

        // the gate of area 1, then "go home": the house scene from the stand-in's floor plan
        steps("tap 330 208", "wait 80", "tap 400 86", "wait 80");
        assertEquals(TileMapScreen.instance, CanvasAvatar.currentState);
        assertEquals(12, GameMap.mapCols);
        assertEquals(8, GameMap.mapRows);

        // walk and chat in the house
        int x = GameMidlet.player.width;
        steps("tap 600 300", "wait 60");
        assertTrue("the player walked", GameMidlet.player.width > x);
        steps("tap 193 40", "wait 10", "text \"hello house\"", "wait 5", "done", "wait 20");
        assertNotNull(GameMidlet.player.currentMessage);

        // out through the exit cells of the bottom row: back on the houses road
        steps("tap 200 455", "wait 140");
        assertEquals(21, GameMap.levelId);
        assertEquals(GameState.instance, CanvasAvatar.currentState);

        // back in through the gate, out through the house menu's "Roi khoi"
        steps("tap 650 168", "wait 240", "tap 400 86", "wait 80");
        assertEquals(TileMapScreen.instance, CanvasAvatar.currentState);

        // the house menu's password, kept for the house
        steps("tap 40 40", "wait 10", "tap 400 225", "wait 10", "tap 400 345", "wait 10", "text \"pass12\"",
                "wait 5", "tap 400 416", "wait 30", "tap 400 278", "wait 10");
        steps("tap 40 40", "wait 10", "tap 400 295", "wait 100");
        assertEquals(21, GameMap.levelId);
        assertEquals(GameState.instance, CanvasAvatar.currentState);

        // another player coming to the house is asked for its password
        OtherPlayer eve = new OtherPlayer(server.getPort());
        eve.logIn("eve");
        eve.send(-65, GameMidlet.player.targetId2);
        eve.next(-88);
        eve.send(-56, "pass12");
        eve.next(-65);
        eve.disconnect();
    }
}
