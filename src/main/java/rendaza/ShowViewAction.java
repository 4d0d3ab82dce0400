/*
 * Sends the input box text as a named request with two zero arguments, then closes any open
 * dialogs.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ShowViewAction implements Action {

    @Override
    public final void performAction() {
        GamePacketSender.getInstance().sendNamedRequest(CanvasAvatar.inputBox.getText(), 0, 0);
        CanvasAvatar.clearDialogs();
    }
}
