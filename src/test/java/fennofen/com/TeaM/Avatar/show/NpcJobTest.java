package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.BusyIndicator;
import rendaza.GameMap;
import rendaza.ItemRef;
import rendaza.NpcChatPopup;

/**
 * An NPC of the city, against the server stand-in: the map's NPC list (-99) comes with the room
 * data; a tap lists the guide, his entry talks to him (-14), his choices (-77) open in the NPC chat
 * popup, and a choice (-77 back) is answered: a gift into the bag (once) or the money.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class NpcJobTest extends StandInRun {
    @Test
    public void talkToTheGuideAndChoose() throws Exception {
        newAccount("anna");
        steps("tap 208 170", "wait 60");
        Actor2 guide = GameMap.findActor(2000000001);
        assertNotNull(guide);
        assertEquals("Guide", guide.nameText);

        // his entry opens the popup with his two choices; the first is the gift
        steps("tap 300 370", "wait 40", "tap 400 345", "wait 40");
        assertEquals(NpcChatPopup.getInstance(), CanvasAvatar.overlayMenu);
        steps("tap 500 253", "wait 40");
        assertEquals("Here is part 51 for you.", dialogText());
        assertEquals(51, ((ItemRef) GameMidlet.otherItems.elementAt(0)).code);

        // the second choice: the money; the gift again is refused
        steps("tap 400 278", "wait 20", "tap 300 370", "wait 40", "tap 400 345", "wait 40", "tap 500 313", "wait 40");
        assertEquals("You have 1000 xu; your bag holds 1 item(s).", dialogText());
        steps("tap 400 278", "wait 20", "tap 300 370", "wait 40", "tap 400 345", "wait 40", "tap 500 253", "wait 40");
        assertEquals("You had your gift already.", dialogText());
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
