/*
 * Centred overlay panel that lays out a list of text input fields, each with one or two label
 * lines, over a sprite background, and handles a close button at the panel's top-right corner.
 * setup must run before render or update, because both read items and options. showMenu reruns
 * setup with the stored values at a new height. Releasing the close button calls listener and then
 * sets CanvasAvatar.overlay to null. getInstance keeps one shared instance in instance.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ListMenu extends CanvasAvatarBinder {
	public static ListMenu instance;
	public Action listener;
	private boolean pressed2;
	private int menuWidth;
	private int menuLeft;
	private String[][] options;
	private TextInputField[] items;
	private String title;
	private int menuHeight;
	private int menuTop;
	private int textWidth;
	/**
	 * 5 while the close button is held, otherwise 0. render passes selectState / 3 as the
	 * background frame, so 5 gives frame 1 and 0 gives frame 0.
	 */
	private byte selectState;

	public static ListMenu getInstance() {
		ListMenu menu;
		if (instance == null) {
			menu = new ListMenu();
			instance = menu;
		} else {
			menu = instance;
		}
		return menu;
	}

	/**
	 * The panel is 190 units wide and centred. For example, scale 2 on a 480 screen gives width 380
	 * and left 50.
	 */
	public ListMenu() {
		this.pressed2 = false;
		this.menuWidth = scale * 190;
		this.menuLeft = (CanvasAvatar.screenWidth - this.menuWidth) / 2;
	}

	public final void showMenu(int height) {
		// Passing this.second back in keeps the current anchor MenuItem, and setup repositions it
		// for the new height.
		this.setup(this.items, this.title, this.options, this.second, height);
	}

	@Override
	public final void render(Painter2 painter) {
		CanvasAvatar.applyCameraOffset(painter);
		CanvasAvatar.screenRenderer.renderSprite(painter, this.menuLeft, this.menuTop, this.menuWidth, this.menuHeight, this.selectState / 3, false);

		for (int index = 0; index < this.items.length; ++index) {
			// The clip is reset for each item to the panel interior, inset by 4 scale units on
			// each side.
			Painter2.clipRect(this.menuLeft + scale * 4, this.menuTop,
					this.menuWidth - scale * 8, this.menuHeight);
			// The label ends 5 px left of its field, but it never starts further right than 10
			// scale units from the panel's left edge.
			int textX = this.items[index].posX
					- TextRenderer.font.getWidth(this.options[index][0]) - 5;
			if (textX > this.menuLeft + scale * 10) {
				textX = this.menuLeft + scale * 10;
			}

			// An empty second option string gives a one-line label. The lines are centred
			// vertically on the field's middle.
			int lineCount = 2;
			if (this.options[index][1].equals("")) {
				lineCount = 1;
			}

			for (int line = 0; line < lineCount; ++line) {
				TextRenderer font = TextRenderer.font;
				String text = this.options[index][line];
				int top = this.items[index].posY
						+ this.items[index].fieldHeight / 2 - TextRenderer.getLineHeight()
						* lineCount / 2;
				font.drawString(painter, text, textX, TextRenderer.getLineHeight() * line + top, 0);
			}

			this.items[index].paint(painter);
		}

		// The base class renders after the fields, so whatever it draws lands on top of them.
		super.render(painter);
	}

	public final void setup(TextInputField[] items, String title,
			String[][] options, MenuItem anchor, int height) {
		this.second = anchor;
		this.title = title;
		this.items = items;
		this.options = options;
		// Full view height uses 20-scale gaps. Any other height packs rows 2 px apart.
		int spacing = scale * 20;
		if (height != CanvasAvatar.viewHeight) {
			spacing = 2;
		}

		// items must not be empty. For example, 3 fields of height 40 with spacing 2 and scale 1
		// give 120 + 8 + 6 = 134.
		this.menuHeight = items[0].fieldHeight * items.length
				+ (items.length + 1) * spacing + scale * 6;
		if (height == CanvasAvatar.viewHeight) {
			// Centred above the bottom bar (ShopPanel.buttonHeight, or CanvasAvatar.rowHeight when that is 0). The
			// anchor sits half a panel height above the panel bottom.
			this.menuTop = (height - (ShopPanel.buttonHeight != 0 ? ShopPanel.buttonHeight
					: CanvasAvatar.rowHeight) - this.menuHeight) / 2;
			this.second.posY = this.menuTop + this.menuHeight
					- ShopPanel.buttonHeight / 2;
		} else {
			this.menuTop = (height - this.menuHeight) / 2;
			this.second.posY = this.menuTop + this.menuHeight;
		}

		// Rows start 3 scale units below the panel top, and each row is offset by spacing from the
		// previous row's bottom. For example, scale 1, top 100, spacing 2 and height 40 give rows
		// at 105, 147 and 189.
		int nextY = this.menuTop + scale * 3;

		for (int index = 0; index < items.length; ++index) {
			ItemDef.log("focus: " + items[index].isActive());
			// Every field gets the same width, computed from the first option's label width, and
			// is right-aligned 10 scale units inside the panel.
			items[index].fieldWidth = this.menuWidth - scale * 30
					- TextRenderer.font.getWidth(options[0][0]);
			items[index].posX = this.menuLeft + this.menuWidth
					- items[index].fieldWidth - scale * 10;
			int itemY = nextY + spacing;
			items[index].posY = itemY;
			nextY = itemY + items[index].fieldHeight;
		}

		// For example, scale 1 and a title 20 px wide give 70, which is raised to the 80 minimum.
		this.textWidth = TextRenderer.font.getWidth(title) + scale * 50;
		if (this.textWidth < scale * 80) {
			this.textWidth = scale * 80;
		}

		for (int index = 0; index < this.items.length; ++index) {
			TextInputField.noop();
		}

		TextInputField.noop();
		this.first = null;
		this.second.posX = CanvasAvatar.centerX;
	}

	@Override
	public final void update() {
		super.update();
		// Close button in the top-right corner of the panel
		if (CanvasAvatar.pressStarted
				&& CanvasAvatar.isTouchInRectIfActive(this.menuLeft
						+ this.menuWidth - scale * 24, this.menuTop - scale
						* 19, scale * 40, scale * 40)) {
			// Consuming the press keeps later checks in this update from acting on it. pressed2
			// then follows the gesture until release.
			this.selectState = 5;
			CanvasAvatar.pressStarted = false;
			this.pressed2 = true;
		}

		if (this.pressed2) {
			// Dragging off the button while still pressed resets selectState, so the release then
			// only ends the gesture.
			if (CanvasAvatar.touchDown && this.selectState == 5) {
				if (!CanvasAvatar.isTouchInRect(this.menuLeft
						+ this.menuWidth - scale * 24, this.menuTop - scale * 19,
						scale * 40, scale * 40)) {
					this.selectState = 0;
				}
			}

			// The release is consumed. Only a release with the button still selected runs listener
			// and closes the overlay.
			if (CanvasAvatar.tapReleased) {
				CanvasAvatar.tapReleased = false;
				this.pressed2 = false;
				if (this.selectState == 5) {
					this.selectState = 0;
					if (this.listener != null) {
						this.listener.performAction();
					}

					CanvasAvatar.overlay = null;
				}
			}
		}

		for (int index = 0; index < this.items.length; ++index) {
			this.items[index].handleTouch();
		}

		// A press that is still unconsumed goes to the focused field and is then cleared.
		if (CanvasAvatar.pressStarted
				&& TextInputField.activeField != null) {
			TextInputField.activeField.handleTouch();
			CanvasAvatar.pressStarted = false;
		}

	}
}
