package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Sends the reset request with argument 0, then shows the exit prompt; the bag closes, as after
 * putting a part on, and the replies (-38, -47) change the look and the bag.
 */
final class ResetAction3 implements Action {

    @Override
    public final void performAction() {
        PacketWriter.getInstance().sendIntG(0);
        CanvasAvatar.showExitPrompt();
        ItemGridScreen.getInstance().close();
    }
}
