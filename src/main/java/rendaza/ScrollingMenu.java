/*
 * Vertical popup menu of MenuItems that scrolls with touch drags and flings and slides each item
 * into place. setItems installs the items, lays out their target positions and registers the menu
 * as CanvasAvatar.overlayMenu. update turns touches into scroll offset, highlight and selection.
 * tick animates item positions, fling velocity, overscroll and smooth scrolling. scrollOffset is
 * the target, and scrollPos is the drawn position that eases towards it. Choosing an item calls
 * its activate and removes the menu by clearing overlayMenu.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ScrollingMenu extends PopupScreen {
	/**
	 * Ticks left before a quick tap's selection fires from tick; 0 means none is pending.
	 */
	private int closeDelay;
	public static ScrollingMenu instance;
	private int anchorX;
	private Bitmap[] focusIcons;
	private CellRect[] itemStates;
	private Vector items;
	private boolean touchActive;
	private int scrollDelta;
	/**
	 * scrollDelta and scrollFraction carry the sixteenths used to ease scrollPos towards
	 * scrollOffset.
	 */
	private int scrollFraction;
	/**
	 * Fling speed. Inside the range, tick adds velocity / 10 to scrollPos and removes a tenth of
	 * the speed on each tick.
	 */
	private int velocity;
	private int savedOffset;
	private int scrollOffset;
	private int scrollPos;
	private int padding;
	private int lastTouchY;
	private long lastTime;
	/**
	 * startPos and lastTime are sampled on every second frame while the finger is down, giving the
	 * swipe start that the release measures a fling from.
	 */
	private int startPos;
	private long startTime;
	/**
	 * Counts update calls and serves as the clock for hold time and swipe timing.
	 */
	private long frameCounter;
	private boolean clickPending;
	private int itemSpacing;
	private int viewHeight;
	private int anchorY;
	private int selectedIndex;
	private boolean dragging;
	private int scrollMax;

	public static ScrollingMenu getInstance() {
		ScrollingMenu menu;
		if (instance == null) {
			menu = new ScrollingMenu();
			instance = menu;
		} else {
			menu = instance;
		}
		return menu;
	}

	public ScrollingMenu() {
		this.clickPending = false;
		this.savedOffset = 0;
	}

	/**
	 * Reads selectedIndex, so that index must be within items.
	 */
	private void finishSelection() {
		this.touchActive = false;
		((MenuItem) this.items.elementAt(this.selectedIndex)).activate();
		CanvasAvatar.overlayMenu = null;
	}

	public final void setItems(Vector items, int x, int y) {
		// The icons load once and are reused by later setItems calls. Index 0 is the normal icon
		// and index 1 the highlighted one.
		if (this.focusIcons == null) {
			this.focusIcons = new Bitmap[2];

			for (int index = 0; index < 2; ++index) {
				this.focusIcons[index] = GameUtil
						.loadAssetBitmap(Strings.getBasePath()
								+ "/iconMenu/focusAction" + index + ".png");
			}
		}

		this.items = items;
		this.itemStates = new CellRect[items.size()];
		this.itemSpacing = scale * 45;
		this.anchorX = x;
		this.anchorY = y;

		for (int index = 0; index < items.size(); ++index) {
			// Items start at the anchor and ease to their rows in tick. Target x is copied from
			// the start x, so only y animates.
			this.itemStates[index] = new CellRect(this.anchorX,
					this.anchorY);
			// width and height hold each item's target x and y for tick's easing. For example,
			// scale 1 and infoState 20 give target y values 47, 92, 137.
			this.itemStates[index].width = this.itemStates[index].x;
			this.itemStates[index].height = scale * 27 + CanvasAvatar.infoState
					+ this.itemSpacing * index;
		}

		this.padding = scale * 30;
		this.viewHeight = CanvasAvatar.getScreenHeight();
		// For example, 10 items at spacing 45, view height 400 and infoState 20 give 450 - 360 =
		// 90; a list that fits on screen gives 0.
		this.scrollMax = items.size() * this.itemSpacing
				- (this.viewHeight - (CanvasAvatar.infoState << 1));
		if (this.scrollMax < 0) {
			this.scrollMax = 0;
		}

		this.scrollOffset = 0;
		this.scrollPos = 0;
		// pressed starts true, so no item is highlighted until a steady hold or a quick tap clears
		// it.
		this.pressed = true;
		CanvasAvatar.overlayMenu = this;
	}

	@Override
	public final void render(Painter2 painter) {
		CanvasAvatar.applyCameraOffset(painter);
		// Shifting the drawing up by scrollPos lets the items keep fixed list coordinates.
		painter.translate(0, -this.scrollPos);

		for (int index = 0; index < this.items.size(); ++index) {
			MenuItem item = (MenuItem) this.items.elementAt(index);
			if (!this.pressed && index == this.selectedIndex) {
				Painter2.drawBitmapAnchored(this.focusIcons[1],
						this.itemStates[index].x, this.itemStates[index].y, 3);
			} else {
				Painter2.drawBitmapAnchored(this.focusIcons[0],
						this.itemStates[index].x, this.itemStates[index].y, 3);
			}

			TextRenderer.smallFont.drawString(painter, item.label,
					this.itemStates[index].x,
					this.itemStates[index].y - scale * 20 - TextRenderer.getLineHeight() / 2, 2);
			item.paint(painter, this.itemStates[index].x, this.itemStates[index].y);
		}

		super.render(painter);
	}

	@Override
	public final void update() {
		boolean keepOpen = true;
		this.frameCounter = 1L + this.frameCounter;
		if (CanvasAvatar.pressStarted) {
			this.clickPending = true;
			CanvasAvatar.pressStarted = false;
			// Only presses in a strip three paddings wide around anchorX start a drag. The press
			// is consumed either way.
			if (CanvasAvatar.isTouchInRect(this.anchorX - this.padding
					- this.padding / 2, CanvasAvatar.infoState, this.padding
					* 3, this.viewHeight)) {
				this.touchActive = true;
				this.lastTouchY = CanvasAvatar.pressY;
				this.dragging = false;
				// A press made during a fling counts as dragging. The fling stops, because
				// velocity is zeroed while the finger is down, but the row is not highlighted.
				if (this.velocity != 0) {
					this.dragging = true;
				}

				this.savedOffset = this.scrollOffset;
				this.startTime = this.frameCounter;
				this.touchActive = true;
			}
		}

		if (this.touchActive) {
			// This frame's finger travel, positive when the finger moves up.
			int moved = this.lastTouchY - CanvasAvatar.touchY;
			this.lastTouchY = CanvasAvatar.touchY;
			long heldFrames = this.frameCounter - this.startTime;
			if (CanvasAvatar.touchDown) {
				if (this.frameCounter % 2L == 0L) {
					this.startPos = CanvasAvatar.touchY;
					this.lastTime = this.frameCounter;
				}

				this.velocity = 0;
				if (Math.abs(moved) < GameScreen.scale * 10) {
					// Picks the row under the finger. For example, offset 50, touchY 120,
					// infoState 20 and spacing 45 give 150 / 45 = row 3.
					int touched = (this.scrollOffset + CanvasAvatar.touchY - CanvasAvatar.infoState)
							/ this.itemSpacing;
					if (touched >= 0 && touched < this.items.size()) {
						this.selectedIndex = touched;
					}
				}

				// A total drag of 10 scale units or more removes the highlight. A steady hold of 4
				// to 7 frames on a row turns it on, unless the press began during a fling.
				if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale
						* 10) {
					this.pressed = true;
				} else if (heldFrames > 3L && heldFrames < 8L) {
					int touched = (this.scrollOffset + CanvasAvatar.touchY - CanvasAvatar.infoState)
							/ this.itemSpacing;
					if (touched >= 0 && touched < this.items.size()
							&& !this.dragging) {
						this.pressed = false;
					}
				}

				if (this.scrollOffset >= 0
						&& this.scrollOffset <= this.scrollMax) {
					// Half of each frame's travel is added, so the list moves at half finger speed
					// and may leave 0 to scrollMax while held; tick pulls it back after release.
					this.scrollOffset = this.savedOffset + moved / 2;
					this.savedOffset = this.scrollOffset;
				} else {
					this.scrollOffset = this.savedOffset + moved / 2;
					this.savedOffset = this.scrollOffset;
				}

				this.scrollPos = this.scrollOffset;
			}

			if (CanvasAvatar.tapReleased) {
				this.touchActive = false;
				CanvasAvatar.pressStarted = false;
				this.dragging = false;
				int elapsed = (int) (this.frameCounter - this.lastTime);
				int distance = this.startPos - CanvasAvatar.touchY;
				// A quick swipe starts a fling
				if (GameUtil.abs(distance) > 40 && elapsed < 10
						&& this.scrollOffset > 0
						&& this.scrollOffset < this.scrollMax) {
					// For example, 60 px over 5 frames gives velocity 120. A fling starts only
					// from strictly inside the scroll range.
					this.velocity = distance / elapsed * 10;
				}

				boolean dragged = GameUtil.abs(CanvasAvatar.getDragDeltaY()) > GameScreen.scale * 10;

				this.lastTime = -1L;
				int touched = (this.scrollOffset + CanvasAvatar.touchY - CanvasAvatar.infoState)
						/ this.itemSpacing;
				if (Math.abs(moved) < GameScreen.scale * 10 && touched >= 0
						&& touched < this.items.size()
						&& this.selectedIndex < this.items.size()) {
					// A tap of 4 frames or less highlights the row and lets tick select it 5 ticks
					// later. A longer hold selects at once if the row is highlighted. Otherwise
					// the menu stays open only if the finger dragged.
					if (heldFrames <= 4L) {
						this.pressed = false;
						this.closeDelay = 5;
					} else if (!this.pressed) {
						this.finishSelection();
					} else {
						keepOpen = dragged;
					}
				} else {
					keepOpen = dragged;
				}

				this.touchActive = false;
				this.clickPending = false;
				CanvasAvatar.tapReleased = false;
				// Closing here also skips super.update for this frame.
				if (!keepOpen) {
					CanvasAvatar.overlayMenu = null;
					return;
				}
			}
		}

		// A press outside the drag strip still sets clickPending, so its release closes the menu.
		if (this.clickPending && CanvasAvatar.tapReleased) {
			this.clickPending = false;
			CanvasAvatar.tapReleased = false;
			CanvasAvatar.overlayMenu = null;
		}

		super.update();
	}

	@Override
	public final void tick() {
		if (this.closeDelay > 0) {
			--this.closeDelay;
			if (this.closeDelay == 0) {
				this.finishSelection();
			}
		}

		// Ease each item towards its target position in 1/16 steps
		for (int index = 0; index < this.items.size(); ++index) {
			CellRect state = this.itemStates[index];
			if (state.x != state.width) {
				// Each tick adds four times the remaining gap to a sixteenths accumulator, so an
				// item moves about a quarter of the gap and carries the remainder. For example, y
				// 0 with target 100 adds 400, moves 25 and carries 0.
				state.offsetY = state.width - state.x << 2;
				state.offsetX += state.offsetY;
				state.x += state.offsetX >> 4;
				state.offsetX &= 15;
			}

			if (state.y != state.height) {
				state.frame = state.height - state.y << 2;
				state.speed += state.frame;
				state.y += state.speed >> 4;
				state.speed &= 15;
			}
		}

		if (this.velocity != 0) {
			// Out of range, a fling loses a quarter of its speed and moves by velocity / 20, and
			// it ends once |velocity| / 10 is 1 or less.
			if (this.scrollPos < 0 || this.scrollPos > this.scrollMax) {
				this.velocity -= this.velocity / 4;
				this.scrollPos += this.velocity / 20;
				if (Math.abs(this.velocity) / 10 <= 1) {
					this.velocity = 0;
				}
			}

			if (this.scrollPos < 0) {
				// Overscroll is capped at half the view height past either end. Hitting the cap
				// resets the target to that end and stops the fling.
				if (this.scrollPos < -this.viewHeight / 2) {
					this.scrollPos = -this.viewHeight / 2;
					this.scrollOffset = 0;
					this.velocity = 0;
				}
			} else if (this.scrollPos > this.scrollMax) {
				if (this.scrollPos > this.scrollMax + this.viewHeight / 2) {
					this.scrollPos = this.scrollMax + this.viewHeight / 2;
					this.scrollOffset = this.scrollMax;
					this.velocity = 0;
				}
			} else {
				this.scrollPos += this.velocity / 10;
			}

			// The target follows the flung position, and a further tenth of the speed is lost each
			// tick, so 120 becomes 108, then 98.
			this.scrollOffset = this.scrollPos;
			this.velocity -= this.velocity / 10;
			if (this.velocity / 10 == 0) {
				this.velocity = 0;
			}
		} else if (!this.touchActive) {
			// With no fling and no touch, an out-of-range target snaps to the nearest end, and the
			// easing below brings scrollPos back.
			if (this.scrollPos < 0) {
				this.scrollOffset = 0;
			} else if (this.scrollPos > this.scrollMax) {
				this.scrollOffset = this.scrollMax;
			}
		}

		if (this.scrollPos != this.scrollOffset) {
			// Uses the same quarter-gap easing as the items. While dragging, update sets scrollPos
			// equal to scrollOffset, so this easing runs only after release.
			this.scrollDelta = this.scrollOffset - this.scrollPos << 2;
			this.scrollFraction += this.scrollDelta;
			this.scrollPos += this.scrollFraction >> 4;
			this.scrollFraction &= 15;
		}

	}
}
