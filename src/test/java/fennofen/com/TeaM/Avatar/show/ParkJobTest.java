package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BusyIndicator;
import rendaza.GameMap;
import rendaza.GameState;
import rendaza.OtherPlayer;
import rendaza.ParkScreen;

/**
 * The park and its wedding, against the server stand-in: "Park" on the world map enters the park
 * (50) and its areas come (60); ParkScreen shows them, a full area is refused, another is entered
 * (50 [1, area]) with the second player there. The officiant (-100, from the park's NPC list -99)
 * asks to start a wedding; each confirmation sends 93 with what the last 93 answered and the
 * officiant says the next step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class ParkJobTest extends StandInRun {
    @Test
    public void chooseAnAreaOfTheParkAndMarry() throws Exception {
        // bob waits in area 1 of the park
        OtherPlayer bob = new OtherPlayer(server.getPort());
        bob.logIn("bob");
        bob.send(-35, (byte) 3, (short) 11, (short) 21, (short) 51);
        bob.next(-35);
        bob.send(-92, (byte) 0, (byte) 1);
        bob.next(60);
        bob.send(50, (byte) 1, (byte) 1, (short) 0, (short) 0);
        bob.next(50);
        bob.send(54, (short) 60, (short) 100, (byte) 0);

        // anna: "Park" on the world map; the areas show, area 4 is full
        newAccount("anna");
        steps("tap 592 150", "wait 60");
        assertEquals(ParkScreen.instance, CanvasAvatar.currentState);
        assertEquals(5, ParkScreen.instance.items.length);
        assertEquals(0, ParkScreen.instance.items[4]);
        steps("tap 600 130", "wait 30");
        assertEquals("Khu v\u1ef1c \u0111\u00e3 \u0111\u1ea7y.", dialogText());

        // area 1: bob is there
        steps("tap 400 278", "wait 20", "tap 300 130", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        assertEquals(1, GameMap.levelId);
        assertNotNull(GameMap.findActor(GameMidlet.player.targetId2 - 1));

        // the officiant: start the wedding, then say yes
        steps("tap 300 280", "wait 40", "tap 400 280", "wait 30", "tap 280 278", "wait 40");
        assertEquals("Welcome to the wedding of anna and bob!", said(bob));
        assertEquals(1, GameState.resetX);
        steps("tap 300 280", "wait 40", "tap 400 280", "wait 30", "tap 280 278", "wait 40");
        assertEquals("anna, do you take bob?", said(bob));
        assertEquals(2, GameState.resetX);
        bob.disconnect();
    }

    private static String said(OtherPlayer bob) throws Exception {
        DataInputStream line = bob.next(55);
        assertEquals(-100, line.readInt());
        return line.readUTF();
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
