/*
 * Connects the game to the Android in-app billing service and forwards each purchase to the game
 * server. bindBillingService binds to the service and records the package name, startPurchase runs
 * a ConsumePurchaseTask on a new thread, and both handleActivityResult and restorePurchases parse
 * purchase JSON and pass the product id and token to sendPurchase. The single instance comes from
 * getInstance, and billingInterface must be set before restorePurchases runs.
 */
package rendaza;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingHelper extends PacketSenderBase
{
	/**
	 * Lazily created on the first getInstance call; later calls return the same object.
	 */
	private static BillingHelper instance = null;
	/**
	 * Remote interface used by restorePurchases; nothing in this class assigns it.
	 * unbindBillingService treats a non-null value as a live binding.
	 */
	PaymentServiceRemote billingInterface;
	private ServiceConnection serviceConnection;
	/**
	 * Sent to the billing service as the caller's package; stays empty until bindBillingService
	 * runs.
	 */
	String packageName = "";

	public static BillingHelper getInstance()
	{
		if (BillingHelper.instance == null)
		{
			BillingHelper.instance = new BillingHelper();
		}
		return BillingHelper.instance;
	}

	/**
	 * Sends a packet with opcode -76 holding the product id and then the purchase token as UTF
	 * strings. Write errors are only printed, and the finally block closes the packet either way.
	 */
	private void sendPurchase(final String s, final String s2)
	{
		beginPacket((byte) (-76));
		try
		{
			outPacket.output.writeUTF(s);
			outPacket.output.writeUTF(s2);
			this.send();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			outPacket.close();
		}
	}

	/**
	 * A result code of -1 is Activity.RESULT_OK, so only successful purchases are forwarded; JSON
	 * that fails to parse is logged and dropped.
	 */
	public final void handleActivityResult(final int n, final Intent intent)
	{
		final String stringExtra = intent.getStringExtra("INAPP_PURCHASE_DATA");
		if (n == -1)
		{
			try
			{
				final JSONObject jsonObject = new JSONObject(stringExtra);
				this.sendPurchase(jsonObject.getString("productId"), jsonObject.getString("purchaseToken"));
			}
			catch (JSONException ex)
			{
				System.out.println("Failed to parse purchase data.");
				ex.printStackTrace();
			}
		}
	}

	public final void bindBillingService(final Activity activity)
	{
		this.serviceConnection = new PlayerServiceConnection(this);
		// Flag 1 is Context.BIND_AUTO_CREATE; setPackage limits the intent to the
		// com.android.vending package.
		activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this.serviceConnection,
				1);
		this.packageName = activity.getPackageName();
	}

	public final void startPurchase(final String s)
	{
		new Thread(new ConsumePurchaseTask(this, s)).start();
	}

	/**
	 * Asks with API version 3 and a null continuation token for owned "inapp" items, so only the
	 * first page returned is handled. Each entry is sent again through sendPurchase; a malformed
	 * entry is skipped without stopping the loop, and a non-zero RESPONSE_CODE sends nothing.
	 */
	public final void restorePurchases()
	{
		try
		{
			final Bundle queryPurchases = this.billingInterface.queryPurchases(3, this.packageName, "inapp",
					(String) null);
			if (queryPurchases.getInt("RESPONSE_CODE") == 0)
			{
				final ArrayList<String> stringArrayList = queryPurchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				for (int i = 0; i < stringArrayList.size(); ++i)
				{
					try
					{
						final JSONObject jsonObject = new JSONObject(stringArrayList.get(i));
						this.sendPurchase(jsonObject.getString("productId"), jsonObject.getString("purchaseToken"));
					}
					catch (JSONException ex2)
					{
						ex2.printStackTrace();
					}
				}
			}
		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
		}
	}

	public final void unbindBillingService(final Activity activity)
	{
		if (this.billingInterface != null)
		{
			activity.unbindService(this.serviceConnection);
		}
	}
}
