package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import android.graphics.Bitmap;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.GameMap;
import rendaza.OtherPlayer;

/**
 * Poses, against the server stand-in: each row of the ACT menu ("Nam" lie 4, "Nhay" jump 10, "Ngoi"
 * sit 2, "Quy" kneel 3) is taken by the player and sent (60); the others on the map get it (57 player,
 * state), and a pose another player sends is shown on him. A feeling (FEEL) shows its icon over one's
 * own avatar and is not sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class PoseJobTest extends StandInRun {
    @Test
    public void posesReachAnotherAndAFeelingShowsOnOneself() throws Exception {
        newAccount("anna");
        steps("tap 208 170", "wait 60");
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.enterCityAt(300);

        // FEEL, "Gian" (angry, the icon's third frame: red in the placeholder art) over anna's head
        steps("wait 30", "tap 760 120", "wait 20", "tap 400 225", "wait 10");
        Bitmap frame = game.frames(1);
        int[] px = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(px, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        assertTrue(Arrays.stream(px).filter(c -> c == 0xffc83c3c).count() > 1000);

        // each ACT row: anna takes the pose, bob is told (the feeling came first and was not sent)
        byte[] states = {4, 10, 2, 3};
        for (int row = 0; row < 4; row++) {
            steps("tap 760 40", "wait 20", "tap 400 " + (85 + 70 * row), "wait 20");
            if (row != 1) {
                assertEquals(states[row], GameMidlet.player.actionState);
            }
            DataInputStream pose = bob.next(57);
            assertEquals(GameMidlet.player.targetId2, pose.readInt());
            assertEquals(states[row], pose.readByte());
            // a jump is a few hops (Actor2.startIdle); a pose chosen during them is not taken
            until("the hops end", () -> GameMidlet.player.idleTimer == -1 && GameMidlet.player.actionState != 10);
        }

        // bob takes each pose: anna sees it on him
        Actor2 bobActor = GameMap.findActor(bobId);
        assertNotNull(bobActor);
        for (byte state : states) {
            bob.send(60, state);
            until("bob shows " + state, () -> bobActor.actionState == state && bobActor.moveQueue.isEmpty());
            until("bob's hops end", () -> bobActor.idleTimer == -1 && bobActor.actionState != 10);
        }
        bob.disconnect();
    }
}
