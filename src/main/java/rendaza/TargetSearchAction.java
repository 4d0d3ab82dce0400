/*
 * Converts the camera bounds origin to unscaled units and offers it to the viewport's touch
 * handler. If that is not handled, it retries at x+24, x-24, y+24 and y-24, stopping at the first
 * point handled.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class TargetSearchAction implements Action {
	public TargetSearchAction() {
	}

	@Override
	public final void performAction() {
		int x = GameMap.cameraBounds.x / GameScreen.scale;
		int y = GameMap.cameraBounds.y / GameScreen.scale;
		if (!CanvasAvatar.viewport.handleTouchCommand(x, y)
		&& !CanvasAvatar.viewport.handleTouchCommand(x + 24, y)
		&& !CanvasAvatar.viewport.handleTouchCommand(x - 24, y)
		&& !CanvasAvatar.viewport.handleTouchCommand(x, y + 24))
			CanvasAvatar.viewport.handleTouchCommand(x, y - 24);
	}
}
