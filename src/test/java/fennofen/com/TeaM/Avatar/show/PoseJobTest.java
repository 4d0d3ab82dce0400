package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.GameMap;
import rendaza.OtherPlayer;

/**
 * Poses, against the server stand-in: the ACT menu's pose is taken by the player and sent (60);
 * the others on the map get it (57 player, state), and a pose another player sends is shown on him.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class PoseJobTest extends StandInRun {
    @Test
    public void sitAndSeeAnotherKneel() throws Exception {
        newAccount("anna");
        steps("tap 208 170", "wait 60");
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.enterCityAt(300);

        // ACT, "Ngoi" (sit, state 2): anna sits, bob is told
        steps("wait 30", "tap 760 40", "wait 20", "tap 400 225", "wait 20");
        assertEquals(2, GameMidlet.player.actionState);
        DataInputStream pose = bob.next(57);
        assertEquals(GameMidlet.player.targetId2, pose.readInt());
        assertEquals(2, pose.readByte());

        // bob kneels (state 3): anna sees it on him
        bob.send(60, (byte) 3);
        steps("wait 30");
        Actor2 bobActor = GameMap.findActor(bobId);
        assertNotNull(bobActor);
        assertEquals(3, bobActor.actionState);
        bob.disconnect();
    }
}
