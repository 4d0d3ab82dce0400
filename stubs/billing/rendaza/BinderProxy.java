package rendaza;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * STAND-IN (billing): the billing service's Stub.asInterface, which PlayerServiceConnection calls
 * with the bound service's binder. The service's real binder protocol is not rebuilt, and the
 * stand-in answers unpaid: a binder that carries a local PaymentServiceRemote under DESCRIPTOR
 * (one a test attaches itself) is used as it is; any other binder gets a PaymentServiceRemote that
 * reports every call as failed (RESPONSE_CODE BILLING_UNAVAILABLE): no purchase owned, no buy
 * intent, no consume. BillingHelper's RESPONSE_CODE == 0 gates then relay nothing.
 */
final class BinderProxy {
   static final String DESCRIPTOR = "rendaza.PaymentServiceRemote";
   static final int BILLING_UNAVAILABLE = 3;

   static PaymentServiceRemote asInterface(IBinder binder) {
      if(binder == null) {
         return null;
      }

      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if(local instanceof PaymentServiceRemote) {
         return (PaymentServiceRemote)local;
      }

      return new Unpaid(binder);
   }

   private static final class Unpaid implements PaymentServiceRemote {
      private final IBinder binder;

      Unpaid(IBinder binder) {
         this.binder = binder;
      }

      private static Bundle failed() {
         Bundle result = new Bundle();
         result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
         return result;
      }

      @Override
      public int queryStatus(int version, String packageName, String type) {
         return BILLING_UNAVAILABLE;
      }

      @Override
      public Bundle queryDetails(int version, String packageName, String type, Bundle request) {
         return failed();
      }

      @Override
      public Bundle queryPurchases(int version, String packageName, String type, String token) {
         return failed();
      }

      @Override
      public Bundle queryPurchaseIntent(int version, String packageName, String itemId, String type, String payload) {
         return failed();
      }

      @Override
      public int commitPurchase(int version, String packageName, String token) {
         return BILLING_UNAVAILABLE;
      }

      @Override
      public IBinder asBinder() {
         return this.binder;
      }
   }
}
