package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BusyIndicator;
import rendaza.MapItem;
import rendaza.TileMapScreen;

/**
 * The house's furniture, as scripts/steps-house-furniture.txt plays it against the server stand-in:
 * a piece put on the wall is refused, a table and a chair are bought and placed, the table moved,
 * the chair sold, the table picked up and left by "Dat" on its cells; after
 * leaving and coming back only the table stands, where it was moved to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class HouseFurnitureJobTest extends StandInRun {
    @Test
    public void buyPlaceMoveAndSellFurniture() throws Exception {
        for (String line : Files.readAllLines(Paths.get("scripts/steps-house-furniture.txt"))) {
            if (line.equals("shot refused")) {
                assertEquals("B\u1ea1n kh\u00f4ng th\u1ec3 \u0111\u1eb7t \u1edf \u0111\u00e2y.", dialogText());
                assertEquals(0, placed().size());
            }
            if (line.equals("shot chair-sold")) {
                assertEquals(1, placed().size());
            }
            if (line.equals("tap 200 455")) {
                assertEquals(3 * 24, ((MapItem) placed().elementAt(0)).gridX);
                assertEquals(6 * 24, ((MapItem) placed().elementAt(0)).gridY);
            }
            game.step(line);
        }
        assertEquals(TileMapScreen.instance, CanvasAvatar.currentState);
        Vector items = placed();
        assertEquals(1, items.size());
        MapItem table = (MapItem) items.elementAt(0);
        assertEquals(300, table.spriteIndex);
        assertEquals(3 * 24, table.gridX);
        assertEquals(6 * 24, table.gridY);
    }

    private static Vector placed() throws Exception {
        java.lang.reflect.Field f = TileMapScreen.class.getDeclaredField("placedItems");
        f.setAccessible(true);
        return (Vector) f.get(TileMapScreen.instance);
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
