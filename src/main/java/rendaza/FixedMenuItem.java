/*
 * Menu entry whose icon is always frame 1 of the circle menu's cursor image.
 */
package rendaza;

final class FixedMenuItem extends MenuItem {
	public FixedMenuItem(String label, TargetSearchAction action2) {
		super(label, action2);
	}

	@Override
	public final void paint(Painter2 g, int x, int y) {
		CircleMenuScreen.cursorImage.drawFrameAt(1, x, y, 0, 3);
	}
}
