package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BusyIndicator;
import rendaza.FriendListScreen;
import rendaza.GameMap;
import rendaza.OtherPlayer;
import rendaza.TileMapScreen;

/**
 * Visiting a friend's house, as scripts/steps-friend-house.txt plays it against the server
 * stand-in: bob, anna's friend, locks his house with a password; the gate's "Tham nha ban be" lists
 * him (-81, -71/-67), his row asks for his house, a wrong password is refused, the right one lets
 * anna in, where she walks and bob sees her come.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FriendHouseJobTest extends StandInRun {
    @Test
    public void visitAFriendsLockedHouse() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("scripts/steps-friend-house.txt"));
        int at = 0;
        while (!lines.get(at).startsWith("# tap bob")) {
            game.step(lines.get(at++));
        }
        int annaId = GameMidlet.player.targetId2;
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.enterCityAt(160);
        game.step("wait 60");
        while (!lines.get(at).equals("wait 60")) {
            game.step(lines.get(at++));
        }
        bob.next(-21);
        bob.send(-19, annaId, true);
        // bob goes home and locks it
        bob.send(-65, bobId);
        bob.next(-65);
        bob.send(-75, "bob123", 0, (byte) 0);
        bob.next(-9);

        while (!lines.get(at).equals("shot friends-here")) {
            game.step(lines.get(at++));
        }
        assertEquals(FriendListScreen.instance, CanvasAvatar.currentState);
        assertEquals(1, FriendListScreen.items.size());
        while (!lines.get(at).equals("shot wrong-password")) {
            game.step(lines.get(at++));
        }
        assertEquals("Wrong password.", dialogText());
        assertEquals(21, GameMap.levelId);
        while (at < lines.size()) {
            game.step(lines.get(at++));
        }
        assertEquals(TileMapScreen.instance, CanvasAvatar.currentState);
        assertNotNull(GameMap.findActor(bobId));
        assertTrue("anna walked", GameMidlet.player.width > 2 * 24);
        assertEquals(annaId, bob.next(51).readInt());
        bob.disconnect();
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
