/*
 * Stops the first stream listed in SoundManager.streamIds, and does nothing when the list is
 * empty.
 */
package rendaza;

final class StopFirstTask implements Runnable {
	@Override
	public final void run() {
		if (SoundManager.streamIds.isEmpty())
			return;

		SoundManager.soundPool.stop((Integer) SoundManager.streamIds.firstElement());
	}
}
