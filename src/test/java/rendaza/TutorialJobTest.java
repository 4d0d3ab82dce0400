package rendaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import fennofen.com.TeaM.Avatar.show.ShadowBitmapSurfaceView;
import fennofen.com.TeaM.Avatar.show.StandInRun;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A new account's avatar creator ("Nu", a part changed, "Xong") and its first entry, which shows
 * the tutorial over the world map (the creator's "Xong" sets CanvasAvatar.isLoading): "Tiep" pages
 * its lines; "Menu" asks whether to stop it and "Khong" keeps it; after a page's last line the
 * bubble goes and the place it names is selected; each place entered (the bus brings the player
 * in, and the place's own pages show, paged to their end) and the world map again (Menu, "Ban do";
 * from the ecological zone the bus from its stop) bring the next page, to "Thanks for watching" and
 * the tutorial's end. In package rendaza for the tutorial's line index.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class TutorialJobTest extends StandInRun {
    @Test
    public void theFirstEntryShowsTheTutorialAndItsTourOfThePlaces() throws Exception {
        steps("wait 80", "tap 450 140", "wait 5", "text \"newbie\"", "tap 450 225", "wait 5", "text \"secret\"",
                "wait 5", "tap 400 447", "wait 60");
        // the creator: "Nu", then the right arrow changes the parts
        steps("tap 441 200", "wait 10");
        assertEquals(2, BattleMenu.getInstance().mode);
        List<Short> parts = codes();
        steps("tap 490 285", "wait 10");
        assertNotEquals(parts, codes());
        steps("tap 400 447", "wait 60");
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

        // the tour: each selected place (its dot) enters its level; the world map again shows the
        // next page (two lines each), which selects the next place
        String[] dots = {"tap 400 170", "tap 560 370", "tap 432 370", "tap 720 140", "tap 592 150"};
        int[] levels = {9, 25, 13, 23, 1};
        int[] next = {7, 4, 1, 5};
        for (int i = 0; i < dots.length; i++) {
            steps(dots[i], "wait 80");
            assertEquals(levels[i], GameMap.levelId);
            if (i < 4) {
                // the bus brings the player to the place's stop, and the place's own pages show: to their end
                until("the place's pages", () -> TutorialScreen.needsRedraw);
                if (i == 0) {
                    assertTrue(CanvasAvatar.texts.tutorialEntertainment()[0][0].startsWith(CanvasAvatar.softKeys.lines[0][0]));
                }
                for (int k = 0; k < 20 && TutorialScreen.needsRedraw; k++) {
                    steps("tap 713 447", "wait 5");
                }
            }
            if (i == 4) {
                steps("tap 300 130", "wait 60");   // the park's area 1
            }
            if (i == 2) {
                steps("tap 336 408");   // the ecological zone's stop: the bus takes the player to the world map
                until("the world map", () -> CanvasAvatar.currentState == MapScreen.instance);
                steps("wait 40");
            } else {
                steps("tap 88 447", "wait 20", "tap 400 295", "wait 40");
            }
            assertSame(MapScreen.instance, CanvasAvatar.currentState);
            assertTrue(CanvasAvatar.texts.tutorialCity()[i + 1][0].startsWith(CanvasAvatar.softKeys.lines[0][0]));
            steps("tap 713 447", "wait 5", "tap 713 447", "wait 5");
            if (i < next.length) {
                assertEquals(next[i], MapScreen.instance.selectedIndex);
            }
        }
        // "Thanks for watching" was the last page: the tutorial ends; the city list after it
        assertNull(CanvasAvatar.softKeys);
        assertFalse(CanvasAvatar.isLoading);
        steps("tap 45 40", "wait 10", "tap 400 295", "wait 40");
        assertSame(LevelSelectScreen.instance, CanvasAvatar.currentState);
    }

    private static List<Short> codes() {
        List<Short> codes = new ArrayList<>();
        for (Object item : GameMidlet.player.items) {
            codes.add(((ItemRef) item).code);
        }
        return codes;
    }
}
