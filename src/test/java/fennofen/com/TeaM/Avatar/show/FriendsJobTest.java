package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.DataInputStream;
import rendaza.Actor2;
import rendaza.BusyIndicator;
import rendaza.CircleMenuScreen;
import rendaza.GameMap;
import rendaza.GameState;
import rendaza.OtherPlayer;

/**
 * Friends and player info, as a person reaches them in the city, against the server stand-in: a
 * second player (the program's own SocketClient) walks into the city; a tap on him opens the ring
 * menu, whose "Xem thong tin" asks his profile (-22) and "Ket ban" sends a friend request (-21);
 * he accepts (-19), the asker gets the answer (-19), and the friend list (-81 "friendlist") holds him.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FriendsJobTest extends StandInRun {
    @Test
    public void viewAnotherPlayerAskHimToBeAFriendAndSeeTheFriendList() throws Exception {
        newAccount("anna");
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        int annaId = GameMidlet.player.targetId2;

        // bob logs in, enters the city and steps beside anna
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.enterCityAt(160);
        game.step("wait 60");
        Actor2 bobActor = GameMap.findActor(bobId);
        assertNotNull(bobActor);
        // a tap on bob lists him (and the place nearby); his entry opens the ring menu
        steps("tap 314 270", "wait 40", "tap 414 260", "wait 40");
        assertEquals(CircleMenuScreen.instance, CanvasAvatar.currentState);
        assertEquals(bobActor, GameState.selectedActor);

        // "Xem thong tin": -22 asks bob's profile, the stand-in answers it, the client shows it
        steps("tap 262 170", "wait 40");

        assertEquals(1, bobActor.levelTier);
        assertTrue(dialogText().startsWith("bob"));
        steps("tap 400 293", "wait 20");
        assertTrue(CanvasAvatar.dialog.hidden);

        // "Ket ban": -21 reaches bob, who accepts (-19); anna gets the answer
        steps("tap 314 270", "wait 40", "tap 414 260", "wait 40", "tap 188 240", "wait 30");
        DataInputStream request = bob.next(-21);
        assertEquals(annaId, request.readInt());
        assertEquals("anna", request.readUTF());
        bob.send(-19, annaId, true);
        steps("wait 30");
        assertEquals("bob accepted your friend request.", dialogText());

        // bob's friend list holds anna
        bob.send(-81);
        DataInputStream list = bob.next(-81);
        assertEquals("friendlist", list.readUTF());
        list.readUTF();
        list.readInt();
        list.readByte();
        list.readByte();
        assertEquals(1, list.readShort());
        bob.disconnect();
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
