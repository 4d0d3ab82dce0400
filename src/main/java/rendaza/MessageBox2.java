/*
 * Shows a single shared message box: render draws a sprite near the screen bottom, then each
 * string of lines below it, and update passes the three menu items to the screen renderer. The
 * close item clears dialogs and drops the instance, so the next getInstance starts with no lines.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class MessageBox2 extends BaseScreen2 {
	static MessageBox2 instance;
	public Vector lines;
	private int textY;

	public MessageBox2() {
		this.lines = new Vector();

		this.textY = 0;

		this.second = new MenuItem(Strings.close, new MessageBoxCloseCallback());
	}

	public static MessageBox2 getInstance() {
		if (instance == null) {
			instance = new MessageBox2();
		}
		return instance;
	}

	@Override
	public final void render(Painter2 g) {
		// The text start is recomputed every frame from the screen bottom, using the menu-bar
		// height (CanvasAvatar.rowHeight) when the soft-key height is 0.
		this.textY = (CanvasAvatar.screenHeight - (ShopPanel.buttonHeight != 0 ? ShopPanel.buttonHeight : CanvasAvatar.rowHeight) - 10);

		CanvasAvatar.screenRenderer.renderSprite(g, 8, this.textY, CanvasAvatar.screenWidth - 16, 0, -1, false);

		// Moves below the sprite by cellHeight + 5 minus half a line; each line then advances by
		// one font line height.
		this.textY += ShopPanel.cellHeight + 5 - TextRenderer.defaultFont.getLineHeight() / 2;
		for (int i = 0; i < this.lines.size(); i++) {
			String line = (String) this.lines.elementAt(i);

			TextRenderer.defaultFont.drawString(g, line, 40, this.textY + 3, 0);

			this.textY += TextRenderer.defaultFont.getLineHeight();
		}
		CanvasAvatar.applyCameraOffset(g);

		CanvasAvatar.screenRenderer.pause();

		CanvasAvatar.screenRenderer.drawSelected(g, this.first, this.second, this.third);
	}

	@Override
	public final void update() {
		CanvasAvatar.screenRenderer.combine(this.first, this.second, this.third);
	}
}
