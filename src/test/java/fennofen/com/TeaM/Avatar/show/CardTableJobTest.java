package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.BattleScreen;
import rendaza.OtherPlayer;
import rendaza.TrickScreen;

/**
 * The card table's common requests, as the table's owner reaches them against the server stand-in:
 * anna sits at table 2 of room 1, bob (a second player) sits beside her and is ready (16); anna types
 * a new bet in the options' bet field (-57: the table's bet, ready flags off) and removes bob through
 * the kick list (11: bob stands up and gets the room's tables). At a table bob sat at first, anna
 * sees his name above his seat, and her "San sang" (ready) is answered (16) and its wait box closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class CardTableJobTest extends StandInRun {
    @Test
    public void changeTheBetAndRemoveAPlayer() throws Exception {
        newAccount("anna");
        steps("tap 272 370", "wait 60",
                "tap 100 157", "wait 40", "tap 400 222", "wait 40", "tap 400 220", "wait 10", "tap 400 220", "wait 40");
        assertSame(TrickScreen.resetSlots(), CanvasAvatar.currentState);
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.send(-92, (byte) 0, (byte) 30);
        bob.send(6, (byte) 1);
        bob.send(12, (byte) 2, (byte) 1, "");
        bob.next(12);
        bob.send(16, (byte) 1, (byte) 2, true);
        steps("wait 20");
        assertTrue(BattleScreen.findPlayer(bobId).ready);
        // bob's name, light on the black between his ready mark and his seat
        Actor2 seat = BattleScreen.findPlayer(bobId);
        Bitmap frame = game.frames(1);
        int light = 0;
        for (int y = seat.height - BattleScreen.scale * 50 + BattleScreen.cardImages[0].getHeight() / 2 + 1; y < seat.height - 10; y++) {
            for (int x = seat.width - 60; x < seat.width + 60; x++) {
                int c = frame.getPixel(x, y);
                light += (c >> 16 & 255) > 200 && (c >> 8 & 255) > 200 && (c & 255) > 200 ? 1 : 0;
            }
        }
        assertTrue("bob's name not seen", light > 20);
        // the menu's options, "Doi tien cuoc": the bet field; 500 goes to the table (-57), ready flags off
        steps("tap 96 450", "wait 10", "tap 400 225", "wait 10", "tap 400 85", "wait 20", "tap 400 268", "wait 5",
                "text \"500\"", "wait 5", "tap 400 450", "wait 30");
        DataInputStream bet = bob.next(-57);
        bet.skipBytes(2);
        assertEquals(500, bet.readInt());
        assertFalse(BattleScreen.findPlayer(bobId).ready);
        // the menu's "Duoi" (kick): the list of the others; bob's row sends 11, bob stands up
        steps("tap 96 450", "wait 10", "tap 400 295", "wait 20", "tap 80 50", "wait 40");
        bob.next(6);
        assertEquals(null, BattleScreen.findPlayer(bobId));
        // anna leaves ("Roi ban"), bob sits first, anna beside him: her "San sang" (ready) is
        // answered (16) and its wait box closes (the label blinks: a tap on a blank frame is lost)
        steps("tap 96 450", "wait 10", "tap 400 295", "wait 40");
        bob.send(12, (byte) 2, (byte) 1, "");
        bob.next(12);
        steps("tap 400 220", "wait 10", "tap 400 220", "wait 40");
        for (int i = 0; i < 5 && !BattleScreen.findPlayer(GameMidlet.player.targetId2).ready; i++) {
            steps("tap 400 450", "wait 20");
        }
        DataInputStream ready = bob.next(16);
        ready.skipBytes(2);
        assertEquals(GameMidlet.player.targetId2, ready.readInt());
        assertTrue(CanvasAvatar.dialog.hidden);
        bob.disconnect();
    }
}
