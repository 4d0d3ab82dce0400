/*
 * Menu entry that draws its owner actor's extra graphic as the icon, shifted down by half the
 * owner's bodyHeight.
 */
package rendaza;

final class OffsetMenuItem extends MenuItem {
	private Actor owner;

	public OffsetMenuItem(String label, CommandHandler action2, Actor ow) {
		super(label, action2);
		this.owner = ow;
	}

	@Override
	public final void paint(Painter2 g, int x, int y) {
		this.owner.paintExtra(g, x, this.owner.bodyHeight / 2 + y, false);
	}
}
