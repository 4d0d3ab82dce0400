/*
 * Shows the exit prompt, then sends the value 9 via sendIntD.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ExitCallback implements Action {
	@Override
	public final void performAction() {
		CanvasAvatar.showExitPrompt();

		PacketWriter.getInstance().sendIntD(9);
	}
}
