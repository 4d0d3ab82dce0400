package rendaza;

// Wraps an action: runs the wrapped callback, then clears the active text field.
final class ClosingCallback implements Callback {
	private final Callback callback;

	ClosingCallback(final Callback callback) {
		this.callback = callback;
	}

	@Override
	public final void performAction() {
		// The wrapped action runs first, while the field is still active.
		this.callback.performAction();
		TextInputField.activeField = null;
	}
}
