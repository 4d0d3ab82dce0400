package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.OtherPlayer;
import rendaza.TileMapScreen;

/**
 * The password, as scripts/steps-password.txt plays it: a known account with another password gets
 * the stand-in's -53 refusal and the log-in form again; the right one logs in. In the house the
 * password form sends [-45 old, new]; afterwards the new password logs in and the old one is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class PasswordJobTest extends StandInRun {
    @Test
    public void wrongPasswordIsRefusedAndAChangedOneLogsIn() throws Exception {
        OtherPlayer before = new OtherPlayer(server.getPort());
        before.send(-4, "keeper", "secret");
        before.next(-4);
        before.disconnect();

        steps("wait 80", "tap 450 140", "wait 5", "text \"keeper\"", "tap 450 225", "wait 5", "text \"wrong\"",
                "wait 5", "tap 400 447", "wait 60");
        assertFalse(CanvasAvatar.dialog.hidden);
        // "Dong": the log-in form again
        steps("tap 400 278", "wait 10");
        assertTrue(CanvasAvatar.dialog.hidden);
        steps("tap 450 225", "wait 5", "text \"secret\"", "wait 5", "tap 400 447", "wait 60", "tap 400 447", "wait 60");
        steps(STOP_TUTORIAL);
        int id = GameMidlet.player.targetId2;

        // the house, its storage's "Kho do" tab, "Quay lai", "Mat khau": secret -> hidden
        steps("tap 208 170", "wait 60", "tap 680 125", "wait 100", "tap 330 208", "wait 80", "tap 400 86", "wait 80",
                "tap 40 40", "wait 10", "tap 400 86", "wait 40", "tap 395 45", "wait 20", "tap 570 404", "wait 20",
                "tap 400 155", "wait 20", "tap 433 110", "wait 5", "text \"secret\"", "wait 5", "tap 433 210", "wait 5",
                "text \"hidden\"", "wait 5", "tap 433 310", "wait 5", "text \"hidden\"", "wait 5", "tap 400 386", "wait 30");
        assertSame(TileMapScreen.instance, CanvasAvatar.currentState);

        OtherPlayer old = new OtherPlayer(server.getPort());
        old.send(-4, "keeper", "secret");
        assertEquals(0, old.next(-53).readByte());
        old.disconnect();
        OtherPlayer again = new OtherPlayer(server.getPort());
        again.send(-4, "keeper", "hidden");
        assertFalse(id == again.next(-4).readInt());
        again.disconnect();
    }
}
