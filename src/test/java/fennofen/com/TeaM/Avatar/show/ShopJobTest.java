package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.GameState;
import rendaza.ItemGridScreen;
import rendaza.ItemRef;
import rendaza.MenuItem;

/**
 * The shop and the bag, as a person reaches them from the city, against the server stand-in: a tap
 * on the clothes shop's door in the city wall walks there and opens the shop (-49), its button buys
 * the item in focus (-29; the stand-in answers -33 money and -47 bag), a tap on another cell (and in
 * the hair salon the RIGHT key) focuses another item, and the menu's bag shows all three.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class ShopJobTest extends StandInRun {
    /** Taps the button under the grid and lets the replies come (the bag grows) or 40 frames pass. */
    private void buy() throws Exception {
        int items = GameMidlet.otherItems.size();
        game.step("tap 570 404");
        for (int i = 0; i < 40 && GameMidlet.otherItems.size() == items; i++) {
            game.step("wait 1");
        }
        game.step("wait 5");
    }

    @Test
    public void buyTwoPartsInTheClothesShopAndOneInTheSalonAndSeeThemInTheBag() throws Exception {
        // log in, create the avatar, pick "City" on the world map
        newAccount("shopper");
        steps("tap 208 170", "wait 60");
        assertEquals(GameState.instance, CanvasAvatar.currentState);
        int money = GameMidlet.player.stats[0];

        // the shop door (map cells 9-10 of the wall row): the player walks there and the shop opens
        game.step("tap 480 120");
        game.step("wait 80");
        assertEquals(ItemGridScreen.instance, CanvasAvatar.currentState);
        assertEquals("Clothes shop", GameState.shopTitle);
        assertEquals(4, GameMidlet.shopItems.size());

        // the button under the grid buys the item in focus, the first: item 10 for 120; a tap on the
        // second cell chooses item 11, bought for 150
        buy();
        assertEquals(1, GameMidlet.otherItems.size());
        assertEquals(10, ((ItemRef) GameMidlet.otherItems.elementAt(0)).code);
        assertEquals(money - 120, GameMidlet.player.stats[0]);
        steps("tap 267 175", "wait 10");
        buy();
        assertEquals(2, GameMidlet.otherItems.size());
        assertEquals(11, ((ItemRef) GameMidlet.otherItems.elementAt(1)).code);
        assertEquals(money - 270, GameMidlet.player.stats[0]);

        // close the shop; the menu's "Ban do" and "City" enter the city again, a walk right and the
        // hair salon's door; the RIGHT key moves to its second item, 50, bought for 60
        steps("tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 295", "wait 40", "tap 208 170", "wait 60",
                "tap 780 330", "wait 100", "tap 444 134", "wait 80");
        assertEquals("Hair salon", GameState.shopTitle);
        // the log-in form's editor still holds the keys: its Done gives them back to the game
        steps("done", "wait 5", "key RIGHT", "wait 10");
        buy();
        assertEquals(50, ((ItemRef) GameMidlet.otherItems.elementAt(2)).code);
        assertEquals(money - 330, GameMidlet.player.stats[0]);

        // close the shop; the menu's first entry opens the bag, whose second tab holds the items
        steps("tap 672 80", "wait 20", "tap 88 447", "wait 20", "tap 400 85", "wait 20");
        assertEquals(ItemGridScreen.instance, CanvasAvatar.currentState);
        Vector container = ItemGridScreen.instance.itemLists[1];
        assertEquals(3, container.size());
        assertEquals("part 11", ((MenuItem) container.elementAt(1)).label);
    }
}
