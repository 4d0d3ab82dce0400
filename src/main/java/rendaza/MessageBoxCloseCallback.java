/*
 * Clears dialogs and the MessageBox2 singleton, so the next box starts empty.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class MessageBoxCloseCallback implements Action {
	@Override
	public final void performAction() {
		CanvasAvatar.clearDialogs();
		MessageBox2.instance = null;
	}
}
