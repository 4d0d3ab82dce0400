/*
 * Forwards every editor action id from an Android TextView to its InputField and returns true so
 * the action counts as handled.
 */
package rendaza;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {

	private InputField inputField;

	EditorActionHandler(InputField inputField) {
		this.inputField = inputField;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		this.inputField.handleEditorAction(actionId);
		return true;
	}
}
