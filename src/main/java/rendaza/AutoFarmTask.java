/*
 * Shows a fixed credit line in an error dialog, and confirming that dialog runs OpenWebsiteAction.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class AutoFarmTask implements Runnable, Action {
	private static boolean running = false;
	private final boolean repeat;
	public AutoFarmTask(boolean repeat) {
		this.repeat = repeat;
	}
	public final void performAction() {
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}
	public final void run() {
		int i = 1;
		running = true;
		TabMenuAction.busy = true;
		int j = FarmScreen.farmId;
		Vector walkers = FarmScreen.animals;
		boolean flag = false;
		for (int k = 0; k < walkers.size(); ++k) {
			Walker walker = (Walker) walkers.elementAt(k);
			if (walker.hpPercent <= 99) {
				// The restock multiplier is missing health divided by 20, and it is kept only when
				// above 1: health 30 gives 70/20 = 3, while health 85 gives 0 and leaves i as it
				// was.
				if ((100 - walker.hpPercent) / 20 > 1) {
					i = (100 - walker.hpPercent) / 20;
				}
				for (int m = 0; (walker.hpPercent <= 99) && (m < 40); ++m) {
					int n = walker.hpPercent;
					// item 122 used up: ask first, restock once confirmed
					if (GameUtils.findSlotValue(122) <= 0) {
						if (!this.repeat) {
							running = false;
							TabMenuAction.busy = false;
							CanvasAvatar.showDialog(Labels.medicineMessages[1][5], new AutoFarmTask(true));
							return;
						}
						// The amount bought is the animal count times the multiplier, capped at
						// 99: 30 animals at multiplier 4 requests 99, not 120.
						GameUtils.sendAndWait(122, (walkers.size() * i < 99) ? walkers.size() * i: 99);
					}
					PacketSender.getInstance().sendValueTriple(j, walker.targetId, 122);
					try {
						Thread.sleep(25L);
					} catch (InterruptedException e) {
					}
					// Polls every 25 ms, up to 40 times (about one second), until the animal's
					// health differs from the value read before the send.
					for (int w = 0; (n == walker.hpPercent) && (w < 40); ++w) {
						try {
							Thread.sleep(25L);
						} catch (InterruptedException e) {
						}
					}
				}
				walker.currentMessage = new SpeechBubble(Labels.medicineMessages[1][4], (byte) 0);
				walker.currentMessage.setPosition(walker.width, walker.height - 45);
				flag = true;
			}
		}
		running = false;
		TabMenuAction.busy = false;
		if (flag) {
			CanvasAvatar.showMessage(Labels.medicineMessages[0][4]);
			return;
		}
		CanvasAvatar.showMessage(Labels.medicineMessages[0][5]);
	}
}
