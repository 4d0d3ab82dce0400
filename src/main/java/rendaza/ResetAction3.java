package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Sends the reset request with argument 0, then shows the exit prompt.
 */
final class ResetAction3 implements Action {

    @Override
    public final void performAction() {
        PacketWriter.getInstance().sendIntG(0);
        CanvasAvatar.showExitPrompt();
    }
}
