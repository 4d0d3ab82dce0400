package rendaza;

// Callback that does nothing.
final class NoOpCallback implements Callback {
	/**
	 * Empty on purpose: showResult needs a callback for its popup entry.
	 */
	@Override
	public final void performAction() {
	}
}
