package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.ChatScreen;
import rendaza.GameState;
import rendaza.SpeechBubble;

/**
 * Public chat in the city, line after line: the chat soft key opens the field, Done sends the line
 * (55) and closes the field; the stand-in sends it back over the player. An empty line sends
 * nothing and closes the field, and the field still sends afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class ChatJobTest extends StandInRun {
    @Test
    public void anEmptyLineThenThreeLinesOneAfterTheOther() throws Exception {
        newAccount("talker");
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);

        steps("tap 400 447", "wait 10", "done", "wait 110");
        assertFalse("the empty line closed the field", ChatScreen.active7);
        assertEquals(null, GameMidlet.player.currentMessage);

        for (String line : new String[] {"one", "two", "three"}) {
            steps("tap 400 447", "wait 10", "text \"" + line + "\"", "done", "wait 110");
            assertFalse(ChatScreen.active7);
            assertTrue(line + " came back", said(line));
        }
    }

    private static boolean said(String line) {
        SpeechBubble current = GameMidlet.player.currentMessage;
        if (current != null && String.join(" ", current.lines).equals(line)) {
            return true;
        }
        for (Object queued : GameMidlet.player.messageQueue) {
            if (Arrays.asList(((SpeechBubble) queued).lines).contains(line)) {
                return true;
            }
        }
        return false;
    }
}
