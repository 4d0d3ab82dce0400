/*
 * Shows the exit prompt. On level 108 it then sends position (9, -1) through MessageSender; on any
 * other level it sends 9 through PacketWriter.sendIntD.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ExitGameAction
        implements Action {

    @Override
    public final void performAction() {
        CanvasAvatar.showExitPrompt();

        if (GameMap.levelId == 108) {
            MessageSender.getInstance().sendPosition(9, -1);
        } else {
            CanvasAvatar.showExitPrompt();
            PacketWriter.getInstance().sendIntD(9);
        }
    }
}
