package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.FortuneWheel;
import rendaza.GameState;
import rendaza.ItemGridScreen;
import rendaza.ItemRef;

/**
 * The lucky wheel, as a person reaches it from the city, against the server stand-in: the hair
 * salon (the city wall's cells 19-20) sells the dial (item 60, category 100); used from the bag it
 * opens the wheel, a press on the wheel pulls the pointer and its release sends [-85 s item, i angle];
 * the stand-in takes the dial from the bag and answers -64 (coins, xp, a part) and -47; after the
 * reveal a tap adds the coins to the player's money.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class WheelJobTest extends StandInRun {
    @Test
    public void buyADialSpinTheWheelAndGetItsPrizes() throws Exception {
        // log in, create the avatar, pick "City" on the world map
        steps("wait 80", "tap 450 140", "wait 5", "text \"spinner\"", "tap 450 225", "wait 5", "text \"secret\"",
                "wait 5", "tap 400 447", "wait 60", "tap 400 447", "wait 60");
        steps(STOP_TUTORIAL);
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        int money = GameMidlet.player.stats[0];

        // walk right, then to the salon's door; its first item, the dial, is bought for 30
        steps("tap 780 200", "wait 100", "tap 540 175", "wait 80");
        assertEquals("Hair salon", GameState.shopTitle);
        steps("tap 570 378", "wait 40");
        assertEquals(1, GameMidlet.otherItems.size());
        assertEquals(60, ((ItemRef) GameMidlet.otherItems.elementAt(0)).code);
        assertEquals(money - 30, GameMidlet.player.stats[0]);

        // close the shop, open the bag's container tab; the dial's "Chon" asks, "Co" opens the wheel
        steps("tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 85", "wait 20", "tap 420 48", "wait 20",
                "tap 577 403", "wait 20", "tap 280 278", "wait 20");
        assertEquals(FortuneWheel.instance, CanvasAvatar.currentState);

        // press and release on the wheel: -85; the stand-in's -64 spins it, the prizes show in turn
        steps("drag 400 300 400 302", "wait 300");
        assertEquals(1, GameMidlet.otherItems.size());
        assertNotEquals(60, ((ItemRef) GameMidlet.otherItems.elementAt(0)).code);

        // a tap after the reveal goes back to the city and adds the coins
        steps("tap 400 300", "wait 20");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        assertTrue(GameMidlet.player.stats[0] > money - 30);
    }
}
