package rendaza;

// Menu item that draws a sprite by id.
final class SpriteItem2 extends MenuItem {
	private int spriteId;







	public SpriteItem2(final String label, final ChooseTargetAction action, final int spriteId) {
		super(label, action);
		this.spriteId = spriteId;
	}

	@Override
	public final void paint(final Painter2 g, final int n, final int n2) {
		// Draws at x, y unchanged, with anchor 3 like the other grid items.
		ItemRegistry.drawIcon(spriteId, n, n2, 3);
	}
}
