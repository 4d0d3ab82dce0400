package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BattleMenu;
import rendaza.GameMap;
import rendaza.GameState;
import rendaza.ItemRef;
import rendaza.MapScreen;

/**
 * Logging in through the log-in screen, as a person would, against the server stand-in: a new
 * account creates its avatar ("Nam", "Nu" another look, "Nam", a part changed), logs in again from the city list in the
 * middle of the tutorial, and enters the city. Its own class, so that its JVM starts with no
 * saved log-in (surefire runs each test class in a fresh JVM).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class LogInJobTest extends StandInRun {
    @Test
    public void logInCreateTheAvatarEnterTheCityWalkAndChat() throws Exception {
        steps("wait 80", "tap 450 140", "wait 5", "text \"tester\"", "tap 450 225",
                "wait 5", "text \"secret\"", "wait 5", "tap 400 447", "wait 60");
        assertTrue("logged in with the stand-in's id", GameMidlet.player.targetId2 > 1000);
        // the creator: "Nam", then the left arrow changes the parts; "Xong"
        steps("tap 359 200", "wait 10");
        assertEquals(1, BattleMenu.getInstance().mode);
        String parts = codes();
        // "Nu" lists other parts (another look), "Nam" his own again
        steps("tap 441 200", "wait 10");
        assertNotEquals(parts, codes());
        steps("tap 359 200", "wait 10");
        assertEquals(parts, codes());
        steps("tap 310 285", "wait 10");
        assertNotEquals(parts, codes());
        steps("tap 400 447", "wait 60");
        // the tutorial's first page to its end, then "Chon thanh pho": the city list logs in again
        int id = GameMidlet.player.targetId2;
        steps("tap 713 447", "wait 5", "tap 713 447", "wait 5", "tap 713 447", "wait 5", "tap 713 447", "wait 5");
        steps("tap 45 40", "wait 10", "tap 400 295", "wait 40", "tap 300 150", "wait 80");
        assertTrue("a new session", GameMidlet.player.targetId2 != id);
        assertSame(MapScreen.instance, CanvasAvatar.currentState);
        steps(STOP_TUTORIAL);
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        assertEquals(0, GameMap.levelId);
        assertTrue(GameMap.actors.contains(GameMidlet.player));
        // switched away and back at once: the surface goes and comes again, and frames are drawn on
        steps("pause", "wait 5");

        // walk: a tap on the ground walks the player there, step by step
        int x = GameMidlet.player.width;
        game.step("tap 520 300");
        game.step("wait 100");
        assertTrue("the player walked", GameMidlet.player.width > x);

        // chat: the chat soft key opens the field; the line comes back from the server over the player
        steps("tap 400 447", "wait 10", "text \"hello city\"", "wait 5", "done", "wait 20");
        assertNotNull(GameMidlet.player.currentMessage);
    }

    private static String codes() {
        StringBuilder codes = new StringBuilder();
        for (Object item : GameMidlet.player.items) {
            codes.append(((ItemRef) item).code).append(' ');
        }
        return codes.toString();
    }

}
