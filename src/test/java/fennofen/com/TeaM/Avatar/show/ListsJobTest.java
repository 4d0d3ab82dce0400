package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.BusyIndicator;
import rendaza.FriendListScreen;
import rendaza.GameState;
import rendaza.ScrollText;
import rendaza.Strings;

/**
 * Rankings and info pages, as scripts/steps-lists.txt plays them: the city's boards send -3 and -2,
 * the stand-in answers with -81 lists from its state; a ranking's row and its "Xem thong tin" (-34) show
 * its account's info (34); the list's "Dong" goes back to the city.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class ListsJobTest extends StandInRun {
    @Test
    public void aRankingAndAnInfoPage() throws Exception {
        newAccount("ranker");
        steps("tap 208 170", "wait 100");
        // cell 7: the ranking by bag size
        steps("tap 360 125", "wait 100");
        assertSame(FriendListScreen.getInstance(), CanvasAvatar.currentState);
        Actor2 first = (Actor2) FriendListScreen.items.elementAt(0);
        assertEquals("ranker", first.nameText);
        assertEquals("0 items", first.otherName);
        // the row, then its "Xem thong tin" [-34 list, 1, row]: its account's info text (34)
        String info = Strings.infoPrefix + "ranker. " + Strings.moneyLabel + "1000$.";
        steps("tap 400 130", "wait 40");
        assertTrue(dialogText().startsWith(info));
        steps("tap 400 293", "wait 10", "tap 88 447", "wait 40");
        assertTrue(dialogText().startsWith(info));
        steps("tap 400 293", "wait 10", "tap 710 450", "wait 20");
        assertSame(GameState.instance, CanvasAvatar.currentState);
        // cell 11: the own account's page
        steps("tap 547 212", "wait 100");
        ScrollText money = (ScrollText) FriendListScreen.items.elementAt(0);
        assertEquals("Money", money.text);
        assertEquals("1000 xu", money.hint);
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
