/*
 * Makes an actor the map target and records it as the selected actor when its state is 0. It
 * stores the target's scaled screen position for the circle menu. It then opens the farm panel on
 * level 24, shows a prompt and sends targetId2 when that id is above 2000000000, or opens the
 * circle menu.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class FocusTargetAction implements Action {
	private Actor target;

	public FocusTargetAction(Actor target) {
		this.target = target;
	}

	@Override
	public final void performAction() {
		GameMap.target = target;
		if (target != null && target.state == 0)
			GameState.selectedActor = (Actor2) target;

		if (GameMap.target != null) {
			CircleMenuScreen.getInstance().focusTarget = new Position3D(
				(int) (GameMap.target.width * GameScreen.scale - MapCamera.getInstance().scrollX),
				(int) (GameMap.target.height * GameScreen.scale - MapCamera.getInstance().scrollY));
		}

		if (GameMap.levelId == 24) {
			FarmScreen.getInstance().setPanelState(2, -1);
		} else if (GameState.selectedActor.targetId2 > 2000000000) {
			CanvasAvatar.showExitPrompt();
			PacketWriter.getInstance().sendIntH(GameState.selectedActor.targetId2);
		} else
			CircleMenuScreen.getInstance().showMenu();
	}
}
