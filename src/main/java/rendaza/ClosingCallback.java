package rendaza;

// Wraps an action: runs the wrapped callback, then clears the active text field.
final class ClosingCallback implements Action {
	private final Action callback;

	ClosingCallback(final Action callback) {
		this.callback = callback;
	}

	@Override
	public final void performAction() {
		// The wrapped action runs first, while the field is still active.
		this.callback.performAction();
		TextInputField.activeField = null;
	}
}
