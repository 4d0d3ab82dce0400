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

/**
 * Logging in through the log-in screen, as a person would, against the server stand-in: a new
 * account creates its avatar and enters the city. Its own class, so that its JVM starts with no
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
        steps("tap 400 447", "wait 60");
        steps(STOP_TUTORIAL);
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        assertEquals(0, GameMap.levelId);
        assertTrue(GameMap.actors.contains(GameMidlet.player));

        // walk: a tap on the ground walks the player there, step by step
        int x = GameMidlet.player.width;
        game.step("tap 520 300");
        game.step("wait 100");
        assertTrue("the player walked", GameMidlet.player.width > x);

        // chat: the chat soft key opens the field; the line comes back from the server over the player
        steps("tap 400 447", "wait 10", "text \"hello city\"", "wait 5", "done", "wait 20");
        assertNotNull(GameMidlet.player.currentMessage);
    }

}
