/*
 * Singleton panel showing a horizontal row of items, either truncated labels or shop icons, with
 * touch scrolling, selection and a close square near the top-right corner. setup must run before
 * paint or handleInput. It loads icons, measures labels into a shared item width and slot pitch,
 * centers the panel, and sizes the per-item arrays and the scroll limit. paint hands this state to
 * the screen renderer, scroll animates an overlong selected label, and handleInput turns presses,
 * drags and releases into scrolling, closing or a change of selection.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ShopPanel {
	public static ShopPanel instance;
	public int tapCounts[];
	public int holdCounts[];
	private byte scrollSpeed;
	private int spacing;
	public boolean loaded;
	public int rowHeight;
	public int posX;
	public int posY;
	public int height;
	public int width;
	private int selectedIndex;
	private int textWidth;
	/**
	 * These are static, so the scroll position and limit are shared by all ShopPanel objects and
	 * carry across setup calls unless setup clamps or zeroes them.
	 */
	private static float scrollPos;
	private static float scrollOffset;
	private static float maxScroll;
	private int animTimer;
	private byte scrollDir;
	private String selectedText;
	private boolean needsLayout;
	private String[] itemLabels;
	private int itemCount;
	private int itemSpan;// itemwidth

	private static int itemPadding = 0;

	private static int itemSlot = 0;// distant

	private float dragBase;
	private int lastTouchX;
	private boolean dragging;
	private int pressStartX;
	private int dragTick;
	private int pressedIndex;
	private int pressTime;
	private int tickCount;

	private boolean moved;

	public ShopPanel() {
		needsLayout = false;
		pressedIndex = -1;
		moved = false;
		rowHeight = 10;
		rowHeight = 30;
		// Stored as a byte, so values above 127 wrap negative; 40 * scale fits only up to scale 3.
		cellHeight = (byte) (40 * GameScreen.scale);
	}

	public static ShopPanel getInstance() {
		if (instance == null)
			instance = new ShopPanel();
		return instance;
	}

	public static void drawClipped(int x, int y, int w2, int h2, int color, Painter2 g) {
		g.setColor(color);
		g.fillRect(x, y, w2, h2);
	}

	private void setText(String str) {
		this.selectedText = str;
		this.textWidth = TextRenderer.labelFont.getWidth(this.selectedText);
	}

	/**
	 * Clears the tap count only when idx lies inside tapCounts; the selection and the measured
	 * text change either way.
	 */
	public final void selectItem(String label2, int idx) {
		if (this.tapCounts != null && idx < this.tapCounts.length)
			this.tapCounts[idx] = 0;
		this.selectedText = label2;
		this.textWidth = TextRenderer.labelFont.getWidth(this.selectedText);
		this.selectedIndex = idx;
	}

	public final void setup(String title, int w, int h, int cols, int scrollMode, String[] labels,
	byte[] shopIds) {
		if (title == null)
			title = "";
		this.selectedIndex = 0;
		this.loaded = false;
		this.needsLayout = false;
		iconImages = null;
		if (shopIds != null) {
			iconImages = new Bitmap[shopIds.length][];
			for (int i = 0; i < shopIds.length; ++i) {
				// Each shop id loads two images, shop<id>0.png and shop<id>1.png, from iconShop
				// under the base path.
				iconImages[i] = new Bitmap[2];
				iconImages[i][0] = GameUtil
					.loadAssetBitmap(Strings.getBasePath()
						+ "/iconShop/shop" + shopIds[i] + "0.png");
				iconImages[i][1] = GameUtil
					.loadAssetBitmap(Strings.getBasePath()
						+ "/iconShop/shop" + shopIds[i] + "1.png");
			}
		}
		this.rowHeight = 70 * GameScreen.scale;
		this.width = w;
		this.height = h;
		this.itemCount = cols;
		this.itemLabels = null;
		this.itemSpan = 0;
		if (labels != null) {
			this.itemLabels = new String[labels.length];
			for (int i = 0; i < labels.length; ++i) {
				// Labels over 10 characters keep their first 10, trimmed, followed by two dots.
				if (labels[i].length() > 10) {
					this.itemLabels[i] = new StringBuilder(
						String.valueOf(labels[i].substring(0, 10)
							.trim())).append("..")
						.toString();
				} else {
					this.itemLabels[i] = labels[i];
				}
				// Item width is the widest label plus 12 * scale, held between 65 and 100 times
				// scale. At scale 1, a 40-unit label gives 52, which is raised to 65.
				int n = TextRenderer.menuFont
					.getWidth(this.itemLabels[i])
					+ GameScreen.scale * 12;
				if (n > this.itemSpan) {
					this.itemSpan = n;
				}
				if (this.itemSpan < 65 * GameScreen.scale) {
					this.itemSpan = 65 * GameScreen.scale;
				}
				if (this.itemSpan > 100 * GameScreen.scale) {
					this.itemSpan = 100 * GameScreen.scale;
				}
			}
			if (labels.length > 3) {
				this.itemPadding = 8 * GameScreen.scale;
				this.itemSlot = this.itemSpan + 4 * GameScreen.scale;
			}
			// labels must hold at least one entry, because the entry at selectedIndex 0 is read
			// here.
			this.setText(labels[this.selectedIndex]);
		} else {
			this.setText(title);
			this.itemSpan = TextRenderer.menuFont.getWidth(title)
				+ GameScreen.scale * 12;
			if (this.itemSpan < 65 * GameScreen.scale) {
				this.itemSpan = 65 * GameScreen.scale;
			}
			if (this.itemSpan > 100 * GameScreen.scale) {
				this.itemSpan = 100 * GameScreen.scale;
			}
		}
		// Icon rows use a fixed item width of 55 * scale and a slot pitch 10 * scale wider, so at
		// scale 1 item i starts at posX + 12 + 65 * i.
		if (shopIds != null) {
			this.itemSpan = 55 * GameScreen.scale;
		}
		this.itemPadding = 12 * GameScreen.scale;
		this.itemSlot = this.itemSpan + 10 * GameScreen.scale;
		this.layout();
		this.tapCounts = new int[this.itemCount];
		this.holdCounts = new int[this.itemCount];
		// Integer division by rowHeight, which setup has just set to 70 * scale.
		this.spacing = (this.width - this.itemSpan) / this.rowHeight;
		this.scrollDir = (byte) scrollMode;
		this.maxScroll = 0.0f;
		if (labels != null) {
			// At scale 1, 5 labels and width 200 give 350 - 170 + 70 = 250. A negative result is
			// floored to 0.
			this.maxScroll = labels.length * this.rowHeight
				- (this.width - 30 * GameScreen.scale) + this.rowHeight;
			if (this.maxScroll < 0.0f) {
				this.maxScroll = 0.0f;
			}
			if (this.scrollPos > this.maxScroll) {
				this.scrollPos = this.scrollOffset = this.maxScroll;
			}
		} else {
			this.scrollOffset = 0;
			this.scrollPos = 0;
		}
	}

	public final void paint(Painter2 g2) {
		// The renderer gets scrollDir / 3 unless scrollDir is -1, so close mode 5 becomes 1 and 0
		// stays 0. The camera offset is applied after drawing.
		CanvasAvatar.screenRenderer.renderBatch(g2, this.posX, this.posY,
			this.height, this.width, this.selectedIndex,
			this.itemSpan, this.cellHeight, this.itemCount,
			this.selectedText,
			(byte) ((this.scrollDir != -1) ? (this.scrollDir / 3)
				: this.scrollDir),
			this.scrollSpeed, this.loaded, this.itemLabels, iconImages);
		CanvasAvatar.applyCameraOffset(g2);
	}

	public final void layout() {
		this.posX = CanvasAvatar.centerX - this.width / 2;
		this.posY = CanvasAvatar.getScreenHeight() / 2 - this.height / 2;
	}

	public final void scroll() {
		// Marquee for a selected label wider than the item width less 15 * scale, with scrollSpeed
		// as the text offset. With 50 units free and a width of 80, the offset drops by one per
		// call from 0 until it reaches -15. animTimer then counts from 40 to 20, the offset jumps
		// to 15, the timer runs down to 0, and the leftward slide resumes.
		if (this.textWidth > this.itemSpan - 15 * GameScreen.scale) {
			if (this.scrollSpeed + this.textWidth / 2 <= (this.itemSpan - 15 * GameScreen.scale) / 2) {
				if (this.animTimer == 20) {
					this.scrollSpeed = (byte) (-this.scrollSpeed);
				}
				--this.animTimer;
			} else {
				if (this.animTimer == 0 || this.animTimer == 40) {
					this.animTimer = 40;
					--this.scrollSpeed;
				} else {
					--this.animTimer;
				}
			}
		}
	}

	/**
	 * @return the change of the selected index when a tap selects another item, otherwise 0
	 */
	public final int handleInput() {
		int xwm = 0;
		this.tickCount++;
		if (CanvasAvatar.pressStarted) {
			// When scrollDir is not -1, a press inside the 40 * scale square at the top-right
			// enters close mode 5. At scale 1 that square starts at posX + width - 20 and posY +
			// cellHeight - 23.
			if (this.scrollDir == -1
				|| !CanvasAvatar.isTouchInRect(this.posX + this.width + 5
				- 5 * GameScreen.scale - 20 * GameScreen.scale,
				this.posY + this.cellHeight - 6 + 3
					* GameScreen.scale
					- 20 * GameScreen.scale, 40
					* GameScreen.scale,
				40 * GameScreen.scale)) {
				// Otherwise the press is tested against each item slot, itemSlot wide and starting
				// at posX + itemPadding + itemSlot * index. The first match consumes the press and
				// starts a drag on that item.
				for (int index = 0; index < this.itemCount; ++index) {
					if (CanvasAvatar.isTouchInRect(this.itemPadding
						+ (this.posX + this.itemSlot * index),
						this.posY, this.itemSlot, this.cellHeight)) {
						CanvasAvatar.pressStarted = false;
						this.lastTouchX = CanvasAvatar.touchX;
						this.moved = false;
						this.dragBase = this.scrollOffset;
						this.pressTime = this.tickCount;
						this.dragging = true;
						this.pressedIndex = index;
						break;
					}
				}
			} else {
				this.dragging = true;
				CanvasAvatar.pressStarted = false;
				this.scrollDir = 5;
			}
		}
		if (this.dragging) {
			// xm is the movement since the last tick. lastTouchX then holds the current x for the
			// next one.
			int xm = this.lastTouchX - CanvasAvatar.touchX;
			this.lastTouchX = CanvasAvatar.touchX;
			long ntc = this.tickCount - this.pressTime;
			if (CanvasAvatar.touchDown) {
				// In close mode, sliding off the square while still pressed cancels close mode.
				if (this.scrollDir == 5
					&& !CanvasAvatar.isTouchInRect(this.posX
						+ this.width + 5 - 5
						* GameScreen.scale
						- 20 * GameScreen.scale,
						this.posY
							+ this.cellHeight - 6 + 3
							* GameScreen.scale
							- 20 * GameScreen.scale,
						40 * GameScreen.scale,
						40 * GameScreen.scale)) {
					this.scrollDir = 0;
				} else if (this.pressedIndex != -1) {
					if (this.tickCount % 2 == 0) {
						this.pressStartX = CanvasAvatar.touchX;
						this.dragTick = this.tickCount;
					}
					this.frameCount = 0;
					if (Math.abs(xm) < 10 * GameScreen.scale) {
						int left = this.posX;
						float offset = scrollOffset;
						int touch = CanvasAvatar.touchX;
						int span = itemSpan;
					}
					if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) < 10 * GameScreen.scale
						&& ntc > 3 && ntc < 8) {
						int saved = CanvasAvatar.offsetX;
						int slot = (int) ((this.scrollOffset + CanvasAvatar.touchX - saved) / this.itemSpan);
						if (slot >= 0 && slot < this.itemCount) {
							boolean saved2 = this.moved;
						}
					}
					// Scrolling follows half the finger's movement each tick: moving 20 units left
					// raises scrollOffset by 10.
					if (this.scrollOffset < 0.0f || this.scrollOffset > this.maxScroll) {
						this.scrollOffset = this.dragBase + xm / 2;
						this.dragBase = this.scrollOffset;
					} else {
						this.scrollOffset = this.dragBase + xm / 2;
						this.dragBase = this.scrollOffset;
					}
					this.scrollPos = this.scrollOffset;
				}
			}
			// On release, close mode closes the current screen. On an item, a horizontal drag
			// under 10 * scale counts as a tap: it selects the item and returns the index change,
			// for example 3 for item 4 while item 1 was selected. Tapping the already selected
			// item returns 0.
			if (CanvasAvatar.tapReleased) {
				this.dragging = false;
				this.moved = false;
				if (this.scrollDir == 5) {
					CanvasAvatar.currentState.close();
					this.scrollDir = 0;
				} else if (this.pressedIndex != -1) {
					int elapsed = this.tickCount - this.dragTick;
					if (GameUtil.abs(this.pressStartX - CanvasAvatar.touchX) > 40
						&& elapsed < 10
						&& this.scrollOffset > 0.0f) {
						float saved3 = this.scrollOffset;
						float saved4 = this.maxScroll;
					}
					this.dragTick = -1;
					if (Math.abs(CanvasAvatar.getDragDeltaX()) < 10 * GameScreen.scale) {
						xwm = this.pressedIndex - this.selectedIndex;
						if (this.pressedIndex > this.selectedIndex) {
							this.selectedIndex = this.pressedIndex;
							return xwm;
						} else if (this.pressedIndex < this.selectedIndex) {
							this.selectedIndex = this.pressedIndex;
							return xwm;
						}
					}
					this.pressedIndex = -1;
				}
				CanvasAvatar.tapReleased = false;
			}
		}
		return 0;
	}

	public static byte cellHeight;

	public static int[] sizes;

	public static int buttonWidth;
	public static int buttonHeight;
	public static Bitmap[][] shopIcons;
	private Bitmap[][] iconImages;
	private int frameCount;

}
