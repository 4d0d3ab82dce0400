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
import rendaza.BusyIndicator;
import rendaza.Game;
import rendaza.GameMap;
import rendaza.GameScreen;
import rendaza.MapCamera;
import rendaza.ScrollMenu;
import rendaza.Walker2;
import server.StandInServer;

/**
 * The race (the hall's fourth game), as a person plays it against the server stand-in: its room
 * (6) answers with the racers (1) and the bet menu (8); a tap on a racer's row bets on it ([8 s id],
 * 5: the stake); the stand-in runs the race on its clock (1 with the paths) and ends it (9, 2 the
 * bettor's result, 10 the winner's record). The steps are scripts/steps-race.txt's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class RaceJobTest extends StandInRun {
    @Test
    public void betOnARacerAndSeeTheRacesResult() throws Exception {
        // log in, the card hall, the race's icon, its first room (under the bottom bar: drag it up)
        newAccount("punter");
        StandInServer.holdClock(true); // the bets stay open while the steps take their time
        steps("tap 272 370", "wait 60", "tap 700 157", "wait 40");
        for (int i = 0; i < 5; i++) {
            steps("drag 400 400 400 360", "wait 10");
        }
        steps("wait 20", "tap 400 362", "wait 40");
        Game race = Game.getInstance();
        assertSame(race, CanvasAvatar.currentState);
        assertEquals(6, race.players.length);
        assertTrue(CanvasAvatar.activeDialog instanceof ScrollMenu);
        // the racers stand at the start, each in its own lane, on screen
        for (int i = 0; i < 6; i++) {
            assertOnScreen(race.players[i]);
            assertTrue(i == 0 || race.players[i].height > race.players[i - 1].height);
        }

        // "3. Sand": the bet of the room (100) on the third racer; the camera follows it (the menu comes again)
        steps("tap 400 165", "wait 20");
        assertEquals(2, race.currentSlot);
        assertEquals(100, race.players[2].carriedCount);
        StandInServer.holdClock(false);

        // the race runs and ends: the winner's record, and the bettor's result from his bet
        // the camera follows Sand along the track
        for (int i = 0; i < 40 && race.info == null; i++) {
            steps("wait 25");
            if (race.players[2].width < GameMap.mapCols * GameMap.cellSize) {
                assertOnScreen(race.players[2]);
            }
        }
        assertEquals(1, race.info.wins);
        String[] names = {"Green", "Blue", "Sand", "Red", "Brown", "Gold"};
        String winner = names[race.info.seat - 1];
        assertEquals(winner, race.info.name);
        assertEquals(race.info.seat == 3 ? "You won 600 xu on Sand." : "Sand lost; " + winner + " won.", dialogText());
    }

    private static void assertOnScreen(Walker2 racer) {
        int x = (int) (racer.width * GameScreen.scale - MapCamera.getInstance().scrollX);
        int y = (int) (racer.height * GameScreen.scale - MapCamera.getInstance().scrollY);
        assertTrue("racer at " + x + "," + y, x > 0 && x < CanvasAvatar.screenWidth && y > 0 && y < CanvasAvatar.viewHeight);
    }

    private static String dialogText() throws Exception {
        java.lang.reflect.Field text = BusyIndicator.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(CanvasAvatar.dialog);
    }
}
