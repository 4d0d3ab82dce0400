package rendaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.show.ShadowBitmapSurfaceView;
import fennofen.com.TeaM.Avatar.show.StandInRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new account's first entry shows the tutorial over the world map (the avatar creator's "Xong"
 * sets CanvasAvatar.isLoading): "Tiep" pages its lines; "Menu" asks whether to stop it and "Khong"
 * keeps it; after the page's last line the bubble goes and the place it names is selected. In
 * package rendaza for the tutorial's line index.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class TutorialJobTest extends StandInRun {
    @Test
    public void theFirstEntryShowsTheTutorialAndItsLinesPage() throws Exception {
        steps("wait 80", "tap 450 140", "wait 5", "text \"newbie\"", "tap 450 225", "wait 5", "text \"secret\"",
                "wait 5", "tap 400 447", "wait 60", "tap 400 447", "wait 60");
        assertSame(MapScreen.instance, CanvasAvatar.currentState);
        assertTrue(CanvasAvatar.isLoading);
        TutorialScreen tutorial = CanvasAvatar.softKeys;
        assertTrue(TutorialScreen.needsRedraw);
        assertEquals(0, tutorial.lineIndex);

        steps("tap 713 447", "wait 5", "tap 713 447", "wait 5");
        assertEquals(2, tutorial.lineIndex);

        // "Menu": stop the tutorial? "Khong" keeps it where it was
        steps("tap 88 447", "wait 10", "tap 520 278", "wait 10");
        assertSame(tutorial, CanvasAvatar.softKeys);
        assertEquals(2, tutorial.lineIndex);

        // the page's last line, then the bubble goes; the place it names (entertainment) is selected
        steps("tap 713 447", "wait 5", "tap 713 447", "wait 5");
        assertFalse(TutorialScreen.needsRedraw);
        assertEquals(3, MapScreen.instance.selectedIndex);
        assertTrue(CanvasAvatar.isLoading);
    }
}
