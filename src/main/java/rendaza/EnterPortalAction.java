package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * "Yes" of the portal dialog (GameMap command 83): the player goes to the portal's cell on another
 * level, standing in the middle of that cell.
 */
final class EnterPortalAction implements Action {
	private MapPortal portal;

	public EnterPortalAction(MapPortal portal) {
		this.portal = portal;
	}

	@Override
	public final void performAction() {
		CanvasAvatar.clearDialogs();
		for (int i = 0; i < this.portal.cells.size(); i++) {
			Position3D cell = (Position3D) this.portal.cells.elementAt(i);
			if (cell.z != GameMap.levelId + 1) {
				GameMap.enterLevel((byte) (cell.z - 1), (byte) -1, cell.x * GameMap.cellSize + GameMap.cellSize / 2,
						cell.y * GameMap.cellSize + GameMap.cellSize / 2);
				return;
			}
		}
	}
}
