package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BusyIndicator;
import rendaza.FriendListScreen;
import rendaza.GameState;
import rendaza.ScrollText;

/**
 * Notices and news, as scripts/steps-notices.txt plays them: the log-in reply's quests and help
 * lines, the city menu's "Nhiem vu" showing a quest whole, and the world map's "Thanh pho" (-100),
 * which the stand-in answers with the city news (-81), whose row opens its text (-34).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class NoticesJobTest extends StandInRun {
    @Test
    public void questsHelpAndTheCityNews() throws Exception {
        newAccount("reader");
        steps("tap 208 170", "wait 60");
        assertEquals(3, GameState.notices.size());
        assertEquals(8, GameState.eventsB.size());
        // "Nhiem vu", the first quest
        steps("tap 88 447", "wait 10", "tap 400 155", "wait 10", "tap 400 86", "wait 10");
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("Buy an item in a shop: 0/1", text.get(CanvasAvatar.dialog));
        // the world map, its menu, "Thanh pho": the news (the quests, then who is online)
        steps("tap 400 278", "wait 10", "tap 88 447", "wait 10", "tap 400 295", "wait 40", "tap 45 40", "wait 10",
                "tap 400 86", "wait 40");
        assertSame(FriendListScreen.getInstance(), CanvasAvatar.currentState);
        assertEquals(4, FriendListScreen.items.size());
        assertEquals("reader is online", ((ScrollText) FriendListScreen.items.elementAt(3)).text);
        // a tap on the second row: [-34 list id, 0, row 1, -1], answered with the row's text (-9)
        steps("tap 400 280", "wait 40");
        assertEquals("Catch 3 fish: 0/3 (quest)", text.get(CanvasAvatar.dialog));
    }
}
