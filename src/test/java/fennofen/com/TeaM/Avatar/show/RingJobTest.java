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
import rendaza.CircleMenuScreen;
import rendaza.GameMap;
import rendaza.OtherPlayer;

/**
 * The ring menu on another player, against the server stand-in: the bag's rows carry level 1 for
 * what can be used on a player, so "Khac..." lists them; one used on him (-37) goes into his bag
 * (-47, a message to both). Used on a player who has left, it is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class RingJobTest extends StandInRun {
    @Test
    public void giveAnItemToAnotherPlayer() throws Exception {
        newAccount("anna");
        steps("tap 208 170", "wait 60");
        // the two items lying beside anna go into her bag
        steps("tap 100 280", "wait 40", "tap 235 280", "wait 40", "tap 200 370", "wait 40", "tap 295 345", "wait 40");
        assertEquals(2, GameMidlet.otherItems.size());

        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.enterCityAt(160);
        game.step("wait 60");
        assertNotNull(GameMap.findActor(bobId));

        // bob's ring, "Khac...": the bag's two parts in an arc; the first goes to bob
        steps("tap 314 270", "wait 40", "tap 414 260", "wait 40", "tap 440 348", "wait 40");
        assertEquals(CircleMenuScreen.instance, CanvasAvatar.currentState);
        steps("tap 440 244", "wait 40");
        DataInputStream bag = bob.next(-47);
        assertEquals(1, bag.readShort());
        assertEquals(11, bag.readShort());
        assertEquals(1, bag.readByte());
        assertEquals("anna gave you part 11.", bob.next(-9).readUTF());
        assertEquals(1, GameMidlet.otherItems.size());
        assertEquals("You gave bob part 11.", dialogText());

        // bob leaves while anna's ring on him is open: the part stays hers
        steps("tap 400 278", "wait 20", "tap 314 270", "wait 40", "tap 414 260", "wait 40", "tap 440 348", "wait 40");
        bob.send(50, (byte) 11, (byte) 0, (short) 0, (short) 0);
        bob.next(50);
        steps("tap 440 244", "wait 40");
        assertEquals("That player is not here.", dialogText());
        assertEquals(1, GameMidlet.otherItems.size());
        bob.disconnect();
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
