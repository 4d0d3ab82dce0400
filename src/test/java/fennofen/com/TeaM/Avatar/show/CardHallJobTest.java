package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.Actor2;
import rendaza.BattleScreen;
import rendaza.GameMap;
import rendaza.GameState;
import rendaza.ItemStats;
import rendaza.MainPacketHandler;
import rendaza.RoomScreen;
import rendaza.ScrollMenu2;
import rendaza.TableView;

/**
 * The card hall, as a person reaches it against the server stand-in: a new account picks "Card hall"
 * on the world map (-96 opens the hall), picks Tien Len ([-11 3]: 7 room list), room 1 (6: its
 * tables), joins table 2 (12: seated), leaves it ([-18]: 6 again, the seat free), goes back to the
 * hall ([-11 9]) and out of it into the city ([-96]: 50). The steps are
 * /work/tools/steps-hall.txt's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class CardHallJobTest extends StandInRun {
    @Test
    public void enterTheHallJoinATableAndLeaveIt() throws Exception {
        // log in, create the avatar, the world map: "Card hall"
        newAccount("gambler");
        steps("tap 272 370", "wait 60");
        assertSame(ScrollMenu2.getInstance(), CanvasAvatar.currentState);
        // Tien Len, then room 1
        steps("tap 100 157", "wait 40");
        assertSame(RoomScreen.getInstance(), CanvasAvatar.currentState);
        steps("tap 400 222", "wait 40");
        assertSame(TableView.getInstance(), CanvasAvatar.currentState);
        assertEquals(1, BattleScreen.hall);
        assertEquals(8, TableView.getInstance().items.size());
        // a drag that ends on a table neither selects nor joins it
        int selected = TableView.getInstance().selectedIndex;
        steps("drag 400 220 400 320", "wait 10");
        assertSame(TableView.getInstance(), CanvasAvatar.currentState);
        assertEquals(selected, TableView.getInstance().selectedIndex);
        // table 2: select, join
        steps("tap 400 220", "wait 10", "tap 400 220", "wait 40");
        assertSame(MainPacketHandler.roomManager, CanvasAvatar.currentState);
        assertEquals(2, BattleScreen.board);
        Actor2 seat0 = (Actor2) BattleScreen.players.elementAt(0);
        assertEquals(GameMidlet.player.targetId2, seat0.targetId2);
        // the table menu: leave the table; the list shows table 2 empty again
        steps("tap 96 450", "wait 10", "tap 400 295", "wait 40");
        assertSame(TableView.getInstance(), CanvasAvatar.currentState);
        assertEquals(0, ((ItemStats) TableView.getInstance().items.elementAt(1)).rank);
        // out of the room list back to the hall ([-11 9]), out of the hall ([-96]) into the city (50)
        steps("tap 88 452", "wait 10", "tap 400 155", "wait 20", "tap 34 442", "wait 60");
        assertSame(ScrollMenu2.getInstance(), CanvasAvatar.currentState);
        steps("tap 34 442", "wait 60");
        assertSame(GameState.instance, CanvasAvatar.currentState);
        assertEquals(0, GameMap.levelId);
    }
}
