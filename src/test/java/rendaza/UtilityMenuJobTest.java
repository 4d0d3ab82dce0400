package rendaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import fennofen.com.TeaM.Avatar.show.ShadowBitmapSurfaceView;
import fennofen.com.TeaM.Avatar.show.StandInRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The utility menu that a chat command opens (CommandMenu.runCommand; its words stay hidden): the
 * test opens it as runCommand does, with BuildMainMenu, and runs its rows from the list
 * (ListScroller): the teacher zone (50), an item-use row, the auto-chat interval prompt and the
 * log-out row. In package rendaza, where BuildMainMenu is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class UtilityMenuJobTest extends StandInRun {
    private void openMenu() throws Exception {
        new BuildMainMenu().performAction();
        game.frames(5);
        assertSame(ListScroller.getInstance(), CanvasAvatar.overlayMenu);
    }

    @Test
    public void theMenusRowsReachTheirResults() throws Exception {
        newAccount("helper");
        steps("tap 208 170", "wait 60");
        assertEquals(0, GameMap.levelId);

        // "Tien ich": teacher zone, two item-use rows; an item-use row with no such item says so
        openMenu();
        steps("tap 400 85", "wait 15");
        steps("tap 400 155", "wait 15");
        assertTrue(CanvasAvatar.activeDialog != null);
        steps("tap 400 278", "wait 10");

        // the teacher zone: 50 [6, -1], the stand-in sends its room
        openMenu();
        steps("tap 400 85", "wait 15", "tap 400 85", "wait 80");
        assertEquals(6, GameMap.levelId);

        // "Auto chat", "Thoi gian nghi": the interval prompt; a number sets it
        openMenu();
        steps("tap 400 295", "wait 15", "tap 400 225", "wait 15");
        steps("tap 380 346", "wait 5", "text \"7\"", "done", "wait 5");
        steps("tap 400 416", "wait 15");
        assertEquals(7, AutoMessenger.intervalSeconds);
        // a mistake: no number; the prompt (the auto-chat list came back) falls back to 5 seconds
        steps("tap 400 225", "wait 15", "tap 380 346", "wait 5", "text \"abc\"", "done",
                "wait 5", "tap 400 416", "wait 15");
        assertEquals(5, AutoMessenger.intervalSeconds);

        // the log-out row, the list's last, dragged up into view: the session is reset
        steps("tap 700 460", "wait 5");
        openMenu();
        steps("drag 400 365 400 100", "wait 10", "tap 400 385", "wait 15");
        assertEquals(8, GameMidlet.state);
        assertEquals("", GameController.getInstance().session.getPlayerName());
        assertTrue(!GameController.getInstance().loggedIn);
        assertNull(CanvasAvatar.overlayMenu);
    }
}
