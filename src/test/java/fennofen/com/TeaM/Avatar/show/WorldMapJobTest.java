package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.LevelSelectScreen;
import rendaza.MapScreen;
import rendaza.SocketClient;

/**
 * The world map's menu: "Cap nhat" asks for the world map again (-92) and shows it; "Chon thanh
 * pho" ends the session and shows the city list, whose city logs in again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class WorldMapJobTest extends StandInRun {
    @Test
    public void updateTheWorldMapThenChooseTheCityAgain() throws Exception {
        newAccount("traveller");
        Vector places = MapScreen.instance.characters;
        int id = GameMidlet.player.targetId2;

        steps("tap 45 40", "wait 10", "tap 400 155", "wait 40");
        assertSame(MapScreen.instance, CanvasAvatar.currentState);
        assertNotSame("the map came again", places, MapScreen.instance.characters);
        assertEquals(8, MapScreen.instance.characters.size());

        // a tap beside the menu only closes it
        steps("tap 45 40", "wait 10", "tap 700 400", "wait 10");
        assertNull(CanvasAvatar.overlayMenu);
        assertSame(MapScreen.instance, CanvasAvatar.currentState);

        steps("tap 45 40", "wait 10", "tap 400 295", "wait 40");
        assertSame(LevelSelectScreen.instance, CanvasAvatar.currentState);
        steps("tap 300 150", "wait 80");
        assertTrue(SocketClient.getInstance().connected);
        assertTrue("a new session", GameMidlet.player.targetId2 != id);
        assertSame(MapScreen.instance, CanvasAvatar.currentState);
    }
}
