/*
 * Saves the trimmed input text under autoChatMenu[0][0] when it is not empty, then reopens the
 * input box filled with the current interval, so that ParsedNumberCallback reads the next value.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class SetNameCallback implements Action {
	public final void performAction() {
		try {
			String str = CanvasAvatar.inputBox.getText().trim();
			if (str != null && str.length() > 0) {
				GameUtil.saveText(Labels.autoChatMenu[0][0], str, CanvasAvatar.activity);
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
		CanvasAvatar.inputBox.showWithCallbackAndText(Labels.autoChatMenu[0][8],new ParsedNumberCallback(), 1, AutoMessenger.intervalSeconds+"");
	}
}
