/*
 * Modal prompt with a text field. layout sizes the box from the prompt, wraps it into lines,
 * places the field and registers the box as CanvasAvatar.activeDialog. The three show variants
 * differ only in how the OK item's action is wired and whether the field is prefilled. update
 * moves the box through placeAt while slide decays, and both update and render switch to the
 * ScrollMenu2 renderer path when it is loaded.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class MessageBox extends BaseScreen2 {
	private int boxWidth;
	private int boxHeight;
	/**
	 * Halved toward zero by update, which re-places the box at it each step.
	 */
	private int slide;
	private String[] lines;
	private Action callback;
	private Bitmap icon;
	private int boxX;
	private int boxY;
	public TextInputField textView;







	public MessageBox() {
		this.textView = new TextInputField();
		this.textView.readOnly = false;
	}

	/**
	 * The width is the text width plus 20, kept between half the screen and the screen minus 40;
	 * with a 480 screen and 100 px of text, 120 is raised to 240. The height adds half a button,
	 * 70, the field and one line height per wrapped line.
	 */
	private void layout(final String text, final int inputType) {
		this.icon = null;
		this.boxWidth = CanvasAvatar.screenWidth - 40;
		if (TextRenderer.instance.getWidth(text) + 20 < this.boxWidth) {
			this.boxWidth = TextRenderer.instance.getWidth(text) + 20;
		}
		if (this.boxWidth < CanvasAvatar.screenWidth / 2) {
			this.boxWidth = CanvasAvatar.screenWidth / 2;
		}
		this.lines = TextRenderer.instance.wrap(text, this.boxWidth - 20);
		this.boxHeight = ShopPanel.buttonHeight / 2 + 70 + this.textView.fieldHeight
				+ this.lines.length * TextRenderer.getLineHeight();
		this.boxX = (CanvasAvatar.screenWidth - this.boxWidth) / 2;
		this.boxY = CanvasAvatar.getScreenHeight() - this.boxHeight - 50;
		this.textView.readOnly = false;
		this.textView.fieldWidth = this.boxWidth - BaseScreen2.scale * 20;
		// Replaces the boxY just computed, so the box ends up positioned from the screen bottom.
		this.placeAt(CanvasAvatar.getScreenHeight());
		this.textView.setText("");
		this.textView.setInputType(inputType);
		CanvasAvatar.activeDialog = this;
	}

	/**
	 * The box bottom sits ShopPanel.buttonHeight + 5 px above y. The field sits just above half
	 * the button height.
	 */
	public final void placeAt(final int y) {
		this.boxY = y - ShopPanel.buttonHeight - this.boxHeight - 5;
		this.textView.posX = CanvasAvatar.centerX - this.textView.fieldWidth / 2;
		this.textView.posY = this.boxY + this.boxHeight - this.textView.fieldHeight - ShopPanel.buttonHeight / 2 - 10;
		if (this.second != null && ScrollMenu2.loaded) {
			this.second.posX = -1;
		}
	}

	/**
	 * Requires second (the OK item) to be set. Grows the box by the icon height and re-places it
	 * relative to the screen bottom.
	 */
	public final void setIcon(final Bitmap icon) {
		this.icon = icon;
		this.boxHeight += icon.getHeight();
		this.placeAt(CanvasAvatar.getScreenHeight());
		this.second.posX = CanvasAvatar.centerX;
		this.second.posY = this.boxY + this.boxHeight - ShopPanel.buttonHeight / 2;
	}

	/**
	 * The OK item wraps the callback in a ClosingCallback, which clears TextInputField.activeField
	 * after running it. The field's listener receives the unwrapped callback, and this.callback is
	 * left unchanged.
	 */
	public final void showWithCallback(final String text, final Action callback, final int inputType) {
		this.layout(text, inputType);
		CanvasAvatar.activeDialog = this;
		final TextInputField textView = this.textView;
		TextInputField.noop();
		this.textView.listener = callback;
		this.second = new MenuItem(Strings.ok,
				new ClosingCallback(callback), CanvasAvatar.centerX,
				this.boxY + this.boxHeight - ShopPanel.buttonHeight / 2);
		if (ScrollMenu2.loaded) {
			this.second.posX = -1;
		}
	}

	public final void showWithCallbackAndText(final String text, final Action callback, final int inputType,
			final String initialText) {
		CanvasAvatar.activeDialog = null;
		this.layout(text, inputType);
		// Must come after layout, because layout empties the field.
		this.textView.setText(initialText);
		this.callback = callback;
		this.second = new MenuItem(Strings.ok, this.callback, CanvasAvatar.centerX,
				this.boxY + this.boxHeight - ShopPanel.buttonHeight / 2);
		if (ScrollMenu2.loaded) {
			this.second.posX = -1;
		}
		CanvasAvatar.activeDialog = this;
	}

	/**
	 * The text block is centered between the box top and the field, moved down by scale*4; an icon
	 * is drawn just above the field and lifts the lines by half its height.
	 */
	@Override
	public final void render(final Painter2 g) {
		CanvasAvatar.applyCameraOffset(g);
		final TextRenderer font = TextRenderer.instance;
		CanvasAvatar.screenRenderer.renderSprite(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, -1,
				false);
		int textY = this.boxY + (this.textView.posY - this.boxY) / 2 - this.lines.length * TextRenderer.getLineHeight() / 2
				+ BaseScreen2.scale * 4;
		if (this.icon != null) {
			Painter2.drawBitmapAnchored(this.icon, this.boxX + this.boxWidth / 2,
					this.textView.posY - this.icon.getHeight() / 2 - BaseScreen2.scale * 5, 3);
			textY -= this.icon.getHeight() / 2;
		}
		for (int i = 0; i < this.lines.length; ++i) {
			font.drawString(g, this.lines[i], CanvasAvatar.centerX, textY, 2);
			textY += TextRenderer.getLineHeight();
		}
		this.textView.paint(g);
		if (ScrollMenu2.loaded) {
			CanvasAvatar.applyCameraOffset(g);
			CanvasAvatar.screenRenderer.pause();
			CanvasAvatar.screenRenderer.drawSelected(g, this.first, this.second,
					this.third);
		} else {
			super.render(g);
		}
	}

	public final void show(final String text, final Action callback, final int inputType) {
		this.layout(text, inputType);
		this.callback = callback;
		this.second = new MenuItem(Strings.ok, this.callback, CanvasAvatar.centerX,
				this.boxY + this.boxHeight - ShopPanel.buttonHeight / 2);
		if (ScrollMenu2.loaded) {
			this.second.posX = -1;
		}
		CanvasAvatar.activeDialog = this;
	}

	@Override
	public final void update() {
		// Halving with integer division takes 40 through 20, 10, 5, 3, 2 and 1, then snaps to 0.
		final int distance = GameUtil.abs(0 - this.slide);
		if (distance > 1) {
			this.slide += (0 - this.slide) / 2;
			this.placeAt(this.slide);
		} else {
			this.slide = 0;
		}
		this.textView.handleTouch();
		// The third item is dropped while the field is being edited.
		if (this.textView.isActive()) {
			this.third = null;
		}
		if (ScrollMenu2.loaded) {
			CanvasAvatar.screenRenderer.combine(this.first, this.second,
					this.third);
		} else {
			super.update();
		}
	}

	@Override
	public final void onPointerDrag(final int x, final int y) {
		CanvasAvatar.currentState.onPointerDrag(x, y);
	}

	public final String getText() {
		return this.textView.getText();
	}
}
