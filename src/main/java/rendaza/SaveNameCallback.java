/*
 * Sends the input box text through ServerRequestSender, then shows the success message without
 * waiting for any reply.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class SaveNameCallback implements Action {

	@Override
	public final void performAction() {
		ServerRequestSender.getInstance().sendTextRequest(CanvasAvatar.inputBox.getText());
        CanvasAvatar.showMessage(Strings.setPasswordSuccess);
	}

}
