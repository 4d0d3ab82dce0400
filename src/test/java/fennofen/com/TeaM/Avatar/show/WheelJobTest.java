package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.BusyIndicator;
import rendaza.FloatingText;
import rendaza.FortuneWheel;
import rendaza.GameState;
import rendaza.ItemData2;
import rendaza.ItemRef;
import rendaza.Strings;

/**
 * The lucky wheel, as a person reaches it from the city, against the server stand-in: the hair
 * salon (the city wall's cells 19-20) sells the dial (item 60, category 100) for 30; used from the
 * bag it opens the wheel, a press on the wheel pulls the pointer and its release sends [-85 s item,
 * i angle]; the stand-in takes the dial from the bag and answers -64 (coins, xp, a part) and -47;
 * after the reveal a tap adds the coins and xp to the player. A dial bought with less than 30 left
 * is refused by the stand-in (-9), and the client shows its message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class WheelJobTest extends StandInRun {
    /** Taps the salon's buy button and lets the reply come (the money changes) or 20 frames pass. */
    private void buy() throws Exception {
        int money = GameMidlet.player.stats[0];
        game.step("tap 570 378");
        for (int i = 0; i < 20 && GameMidlet.player.stats[0] == money; i++) {
            game.step("wait 1");
        }
    }

    private static Object field(Class<?> type, Object of, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void buyDialsSpinTheWheelAndGetItsPrizes() throws Exception {
        // log in, create the avatar, pick "City" on the world map
        newAccount("spinner");
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        int money = GameMidlet.player.stats[0];

        // walk right, then to the salon's door; its first item, the dial, is bought until less
        // than its price is left
        steps("tap 780 200", "wait 100", "tap 540 175", "wait 80");
        assertEquals("Hair salon", GameState.shopTitle);
        for (int i = 0; i < 60 && GameMidlet.player.stats[0] >= 30; i++) {
            buy();
        }
        game.step("wait 10");
        int left = money % 30;
        assertEquals(left, GameMidlet.player.stats[0]);
        assertEquals(money / 30, GameMidlet.otherItems.size());
        assertEquals(60, ((ItemRef) GameMidlet.otherItems.elementAt(0)).code);

        // close the shop, open the bag's container tab; the dial's "Chon" asks, "Co" opens the wheel
        steps("tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 85", "wait 20", "tap 420 48", "wait 20",
                "tap 577 403", "wait 20", "tap 280 278", "wait 20");
        assertEquals(FortuneWheel.instance, CanvasAvatar.currentState);

        // a short press and its release: -85; the stand-in's -64 spins the wheel, the prizes show
        // in turn: coins, xp and a part, which the stand-in's bag (-47) holds in place of the dial
        game.step("tap 400 300");
        for (int i = 0; i < 30 && !Integer.valueOf(2).equals(field(FortuneWheel.class, FortuneWheel.instance, "phase")); i++) {
            game.step("wait 10");
        }
        Vector prizes = (Vector) field(FortuneWheel.class, FortuneWheel.instance, "resultItems");
        assertEquals(3, prizes.size());
        ItemData2 coins = (ItemData2) prizes.elementAt(0);
        ItemData2 xp = (ItemData2) prizes.elementAt(1);
        ItemData2 part = (ItemData2) prizes.elementAt(2);
        assertEquals(2, coins.kind);
        assertEquals(3, xp.kind);
        assertEquals(1, part.kind);
        assertEquals(money / 30, GameMidlet.otherItems.size());
        assertEquals(part.id, ((ItemRef) GameMidlet.otherItems.lastElement()).code);
        int level = GameMidlet.player.level;

        // a tap after the reveal goes back to the city and adds the coins and the xp; the coins
        // float up over the player
        game.step("tap 400 300");
        boolean floating = false;
        for (Object effect : CanvasAvatar.effects.toArray()) {
            FloatingText text = (FloatingText) effect;
            floating |= text.text.equals("+" + coins.count + Strings.coin) && text.x == GameMidlet.player.width;
        }
        assertTrue(floating);
        game.step("wait 20");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        assertEquals(left + coins.count, GameMidlet.player.stats[0]);
        assertEquals(level + xp.level, GameMidlet.player.level);

        // back into the salon (a step down, then the door): one more dial is refused, since less
        // than 30 is left; the stand-in's message names the money it counts, the client's
        steps("tap 360 330", "wait 40", "tap 360 200", "wait 80");
        assertEquals("Hair salon", GameState.shopTitle);
        int before = GameMidlet.player.stats[0];
        assertTrue(before < 30);
        steps("tap 570 378", "wait 20");
        assertFalse(CanvasAvatar.dialog.hidden);
        assertEquals("Not enough money: 30 xu needed, you have " + before + ".",
                field(BusyIndicator.class, CanvasAvatar.dialog, "text"));
        assertEquals(before, GameMidlet.player.stats[0]);
        assertEquals(money / 30, GameMidlet.otherItems.size());
    }
}
