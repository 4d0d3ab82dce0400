/*
 * Paints two SpriteLayer entries from ItemRegistry at the same place, item 0 first and otherId on
 * top. Each is shifted by its first offsetX and offsetY entries times GameScreen.scale.
 */
package rendaza;

// Menu item that draws frame 0 with another frame layered on top.
final class PairItem extends MenuItem {
	private byte otherId;







	public PairItem(final String label, final SetModeAction action, final byte otherId) {
		super(label, action);
		this.otherId = otherId;
	}

	@Override
	public final void paint(final Painter2 g, final int x, final int y) {
		SpriteLayer layer = (SpriteLayer) ItemRegistry.findItem((short) 0);
		layer.drawAt(
				x + 2 + layer.offsetX[0] * GameScreen.scale,
				y + 21 + (GameScreen.scale - 1) * 20 + layer.offsetY[0] * GameScreen.scale, 0);
		layer = (SpriteLayer) ItemRegistry.findItem(otherId);
		layer.drawAt(
				x + 2 + layer.offsetX[0] * GameScreen.scale,
				y + 21 + (GameScreen.scale - 1) * 20 + layer.offsetY[0] * GameScreen.scale, 0);
	}
}
