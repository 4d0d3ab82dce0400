/*
 * Sends GameState.resetX and resetY as two bytes, then shows the exit prompt.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class StartOverConfirmAction implements Action {

    @Override
    public final void performAction() {
        MessageSender.getInstance().sendTwoBytes(GameState.resetX, GameState.resetY);
        CanvasAvatar.showExitPrompt();
    }
}
