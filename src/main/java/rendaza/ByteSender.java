/*
 * Feeds a byte array into BattleScreen3's input recorder on its own thread, one byte every 50 ms,
 * once start3 is called.
 */
package rendaza;

final class ByteSender implements Runnable {
	private final byte[] data;

	public ByteSender(byte[] data) {
		this.data = data;
	}

	public final void start3() {
		new Thread(this).start();
	}

	public final void run() {
		for (int i = 0;; ++i) {
			if (i >= this.data.length) {
				return;
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
			BattleScreen3.getInstance().recordInput(this.data[i]);
		}
	}
}
