/*
 * Reads the input box as the auto messenger's interval in seconds, falls back to 5 if the text is
 * not a number, and then reopens the main menu.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ParsedNumberCallback implements Action {
	public final void performAction() {
		try {
			AutoMessenger.setIntervalSeconds(Integer.parseInt(CanvasAvatar.inputBox.getText()));
		} catch (Exception e) {
			AutoMessenger.setIntervalSeconds(5);
			e.printStackTrace();
		}
		new MainMenuBuilder().performAction();
	}
}
