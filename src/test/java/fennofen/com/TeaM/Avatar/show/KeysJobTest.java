package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.GameController;
import rendaza.GameState;
import rendaza.ListScroller;
import rendaza.MapScreen;
import rendaza.TutorialScreen;

/**
 * The device keys: MENU runs the screen's first soft key (the log-in screen's and the city's
 * "Menu" open their menus, the tutorial's asks whether to stop it), BACK runs the third (the
 * dialog's "Khong" closes it), also after the world map was shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class KeysJobTest extends StandInRun {
    @Test
    public void menuAndBackOnTheLogInTheTutorialAndTheCity() throws Exception {
        steps("wait 80", "key MENU", "wait 5");
        assertSame(GameController.instance, CanvasAvatar.currentState);
        assertSame(ListScroller.getInstance(), CanvasAvatar.overlayMenu);
        steps("tap 700 40", "wait 10"); // a tap on a row runs it 5 ticks after the release
        assertNull(CanvasAvatar.overlayMenu);

        // log in (Done closes the keyboard), create the avatar: the world map with the tutorial
        steps("tap 450 140", "wait 5", "text \"keys\"", "tap 450 225", "wait 5", "text \"secret\"", "done",
                "wait 5", "tap 400 447", "wait 60", "tap 400 447", "wait 60");
        assertSame(MapScreen.instance, CanvasAvatar.currentState);
        assertTrue(CanvasAvatar.softKeys instanceof TutorialScreen);

        // MENU: the tutorial's "Menu", stop it?; BACK: "Khong", the dialog closes, the tutorial goes on
        steps("key MENU", "wait 5");
        assertTrue(CanvasAvatar.activeDialog != null);
        steps("key BACK", "wait 5");
        assertNull(CanvasAvatar.activeDialog);
        assertTrue(CanvasAvatar.softKeys instanceof TutorialScreen);

        // MENU again and "Co": the tutorial stops, the map stays; the city's MENU opens its menu
        steps("key MENU", "wait 5", "tap 280 278", "wait 20");
        assertNull(CanvasAvatar.softKeys);
        assertEquals(-1, CanvasAvatar.panelState);
        steps("tap 208 170", "wait 60", "key MENU", "wait 5");
        assertSame(GameState.instance, CanvasAvatar.currentState);
        assertSame(ListScroller.getInstance(), CanvasAvatar.overlayMenu);
    }
}
