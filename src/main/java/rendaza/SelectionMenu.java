/*
 * Draws a row of touchable slots along the bottom panel and activates a slot's MenuItem on a tap.
 * A press inside a slot marks it with group 1 and sets pendingSelect; dragging out while held
 * resets it to 0, and a release inside the marked slot resets it, calls activate and consumes the
 * tap.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public class SelectionMenu extends BaseScreen {
	/**
	 * Both must be set before render or update; itemSprite's frame is chosen by item.group, 1
	 * while pressed, and selectSprite's by item.param.
	 */
	public static FrameImage itemSprite;
	public static FrameImage selectSprite;
	private Vector items;
	private boolean pendingSelect;

	public SelectionMenu() {
		this.items = new Vector();

		this.pendingSelect = false;
	}

	@Override
	public void render(Painter2 g) {
		CanvasAvatar.applyCameraOffset(g);
		CanvasAvatar.screenRenderer.pause();
		int i;
		if (CanvasAvatar.activeDialog == null) {
			CanvasAvatar.screenRenderer.drawSelected(g, this.first, this.second, this.third);

			int offset;
			if (!CanvasAvatar.isLargeScreen) {
				offset = 0;
			} else {
				offset = 4;
			}
			for (i = 0; i < this.items.size(); i++) {
				MenuItem item = (MenuItem) this.items.elementAt(i);

				// Slot i is centred at x = frameWidth/2 + offset + (frameHeight + offset) * i,
				// e.g. 24 and 68 for 40-pixel frames with offset 4, and at y = panelHeight -
				// buttonHeight/2 + 1.
				itemSprite
						.drawFrameAt(item.group, itemSprite.frameWidth / 2 + offset + (itemSprite.frameHeight + offset) * i, CanvasAvatar.panelHeight - ShopPanel.buttonHeight / 2 + 1, 0, 3);

				selectSprite.drawFrameAt(item.param, itemSprite.frameWidth / 2 + offset + (itemSprite.frameHeight + offset) * i, CanvasAvatar.panelHeight - ShopPanel.buttonHeight / 2 + 1,
						0, 3);
			}
		}
	}

	@Override
	public void update() {
		int offset;
		if (!CanvasAvatar.isLargeScreen) {
			offset = 0;
		} else {
			offset = 4;
		}
		if (CanvasAvatar.pressStarted) {
			for (int i = 0; i < this.items.size(); i++) {
				// The hit box is one frame in size around the same centre used for drawing.
				if (CanvasAvatar.isTouchInRect(itemSprite.frameWidth / 2 + offset + (itemSprite.frameHeight + offset) * i - itemSprite.frameWidth / 2, CanvasAvatar.panelHeight - ShopPanel.buttonHeight / 2 + 1
						- itemSprite.frameHeight / 2, itemSprite.frameWidth, itemSprite.frameHeight)) {
					MenuItem item = (MenuItem) this.items.elementAt(i);

					item.group = 1;

					CanvasAvatar.pressStarted = false;

					this.pendingSelect = true;

					break;
				}
			}
		}
		// The slots are drawn over the soft keys, so a press on a slot is the slot's, not the key's.
		CanvasAvatar.screenRenderer.combine(this.first, this.second, this.third);
		if (this.pendingSelect) {
			if (CanvasAvatar.touchDown) {
				for (int i = 0; i < this.items.size(); i++) {
					MenuItem item = (MenuItem) this.items.elementAt(i);

					if ((item.group == 1)
							&& (!CanvasAvatar.isTouchInRect(itemSprite.frameWidth / 2 + offset + (itemSprite.frameHeight + offset) * i - itemSprite.frameWidth / 2, CanvasAvatar.panelHeight - ShopPanel.buttonHeight / 2
									+ 1 - itemSprite.frameHeight / 2, itemSprite.frameWidth, itemSprite.frameHeight))) {
						item.group = 0;

						break;
					}
				}
			}
			if (CanvasAvatar.tapReleased) {
				for (int i = 0; i < this.items.size(); i++) {
					MenuItem item = (MenuItem) this.items.elementAt(i);
					if ((item.group == 1)
							&& (CanvasAvatar.isTouchInRect(itemSprite.frameWidth / 2 + offset + (itemSprite.frameHeight + offset) * i - itemSprite.frameWidth / 2, CanvasAvatar.panelHeight
									- ShopPanel.buttonHeight / 2 + 1 - itemSprite.frameHeight / 2, itemSprite.frameWidth, itemSprite.frameHeight))) {
						item.group = 0;

						item.activate();

						CanvasAvatar.tapReleased = false;

						this.pendingSelect = false;

						return;
					}
				}
			}
		}
	}

	/**
	 * param is stored as a byte, so values outside -128..127 wrap.
	 */
	public final void addItem(int id, int param) {
		MenuItem item = new MenuItem("", id);

		item.param = (byte) param;

		this.items.addElement(item);
	}

	@Override
	public void release() {
	}
}
