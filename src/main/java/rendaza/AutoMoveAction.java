package rendaza;

final class AutoMoveAction implements Action {
	@Override
	public final void performAction() {
		// Camera values are divided by GameScreen.scale to get the coordinates passed to the touch
		// handler.
		int tileX = GameMap.cameraBounds.x / GameScreen.scale;
		int tileY = GameMap.cameraBounds.y / GameScreen.scale;
		// Try the current tile first, then the four neighbours
		if (!GameMap.handleTouchCommand(tileX, tileY)) {
			// Each probe runs only if the previous one returned false. Neighbours are 24 away.
			if (!GameMap.handleTouchCommand(tileX + 24, tileY)) {
				if (!GameMap.handleTouchCommand(tileX - 24, tileY)) {
					if (!GameMap.handleTouchCommand(tileX, tileY + 24)) {
						GameMap.handleTouchCommand(tileX, tileY - 24);
					}
				}
			}
		}
	}
}
