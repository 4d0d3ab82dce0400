/*
 * Runs the script one stretch at a time, with the shared cursor `at` carried from loop to loop,
 * and acts for bob between stretches through a second client, `OtherPlayer`. Each stretch stops
 * just before a marker line, so the next loop or a later `game.step` runs that marker. Frames that
 * reach bob are read field by field from the `DataInputStream` that `bob.next` returns.
 * `conversationWith` reads anna's side straight from the message screen's private state.
 */
package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.FriendListScreen;
import rendaza.GameState;
import rendaza.MessageScreen;
import rendaza.OtherPlayer;
import rendaza.TextBlock;

/**
 * One's own friend list and private messages, as scripts/steps-friends-messages.txt plays them
 * against the server stand-in with a second player, bob: the world menu's "Ban be" shows the
 * friend list, two lines typed on the message screen reach bob (-39; an empty one is not sent), and
 * bob's answer shows in anna's conversation with him.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class FriendMessagesJobTest extends StandInRun {
    @Test
    public void friendListAndPrivateMessages() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("scripts/steps-friends-messages.txt"));
        int at = 0;
        // Stopping here lets bob log in and stand in the city before the script taps him. A marker
        // missing from the script ends in an `IndexOutOfBoundsException` from `lines.get`.
        while (!lines.get(at).startsWith("# tap bob")) {
            game.step(lines.get(at++));
        }
        // Anna's id is both the address of bob's frames and the sender id checked in her frames.
        int annaId = GameMidlet.player.targetId2;
        OtherPlayer bob = new OtherPlayer(server.getPort());
        int bobId = bob.logIn("bob");
        bob.enterCityAt(160);
        game.step("wait 60");
        while (!lines.get(at).equals("wait 60")) {
            game.step(lines.get(at++));
        }
        // Bob first takes the friend request the script sent, then answers -19 with true to accept
        // it.
        bob.next(-21);
        bob.send(-19, annaId, true);
        // The script runs up to the tap that leaves the friend list. The next two steps run that
        // tap and its following line, which bring back the city.
        while (!lines.get(at).equals("tap 740 450")) {
            game.step(lines.get(at++));
        }
        assertEquals(FriendListScreen.instance, CanvasAvatar.currentState);
        assertEquals(1, FriendListScreen.friends.size());
        assertEquals("bob", ((Actor2) FriendListScreen.friends.elementAt(0)).nameText);
        game.step(lines.get(at++));
        game.step(lines.get(at++));
        assertEquals(GameState.instance, CanvasAvatar.currentState);

        while (!lines.get(at).startsWith("# a mistake")) {
            game.step(lines.get(at++));
        }
        // A -39 frame holds an int id, the sender's name and the text, in that order. The second
        // frame's id and name are read only to reach its text.
        DataInputStream first = bob.next(-39);
        assertEquals(annaId, first.readInt());
        assertEquals("anna", first.readUTF());
        assertEquals("hi bob", first.readUTF());
        DataInputStream second = bob.next(-39);
        second.readInt();
        second.readUTF();
        assertEquals("see you", second.readUTF());
        while (at < lines.size()) {
            game.step(lines.get(at++));
        }
        bob.send(-39, annaId, "hello anna");
        // Thirty ticks let bob's answer arrive and be filed before the conversation is looked up.
        game.step("wait 30");
        TextBlock talk = conversationWith(bobId);
        assertEquals("hello anna", talk.message);
        // the two lines sent and the answer: three bubbles, no empty one
        assertEquals(3, talk.segments.size());

        // carl's line puts his conversation after bob's; bob's ring entry still opens bob's
        OtherPlayer carl = new OtherPlayer(server.getPort());
        int carlId = carl.logIn("carl");
        carl.send(-39, annaId, "hi anna");
        game.step("wait 30");
        assertEquals("hi anna", conversationWith(carlId).message);
        steps("tap 750 70", "wait 20", "tap 314 270", "wait 40", "tap 414 260", "wait 40", "tap 367 170", "wait 40",
                "tap 370 443", "wait 10", "text \"again\"", "wait 5", "done", "wait 20");
        assertEquals("again", conversationWith(bobId).message);
        // Bob's receiving "again" shows the message went to bob and not to carl, whose
        // conversation came last.
        DataInputStream again = bob.next(-39);
        again.readInt();
        again.readUTF();
        assertEquals("again", again.readUTF());
        carl.disconnect();
        bob.disconnect();
    }

    /**
     * A linear search of the private `conversations` vector by `TextBlock.id`, returning the first
     * match. It throws `AssertionError` when there is none, so the test fails with the id in the
     * message.
     */
    private static TextBlock conversationWith(int id) throws Exception {
        java.lang.reflect.Field f = MessageScreen.class.getDeclaredField("conversations");
        f.setAccessible(true);
        Vector conversations = (Vector) f.get(MessageScreen.instance);
        for (int i = 0; i < conversations.size(); i++) {
            TextBlock t = (TextBlock) conversations.elementAt(i);
            if (t.id == id) {
                return t;
            }
        }
        throw new AssertionError("no conversation with " + id);
    }
}
