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
import rendaza.BillingHelper;
import rendaza.ListScroller;
import rendaza.MenuItem;

/**
 * An in-app purchase, as scripts/steps-purchase.txt plays it: the city's bank (code 55) lists the
 * stand-in's packs (-23); a pick sends -44, the stand-in answers -76 and BillingHelper asks the billing
 * service, whose stand-in (BinderProxy) answers unpaid: nothing is relayed, the money stays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class PurchaseJobTest extends StandInRun {
    @Test
    public void aPurchaseThroughTheStoreEndsUnpaid() throws Exception {
        newAccount("banker");
        steps("tap 208 170", "wait 60");
        // the bank: the walk there ends on it and the stand-in's packs come
        steps("tap 312 125", "wait 100");
        java.lang.reflect.Field items = ListScroller.class.getDeclaredField("items");
        items.setAccessible(true);
        Vector packs = (Vector) items.get(ListScroller.getInstance());
        assertEquals(2, packs.size());
        assertEquals("50000 xu: 100000 d", ((MenuItem) packs.elementAt(1)).label);

        // the second pack: the store is asked through the billing stand-in, which answers unpaid
        steps("tap 400 155", "wait 60");
        java.lang.reflect.Field billing = BillingHelper.class.getDeclaredField("billingInterface");
        billing.setAccessible(true);
        assertEquals("Unpaid", billing.get(BillingHelper.getInstance()).getClass().getSimpleName());
        assertEquals(1000, GameMidlet.player.stats[0]);
        assertTrue(CanvasAvatar.dialog.hidden);
    }
}
