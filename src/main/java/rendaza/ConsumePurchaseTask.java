package rendaza;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Buys sku through the bound billing service (server packet -76). An earlier purchase of the same
 * sku still owned is consumed first, so it can be bought again; then the service's buy intent is
 * started. Its result comes back through the activity to BillingHelper.handleActivityResult,
 * which relays it to the server. Nothing happens before the service is bound.
 */
final class ConsumePurchaseTask implements Runnable {
   private final BillingHelper owner;
   private final String sku;

   public ConsumePurchaseTask(BillingHelper owner, String sku) {
      this.owner = owner;
      this.sku = sku;
   }

   @Override
   public final void run() {
      PaymentServiceRemote service = this.owner.billingInterface;
      if(service == null) {
         return;
      }

      try {
         Bundle owned = service.queryPurchases(3, this.owner.packageName, "inapp", (String) null);
         if(owned.getInt("RESPONSE_CODE") == 0) {
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for(int i = 0; data != null && i < data.size(); ++i) {
               try {
                  JSONObject purchase = new JSONObject(data.get(i));
                  if(this.sku.equals(purchase.getString("productId"))) {
                     service.commitPurchase(3, this.owner.packageName, purchase.getString("purchaseToken"));
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
         }

         Bundle buy = service.queryPurchaseIntent(3, this.owner.packageName, this.sku, "inapp", "");
         if(buy.getInt("RESPONSE_CODE") == 0) {
            PendingIntent intent = (PendingIntent) buy.getParcelable("BUY_INTENT");
            CanvasAvatar.activity.startIntentSenderForResult(intent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      } catch (IntentSender.SendIntentException e) {
         e.printStackTrace();
      }
   }
}
