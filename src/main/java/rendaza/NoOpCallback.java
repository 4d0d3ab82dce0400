package rendaza;

// Action that does nothing.
final class NoOpCallback implements Action {
	/**
	 * Empty on purpose: showResult needs a callback for its popup entry.
	 */
	@Override
	public final void performAction() {
	}
}
