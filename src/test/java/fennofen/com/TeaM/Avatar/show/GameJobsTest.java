/*
 * Checks four things in the started program. The first frame draws, a log-in tapped with empty
 * fields never connects, pack entries are found by their full names, and a packed level loads so
 * its path finder can count steps.
 */
package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.GameMap;

/** The program started as StartGame starts it (800x480), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class GameJobsTest extends StandInRun {
    @Test
    public void theFirstScreenDraws() throws Exception {
        // Every second pixel each way is sampled, 400 × 240 = 96000 samples at 800 × 480. Each one
        // unlike the top-left pixel, taken as background, counts as drawn.
        Bitmap frame = game.frames(20);
        int background = frame.getPixel(0, 0);
        int drawn = 0;
        for (int y = 0; y < frame.getHeight(); y += 2) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                if (frame.getPixel(x, y) != background) {
                    drawn++;
                }
            }
        }
        assertTrue("only " + drawn + " pixels drawn", drawn > 1000);
    }

    @Test
    public void anEmptyLogInIsNotSent() throws Exception {
        // After the screen settles, the log-in button is tapped with nothing typed. The player id
        // stays 0 because no server reply came.
        steps("wait 80", "tap 400 447", "wait 30");
        assertFalse("the error message shows", CanvasAvatar.dialog.hidden);
        assertFalse(rendaza.SocketClient.getInstance().connected);
        assertEquals(0, GameMidlet.player.targetId2);
    }

    @Test
    public void packEntriesByName() throws Exception {
        game.frames(2);
        rendaza.PackFile pack = new rendaza.PackFile("main_hd");
        assertNotNull(pack.readBytes("dauhoathi.png"));
        // Lookups need the name with its extension: without ".png" the same entry gives null.
        assertEquals(null, pack.readBytes("dauhoathi"));
        rendaza.PackFile.open2("main_hd");
        Bitmap focus = rendaza.PackFile.loadImage("focus");
        assertEquals(64, focus.getWidth());
        assertEquals(5 * 22, focus.getHeight());
    }

    @Test
    public void aLevelFromThePackAndAPathOnIt() throws Exception {
        game.frames(2);
        GameMap map = CanvasAvatar.viewport;
        // Set before the load so the level is read as 8 rows. The 30 columns read from it then
        // give 240 tile codes.
        GameMap.mapRows = 8;
        map.loadMapData(GameMap.openLevelStream(13), 13, true);
        assertEquals(30, GameMap.mapCols);
        assertEquals(30 * 8, GameMap.tileCodes.length);
        int cell = GameMap.cellSize;
        // `isWalkable` takes map coordinates. (cell·5+1, 1) falls in column 5 of the top row.
        assertFalse("the top row is wall", GameMap.isWalkable(cell * 5 + 1, 1));
        assertTrue(GameMap.isWalkable(cell * 5 + 1, cell * 3 + 1));

        // from cell (2, 3) to cell (10, 5): ten steps on open ground
        GameMidlet.player.width = 2 * cell + cell / 2;
        GameMidlet.player.height = 3 * cell + cell / 2;
        // The target is set in screen pixels, cell size times the scale, and +1 lands inside the
        // cell. The player's 2.5 and 3.5 cells put it in cell (2, 3), so the path needs 8 + 2 = 10
        // steps.
        int pixels = cell * rendaza.GameScreen.scale;
        GameMap.cameraBounds.x = 10 * pixels + 1;
        GameMap.cameraBounds.y = 5 * pixels + 1;
        map.navigateToTarget();
        assertEquals(10, GameMap.pathIndex);

        // a wall cell can't be reached
        GameMap.cameraBounds.y = 1;
        map.navigateToTarget();
        assertEquals(0, GameMap.pathIndex);
    }
}
