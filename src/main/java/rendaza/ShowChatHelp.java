/*
 * Shows the auto-chat help text, which explains the message separator and the pause in seconds.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ShowChatHelp implements Action {

    public ShowChatHelp() {
    }

    @Override
    public final void performAction() {
        CanvasAvatar.showMessage(Labels.autoChatMenu[0][4]);
    }
}
