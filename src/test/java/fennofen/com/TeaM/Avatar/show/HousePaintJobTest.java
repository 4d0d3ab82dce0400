package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.GameMap;
import rendaza.TileMapScreen;

/**
 * The house's floors and walls, as scripts/steps-house-paint.txt plays it against the server
 * stand-in: a carpet on two floor cells, a green wall on two wall cells (the wall paint tapped on a
 * floor cell leaves it), each committed; after leaving and coming back the house is as painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class HousePaintJobTest extends StandInRun {
    @Test
    public void paintFloorsAndWalls() throws Exception {
        for (String line : Files.readAllLines(Paths.get("scripts/steps-house-paint.txt"))) {
            game.step(line);
        }
        assertEquals(TileMapScreen.instance, CanvasAvatar.currentState);
        int cols = GameMap.mapCols;
        assertEquals(2, GameMap.tileCodes[3 * cols + 3]);
        assertEquals(2, GameMap.tileCodes[3 * cols + 4]);
        assertEquals(4, GameMap.tileCodes[cols + 3]);
        assertEquals(4, GameMap.tileCodes[cols + 4]);
        assertEquals(0, GameMap.tileCodes[3 * cols + 5]);
    }
}
