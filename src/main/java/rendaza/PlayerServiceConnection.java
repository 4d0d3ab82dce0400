/*
 * ServiceConnection that stores the bound service's interface, converted by
 * BinderProxy.asInterface, in the BillingHelper's billingInterface on connect. It sets
 * billingInterface back to null on disconnect, so users of that field must check for null.
 */
package rendaza;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	private BillingHelper owner;

	PlayerServiceConnection(BillingHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.owner.billingInterface = BinderProxy.asInterface(binder);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.owner.billingInterface = null;
	}
}
