/*
 * Centred, vertically scrolling list popup shared through a lazy singleton. setItems sizes the
 * scroll range and installs the list as CanvasAvatar.overlayMenu, and it must run before render or
 * update because both read items. render draws the rows clipped and shifted by scrollX. update
 * turns touch state into dragging, highlighting, flings, activation or closing. tick runs the
 * deferred activation, fling decay, overscroll limits and a spring that eases scrollX toward
 * targetScroll.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ListScroller extends PopupScreen {
	private static ListScroller instance;
	/**
	 * Drawn vertical offset in pixels. It follows targetScroll through the spring in tick, or is
	 * set to it directly while dragging.
	 */
	private int scrollX;

	private int targetScroll;
	private int springVel;
	private int springForce;
	private int maxScroll;
	/**
	 * Fling speed in tenths of a pixel per tick: tick adds flingVel / 10 to the offset and removes
	 * a tenth of the speed on each call.
	 */
	private int flingVel;

	private Vector items;
	private boolean dragging;
	private int originX;
	private int originY;

	private int listWidth = 175 * scale;
	private int listHeight = 200 * scale;
	private int rowHeight = 35 * scale;
	private int clipHeight = listHeight - (15 * scale);
	private boolean touchArmed = false;
	private int selectedIndex;
	private boolean hideSelection;
	private long tickCount;
	private int lastTouchY;
	private int pressScroll = 0;
	private long pressTick;
	private long lastMoveTick;
	private int delayTicks;
	private int dragStartY;
	private boolean wasFlinging;

	public static ListScroller getInstance() {
		if (instance == null) {
			ListScroller ListScroller = new ListScroller();
			instance = ListScroller;
			return ListScroller;
		}
		return instance;
	}

	/**
	 * Closes the list before activating, and skips activation when selectedIndex is past the end
	 * of the current items.
	 */
	private void activateSelected() {
		this.dragging = false;
		CanvasAvatar.overlayMenu = null;
		if (this.selectedIndex < this.items.size()) {
			((MenuItem) this.items.elementAt(this.selectedIndex)).activate();
		}
	}

	public final void setItems(Vector items_) {
		this.originX = (CanvasAvatar.screenWidth - this.listWidth) / 2;
		this.originY = (CanvasAvatar.viewHeight - this.listHeight) / 2;
		this.items = items_;
		// Content height minus visible height, floored at 0; e.g. at scale 1, 8 rows of 35 give
		// 280 - 185 = 95.
		this.maxScroll = (items_.size() * this.rowHeight) - this.clipHeight;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		this.targetScroll = 0;
		this.scrollX = 0;
		this.hideSelection = true;
		CanvasAvatar.overlayMenu = this;
	}

	@Override
	public final void render(Painter2 g) {
		CanvasAvatar.applyCameraOffset(g);
		CanvasAvatar.screenRenderer.renderSprite(g, this.originX, this.originY, this.listWidth, this.listHeight, -1, false);
		g.translate(this.originX, this.originY + (scale * 5));
		Painter2.clipRect(0, 0, this.listWidth, this.clipHeight);
		// Rows are laid out downward from 0, so shifting by -scrollX scrolls them under the clip.
		g.translate(0, -this.scrollX);
		for (int i = 0; i < this.items.size(); i++) {
			if (i == this.selectedIndex && !this.hideSelection) {
				g.setColor(-1);
				g.fillRect(scale * 10, this.rowHeight * i, this.listWidth - (scale * 20), this.rowHeight);
			}
			MenuItem item = (MenuItem) this.items.elementAt(i);
			TextRenderer.instance.drawString(g, item.label, this.listWidth / 2, (this.rowHeight / 2) + i * this.rowHeight - (TextRenderer.getLineHeight() / 2), 2);
		}
	}

	@Override
	public final void update() {
		boolean keepOpen = true;
		this.tickCount++;
		if (CanvasAvatar.pressStarted) {
			this.touchArmed = true;
			CanvasAvatar.pressStarted = false;
			// Only presses inside the frame start a drag. touchArmed is set for any press, so a
			// release outside can close the list.
			if (CanvasAvatar.isTouchInRect(this.originX, this.originY, this.listWidth, this.listHeight)) {
				this.dragging = true;
				this.lastTouchY = CanvasAvatar.pressY;
				this.wasFlinging = false;
				if (this.flingVel != 0) {
					this.wasFlinging = true;
				}
				this.pressScroll = this.targetScroll;
				this.pressTick = this.tickCount;
				this.dragging = true;
			}
		}
		if (this.dragging) {
			// Positive when the finger has moved up since the previous update.
			int deltaY = this.lastTouchY - CanvasAvatar.touchY;
			this.lastTouchY = CanvasAvatar.touchY;
			long duration = this.tickCount - this.pressTick;
			if (CanvasAvatar.touchDown) {
				this.dragStartY = CanvasAvatar.touchY;
				this.lastMoveTick = this.tickCount;
				this.flingVel = 0;
				if (Math.abs(deltaY) < GameScreen.scale * 10) {
					// Row under the finger: targetScroll 20, touchY 150, originY 100 and rowHeight
					// 35 give 60 / 35 = row 1. Division truncates toward zero, so points just
					// above the first row still map to 0.
					int idx2 = (this.targetScroll + CanvasAvatar.touchY - (this.originY + 10));
					idx2 /= this.rowHeight;
					if ((idx2 >= 0) && (idx2 < this.items.size())) {
						this.selectedIndex = idx2;
					}
				}
				// The highlight hides once the total drag reaches 10 * scale. It appears after a
				// hold of 4 to 7 ticks, unless that press stopped a running fling.
				if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale * 10) {
					this.hideSelection = true;
				} else if ((duration > 3) && (duration < 8)) {
					int idx3 = (this.targetScroll + CanvasAvatar.touchY - (this.originY + 10));
					idx3 /= this.rowHeight;
					if ((idx3 >= 0) && (idx3 < this.items.size())
							&& (!this.wasFlinging)) {
						this.hideSelection = false;
					}
				}
				if ((this.targetScroll >= 0) && (this.targetScroll <= this.maxScroll)) {
					// The list moves by half the finger movement and scrollX follows at once, so
					// dragging has no spring lag.
					this.targetScroll = (this.pressScroll + deltaY / 2);
					this.pressScroll = this.targetScroll;
				} else {
					this.targetScroll = (this.pressScroll + deltaY / 2);
					this.pressScroll = this.targetScroll;
				}
				this.scrollX = this.targetScroll;
			}
			if (CanvasAvatar.tapReleased) {
				this.dragging = false;
				CanvasAvatar.pressStarted = false;
				this.wasFlinging = false;
				int release_delta_t = (int) (this.tickCount - this.lastMoveTick);
				int flingDeltaY = this.dragStartY - CanvasAvatar.touchY;
				// A fling needs more than 40 px since the last recorded move, under 10 ticks, and
				// a scroll strictly inside its range; e.g. 60 px over 3 ticks gives 60 / 3 * 10 =
				// 200.
				if ((GameUtil.abs(flingDeltaY) > 40) && (release_delta_t < 10)
						&& (this.targetScroll > 0)
						&& (this.targetScroll < this.maxScroll)) {
					this.flingVel = (flingDeltaY / release_delta_t * 10);
				}
				boolean dragged = GameUtil.abs(CanvasAvatar.getDragDeltaY()) > GameScreen.scale * 10;
				this.lastMoveTick = -1L;
				// A still tap of 4 ticks or less shows the highlight and leaves activation to tick
				// 5 ticks later. A longer still press activates at once when highlighted.
				// Otherwise the list stays open only if the finger really dragged.
				if (Math.abs(deltaY) < GameScreen.scale * 10) {
					if (4 >= duration) {
						this.hideSelection = false;
						this.delayTicks = 5;
					} else if (!this.hideSelection) {
						activateSelected();
					} else {
						keepOpen = dragged;
					}
				} else {
					keepOpen = dragged;
				}
				this.dragging = false;
				this.touchArmed = false;
				CanvasAvatar.tapReleased = false;
				if (!keepOpen) {
					CanvasAvatar.overlayMenu = null;
					return;
				}
			}
		}
		// A release that no drag consumed, following any press, closes the list.
		if ((this.touchArmed) && (CanvasAvatar.tapReleased)) {
			this.touchArmed = false;
			CanvasAvatar.tapReleased = false;
			CanvasAvatar.overlayMenu = null;
		}
	}

	@Override
	public final void tick() {
		if (this.delayTicks > 0) {
			this.delayTicks--;
			if (this.delayTicks == 0) {
				activateSelected();
			}
		}
		if (this.flingVel != 0) {
			// Past either end, the fling loses a quarter of its speed each tick and moves at half
			// rate, and it stops once the step is 1 or less.
			if ((this.scrollX < 0) || (this.scrollX > this.maxScroll)) {
				this.flingVel -= this.flingVel / 4;
				this.scrollX += (this.flingVel / 10) / 2;
				if (GameUtil.abs(this.flingVel / 10) <= 1) {
					this.flingVel = 0;
				}
			}
			if (this.scrollX < 0) {
				// Overscroll is capped at half the list height above the top and half the clip
				// height below the bottom; at the cap the fling stops and the target returns to
				// the edge.
				if (this.scrollX < -this.listHeight / 2) {
					this.scrollX = (-this.listHeight / 2);
					this.targetScroll = 0;
					this.flingVel = 0;
				}
			} else if (this.scrollX > this.maxScroll) {
				if (this.scrollX > this.maxScroll + this.clipHeight / 2) {
					this.scrollX = (this.maxScroll + this.clipHeight / 2);
					this.targetScroll = this.maxScroll;
					this.flingVel = 0;
				}
			} else {
				this.scrollX += this.flingVel / 10;
			}
			this.targetScroll = this.scrollX;
			this.flingVel -= this.flingVel / 10;
			if ((this.flingVel / 10) / 1 == 0) {
				this.flingVel = 0;
			}
		} else if (!this.dragging) {
			if (this.scrollX < 0) {
				this.targetScroll = 0;
			} else if (this.scrollX > this.maxScroll) {
				this.targetScroll = this.maxScroll;
			}
		}
		if (this.scrollX != this.targetScroll) {
			// Spring step: the force is four times the gap, the offset moves by velocity / 16, and
			// the low four bits are kept for the next tick. For example, a gap of 40 gives 160, a
			// move of 10 and a remainder of 0.
			this.springForce = ((this.targetScroll - this.scrollX) << 2);
			this.springVel += this.springForce;
			this.scrollX += this.springVel >> 4;
			this.springVel &= 15;
		}
	}
}
