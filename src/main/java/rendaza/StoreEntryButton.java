/*
 * A menu item whose paint leaves all drawing to the given sprite entry, at the cell's x and y.
 */
package rendaza;

final class StoreEntryButton extends MenuItem {
	private SpriteEntry info;

	public StoreEntryButton(String label, SetFieldAction action, SpriteEntry entry) {
		super(label, action);
		this.info = entry;
	}

	public final void paint(Painter2 g, int x, int y) {
		this.info.draw(x, y);
	}
}
