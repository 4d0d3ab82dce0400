package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Money transfer in the card hall, as scripts/steps-transfer.txt plays it: the fifth icon, 100, OK;
 * "Khong" on the question sends nothing; "Co" sends [-26 100], the stand-in answers -33 (1000 -> 900)
 * and a notice, whose "Dong" closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class TransferJobTest extends StandInRun {
    @Test
    public void moveMoneyIntoTheCardHall() throws Exception {
        newAccount("gambler");
        steps("tap 272 370", "wait 60");
        assertEquals(1000, GameMidlet.player.stats[0]);
        // 100, OK, "Khong": the question closes, the money stays
        steps("tap 100 318", "wait 20", "tap 250 162", "wait 5", "tap 400 468", "wait 10");
        assertSame(CanvasAvatar.dialog, CanvasAvatar.activeDialog);
        steps("tap 520 245", "wait 10");
        assertNull(CanvasAvatar.activeDialog);
        // again with "Co": the stand-in's -33 takes the 100, its notice's "Dong" closes
        steps("tap 100 318", "wait 20", "tap 250 162", "wait 5", "tap 400 468", "wait 10", "tap 280 245", "wait 30");
        assertEquals(900, GameMidlet.player.stats[0]);
        steps("tap 400 245", "wait 10");
        assertNull(CanvasAvatar.activeDialog);
    }
}
