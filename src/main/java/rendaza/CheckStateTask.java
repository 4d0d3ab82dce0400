/*
 * On a background thread, sends a request for each farm plot whose frame is 5, pausing 25 ms after
 * each send. When every plot has been checked, it shows a dialog leading to ShowListMenuAction if
 * any request was sent, or a plain message if none was.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class CheckStateTask implements Runnable, Action {

	public final void performAction() {
		new Thread(this).start();
	}

	public final void run() {
		int farmId = FarmScreen.farmId;
		Vector plots = FarmScreen.plots;
		boolean flag = false;
		for (int i = 0;; ++i) {
			if (i >= plots.size()) {
				if (flag) {
					CanvasAvatar.showDialog(Labels.farmActionMessages[1][4], new ShowListMenuAction());
					return;
				}
				CanvasAvatar.showMessage(Labels.plantMessages[3]);
				return;
			}
			if (((CountdownTile)plots.elementAt(i)).frame == 5) {
				PacketSender.getInstance().sendIdPair(farmId, i);
				try {
					Thread.sleep(25L);
				} catch (InterruptedException e) {
				}
				flag = true;
			}
		}
	}
}
