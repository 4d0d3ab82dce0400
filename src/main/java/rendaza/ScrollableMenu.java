/*
 * Popup strip of menu items shared through a lazy singleton. open lays the items side by side at a
 * computed position, sets isOpen and installs the menu as CanvasAvatar.overlayMenu. While the menu
 * is open, update reads horizontal touch motion to scroll, highlight and pick items, and tick
 * eases the entry slide, flings and the scroll spring. A pick made while open runs selectItem at
 * once, while a closed pick first slides the strip out through slideOffset and
 * CanvasAvatar.offsetX. selectItem hands the item to its action, its target or the current state,
 * and render draws the strip only while isOpen is true.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class ScrollableMenu extends PopupScreen {
	private static ScrollableMenu sharedInstance;
	private static MenuItem lastItem;
	public static FrameImage instance;
	public static FrameImage instanceAlt;
	private int targetScroll;
	private int scrollX;
	private int springVel;
	private int springForce;
	private int maxScroll;
	/**
	 * Horizontal slide position, eased toward slideTarget in tick. While it eases,
	 * CanvasAvatar.offsetX is menuWidth + slideOffset.
	 */
	private int slideOffset;
	/**
	 * 0 when resting, or -menuWidth to slide the strip out before closing.
	 */
	private int slideTarget;
	/**
	 * Vertical entry offset. open starts it at the screen height, each tick halves it toward 0,
	 * and all drawing is shifted down by it.
	 */
	private int slideY;
	private int flingVel;
	private int viewWidth;
	/**
	 * True while the strip is shown. update and snapToItem switch from Y and itemHeight to X and
	 * itemWidth on this flag.
	 */
	private boolean isOpen = false;
	private int selectedIndex;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int itemCount = 0;
	/**
	 * Top edge used for hit tests; tick leaves it equal to menuY.
	 */
	private int curY;
	Vector items;
	private int itemHeight;
	private int itemWidth;
	public Action callback;
	private boolean dragging = false;
	private long tickCount;
	private boolean touchArmed = false;
	private int lastTouchY;
	private int pressScroll = 0;
	private int dragStartY;
	private long pressTick;
	private long lastMoveTick;
	/**
	 * Set while a slide-out runs; tick closes the menu when the slide step reaches 0.
	 */
	private boolean settling;
	/**
	 * Makes the running slide-out end with selectItem.
	 */
	private boolean selectOnSettle;
	private int delayTicks;

	public ScrollableMenu() {
		new Vector();
		this.pressScroll = 0;
		this.dragging = false;
		this.touchArmed = false;
		this.wasFlinging = false;
		createMenu();
	}

	public static ScrollableMenu getInstance() {
		if (sharedInstance == null) {
			ScrollableMenu sharedInstance2 = new ScrollableMenu();
			sharedInstance = sharedInstance2;
			return sharedInstance2;
		}
		return sharedInstance;
	}

	/**
	 * Dispatch order: the item's own action, else its target's onPointerUp with type and param,
	 * else the current state's onPointerDown. selectedIndex must already be valid for items.
	 */
	private void selectItem() {
		CanvasAvatar.offsetX = 0;
		this.slideTarget = 0;
		this.slideOffset = 0;
		MenuItem item = (MenuItem) this.items.elementAt(this.selectedIndex);
		if (item.action != null) {
			item.action.performAction();
		} else if (item.target != null) {
			item.target.onPointerUp(item.type, item.param);
		} else {
			CanvasAvatar.currentState.onPointerDown(item.type, item.param);
		}
	}

	/**
	 * Maps the touch to an index; e.g. while open, targetScroll 0, touchX 130, menuX 10 and
	 * itemWidth 40 give 120 / 40 = 3. An out-of-range index changes nothing but still hides the
	 * highlight. While open it closes and selects at once; while closed it starts a slide-out that
	 * selects when it settles.
	 */
	private void snapToItem() {
		int itemH = this.itemHeight;
		if (this.isOpen) {
			itemH = this.itemWidth;
		}
		int selectedIndex2 = ((this.targetScroll + CanvasAvatar.touchY) - this.curY) / itemH;
		if (this.isOpen) {
			selectedIndex2 = ((this.targetScroll + CanvasAvatar.touchX) - this.menuX) / itemH;
		}
		this.pressed = true;
		if (selectedIndex2 >= 0 && selectedIndex2 < this.itemCount) {
			this.selectedIndex = selectedIndex2;
			if (!this.isOpen) {
				this.slideTarget = -this.menuWidth;
				this.settling = true;
				this.selectOnSettle = true;
				return;
			}
			this.selectOnSettle = false;
			this.isOpen = false;
			CanvasAvatar.overlayMenu = null;
			selectItem();
		}
	}

	/**
	 * Does nothing while a drag is live, so a release outside that ends a drag does not close the
	 * menu. Otherwise it closes the menu, runs the callback and resets the slide.
	 */
	private void cancelDrag() {
		this.touchArmed = false;
		if (!this.dragging) {
			this.isOpen = false;
			CanvasAvatar.overlayMenu = null;
			if (this.callback != null) {
				this.callback.performAction();
			}
			CanvasAvatar.offsetX = 0;
			this.slideOffset = 0;
			this.slideTarget = 0;
		}
	}

	@Override
	public final void onAction() {
		cancelDrag();
		this.dragging = false;
	}

	public final void open(Vector vector, int x, int w, int h) {
		// An empty vector leaves the menu unchanged and unregistered.
		if (vector.size() != 0) {
			this.pressed = true;
			this.itemCount = vector.size();
			this.slideY = CanvasAvatar.screenHeight;
			this.isOpen = true;
			// Width fits every item plus twice level plus 2, capped at the screen width; e.g. 5
			// items of 40 with level 10 give 222.
			this.menuWidth = (this.itemCount * w) + (level << 1) + 2;
			if (this.menuWidth > CanvasAvatar.screenWidth) {
				this.menuWidth = CanvasAvatar.screenWidth;
			}
			// The strip is centred on x and clamped only at the left edge.
			this.menuX = x - (this.menuWidth / 2);
			this.menuHeight = (level / 2) + h;
			if (this.menuX < 0) {
				this.menuX = 0;
			}
			this.menuY = (CanvasAvatar.viewHeight - this.menuHeight) - (level << 1);
			this.menuY -= CanvasAvatar.bottomMargin;
			if (CanvasAvatar.currentState != FarmScreen.instance) {
				CircleMenuScreen.getInstance().focusTarget = null;
			}
			// With a focus target, the strip sits below it and flips above when it would pass the
			// screen bottom. Otherwise it sits above player.height * scale minus the camera
			// scrollY, and no higher than level + 10 + exp.
			if (CircleMenuScreen.getInstance().focusTarget != null) {
				this.menuY = CircleMenuScreen.getInstance().focusTarget.y + slotF + level;
				if (this.menuY + this.menuHeight > CanvasAvatar.screenHeight) {
					this.menuY = (CircleMenuScreen.getInstance().focusTarget.y - CanvasAvatar.bottomMargin) - this.menuHeight;
					this.menuY -= level << 1;
				}
			} else {
				this.menuY = (int) (((GameMidlet.player.height * GameScreen.scale) - MapCamera.getInstance().scrollY) - ((float) this.menuHeight) - (level << 1));
				if (this.menuY < level + 10 + exp) {
					this.menuY = level + 10 + exp;
				}
			}
			// The tile map screen overrides both placements, and every placement is then kept at
			// least 50 * scale from the top.
			if (CanvasAvatar.currentState == TileMapScreen.instance) {
				this.menuY = CanvasAvatar.viewHeight - this.menuHeight - (scale * 30);
			}
			if (this.menuY < scale * 50) {
				this.menuY = scale * 50;
			}
			this.curY = this.menuY;
			this.itemHeight = h;
			this.itemWidth = w;
			this.items = vector;
			// selectedIndex carries over between opens and resets to 0 only when it falls outside
			// the new list.
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			if (this.selectedIndex >= this.itemCount) {
				this.selectedIndex = 0;
			}
			// Content width minus the inner view width, floored at 0. E.g. 6 items of 40 in a
			// 200-wide menu with level 10 give 240 - 176 = 64.
			this.maxScroll = (this.itemCount * this.itemWidth) - ((this.menuWidth - (level << 1)) - 4);
			if (this.maxScroll < 0) {
				this.maxScroll = 0;
			}
			// Fixes the overscroll allowance that tick uses for this opening.
			this.viewWidth = this.menuWidth;
			// Each open drops any callback left from an earlier opening.
			lastItem = null;
			this.callback = null;
			this.slideTarget = 0;
			CanvasAvatar.offsetX = 0;
			this.settling = false;
			CanvasAvatar.overlayMenu = this;
		}
	}

	@Override
	public final void render(Painter2 g) {
		// Everything drawn here, including the screen behind, is shifted down by the entry offset.
		g.translate(0, this.slideY);
		if (this.isOpen) {
			CanvasAvatar.offsetX = 0;
			CanvasAvatar.applyCameraOffset(g);
			// The screen behind is repainted here unless CircleMenuScreen is current.
			if (CanvasAvatar.currentState != CircleMenuScreen.instance) {
				CanvasAvatar.screenRenderer.render(g);
			}
			if (GameMap.target != null && CircleMenuScreen.getInstance().focusTarget != null) {
				((Monster) GameMap.target).paintExtra(g, CircleMenuScreen.getInstance().focusTarget.x, CircleMenuScreen.getInstance().focusTarget.y, false);
			}
			// Removes all translation so the frame is drawn in screen coordinates.
			g.translate(-g.getOffsetX(), -g.getOffsetY());
			Painter2.clipRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.viewHeight);
			CanvasAvatar.screenRenderer.renderSprite(g, this.menuX, this.menuY - (scale * 5), this.menuWidth, this.menuHeight + (scale * 10), -1, false);
			// Items are inset by level + 1 and clipped to the inner width, then shifted left by
			// the scroll offset.
			g.translate(this.menuX + level + 1, this.menuY);
			Painter2.clipRect(0, 0, ((this.menuWidth - level) - level) - 2, this.menuHeight + 10);
			g.translate(-this.scrollX, 0);
			// Only visible items are painted. For example, scrollX 90 and itemWidth 40 start at
			// index 2, and a 222-wide menu ends at 2 + 5 + 2 = 9, capped at itemCount.
			int scrollIndex = this.scrollX / this.itemWidth;
			if (scrollIndex < 0) {
				scrollIndex = 0;
			}
			int scrollIndex2 = scrollIndex + (this.menuWidth / this.itemWidth) + 2;
			if (scrollIndex2 > this.itemCount) {
				scrollIndex2 = this.itemCount;
			}
			// The highlight box is drawn only while pressed is false.
			if (!this.pressed) {
				g.setColor(-1);
				g.fillRect((this.selectedIndex * this.itemWidth) + (scale * 4), ((this.menuHeight / 2) - (this.itemHeight / 2)) + (scale * 4), this.itemWidth - (scale * 8), (this.itemHeight + (scale * 4)) - (scale * 8));
			}
			for (int scrollIndex3 = scrollIndex; scrollIndex3 < scrollIndex2; scrollIndex3++) {
				((MenuItem) this.items.elementAt(scrollIndex3)).paint(g, (this.itemWidth * scrollIndex3) + (this.itemWidth / 2), (this.itemHeight / 2) + (scale * 4));
			}
			if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
				MenuItem selectedItem = (MenuItem) this.items.elementAt(this.selectedIndex);
				// The clip is widened so the label can be drawn above the strip.
				Painter2.clipRect(this.scrollX - (scale * 50), -100, this.scrollX + CanvasAvatar.screenWidth + (scale * 100), this.menuHeight + 200);
				int labelX = (this.selectedIndex * this.itemWidth) + (this.itemWidth / 2);
				// When the strip is wider than the screen, the label centre is kept so the text
				// stays between scrollX and scrollX + screenWidth - 15.
				if ((this.itemCount * this.itemWidth) + (level << 1) + 10 > CanvasAvatar.screenWidth) {
					int labelHalfW = TextRenderer.textFont.getWidth(selectedItem.label) / 2;
					if (labelX - labelHalfW < this.scrollX) {
						labelX = labelHalfW + this.scrollX;
					} else if (labelX + labelHalfW > (this.scrollX + CanvasAvatar.screenWidth) - 15) {
						labelX = ((this.scrollX + CanvasAvatar.screenWidth) - labelHalfW) - 15;
					}
				}
				TextRenderer.labelFont.drawString(g, selectedItem.label, labelX, -TextRenderer.getLineHeight() - (scale * 3), 2);
			}
			CanvasAvatar.applyCameraOffset(g);
		}
		super.render(g);
	}

	@Override
	public final void update() {
		this.tickCount++;
		// This branch runs only while the menu is closed with the slide within 5 px of its target.
		// It tracks touchY against itemHeight.
		if (!this.isOpen && GameUtil.abs(GameUtil.abs(this.slideOffset) - GameUtil.abs(this.slideTarget)) < 5) {
			if (CanvasAvatar.pressStarted) {
				this.lastTouchY = CanvasAvatar.pressY;
				this.touchArmed = true;
				this.wasFlinging = false;
				if (CanvasAvatar.isTouchInRect(this.menuX + (scale * 4), this.menuY + (scale * 4), this.menuWidth - (scale * 8), this.menuHeight - (scale * 8))) {
					if (this.flingVel != 0) {
						this.wasFlinging = true;
					}
					CanvasAvatar.pressStarted = false;
					this.pressScroll = this.targetScroll;
					this.pressTick = this.tickCount;
					this.dragging = true;
				}
			}
			if (this.dragging) {
				int deltaTouchY = this.lastTouchY - CanvasAvatar.touchY;
				this.lastTouchY = CanvasAvatar.touchY;
				long dragDuration = this.tickCount - this.pressTick;
				if (CanvasAvatar.touchDown) {
					// The start point and time are sampled only on even ticks, so the fling is
					// measured from a sample up to one tick old.
					if (this.tickCount % 2 == 0) {
						this.dragStartY = CanvasAvatar.touchY;
						this.lastMoveTick = this.tickCount;
					}
					this.flingVel = 0;
					if (Math.abs(deltaTouchY) < GameScreen.scale * 10) {
						// Row under the finger, measured from 8 * scale below menuY.
						int selectedIndex2 = (this.targetScroll + CanvasAvatar.touchY - (this.menuY + (scale * 8))) / this.itemHeight;
						if (selectedIndex2 >= 0 && selectedIndex2 < this.itemCount) {
							this.selectedIndex = selectedIndex2;
						}
					}
					if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale * 10) {
						this.pressed = true;
					} else if (dragDuration > 3 && dragDuration < 8) {
						int hi = (this.targetScroll + CanvasAvatar.touchY - (this.menuY + (scale * 8))) / this.itemHeight;
						if (hi >= 0 && hi < this.itemCount && !this.wasFlinging) {
							this.pressed = false;
						}
					}
					// Half the finger movement is applied, and scrollX follows at once.
					if (this.targetScroll >= 0 && this.targetScroll <= this.maxScroll) {
						this.targetScroll = this.pressScroll + deltaTouchY / 2;
						this.pressScroll = this.targetScroll;
					} else {
						this.targetScroll = this.pressScroll + deltaTouchY / 2;
						this.pressScroll = this.targetScroll;
					}
					this.scrollX = this.targetScroll;
				}
				// The release rect is 12 * scale wider than the press rect.
				if (CanvasAvatar.tapReleased && CanvasAvatar.isTouchInRect(this.menuX + (scale * 4), this.menuY + (scale * 4), this.menuWidth - (scale * 8) + (scale * 12), this.menuHeight - (scale * 8))) {
					this.wasFlinging = false;
					int duration = (int) (this.tickCount - this.lastMoveTick);
					int dragDeltaY = this.dragStartY - CanvasAvatar.touchY;
					if (this.isOpen) {
						dragDeltaY = this.dragStartY - CanvasAvatar.touchX;
					}
					// Fling rule: more than 40 px since the sample, under 10 ticks, and a scroll
					// strictly inside its range; e.g. 80 px in 4 ticks gives 200.
					if (GameUtil.abs(dragDeltaY) > 40 && duration < 10 && this.targetScroll > 0 && this.targetScroll < this.maxScroll) {
						this.flingVel = dragDeltaY / duration * 10;
					}
					this.lastMoveTick = -1;
					if (Math.abs(deltaTouchY) < GameScreen.scale * 10) {
						// A still tap of 4 ticks or less shows the highlight and leaves the pick
						// to tick 5 ticks later. A longer still press picks at once when
						// highlighted.
						if (4 >= dragDuration) {
							this.pressed = false;
							this.delayTicks = 5;
						} else if (!this.pressed) {
							snapToItem();
						}
					}
					this.dragging = false;
					CanvasAvatar.tapReleased = false;
				}
			}
			// A release outside the rect after any press starts the slide-out without selecting
			// anything.
			if (!this.dragging && !CanvasAvatar.isTouchInRect(this.menuX + (scale * 4), this.menuY + (scale * 4), this.menuWidth - (scale * 8), this.menuHeight - (scale * 8)) && CanvasAvatar.tapReleased && this.touchArmed) {
				this.wasFlinging = false;
				this.touchArmed = false;
				if (!this.dragging) {
					if (!this.settling) {
						this.slideTarget = -this.menuWidth;
					}
					this.settling = true;
				}
				this.dragging = false;
				CanvasAvatar.tapReleased = false;
			}
		} else {
			// This branch covers the open strip, and also a closed menu whose slide is still more
			// than 5 px from target. While open it tracks touchX.
			if (CanvasAvatar.pressStarted) {
				this.lastTouchY = CanvasAvatar.pressY;
				if (this.isOpen) {
					this.lastTouchY = CanvasAvatar.pressX;
				}
				this.touchArmed = true;
				// The hit rect is grown by 2 px on each side, 7 px above and 8 px below.
				if (CanvasAvatar.isTouchInRect(this.menuX - 2, this.curY - 7, this.menuWidth + 4, this.menuHeight + 15)) {
					CanvasAvatar.pressStarted = false;
					this.pressScroll = this.scrollX;
					this.pressTick = this.tickCount;
					this.dragging = true;
				}
			}
			if (this.dragging) {
				int deltaTouchY = this.lastTouchY - CanvasAvatar.touchY;
				if (this.isOpen) {
					deltaTouchY = this.lastTouchY - CanvasAvatar.touchX;
					this.lastTouchY = CanvasAvatar.touchX;
				} else {
					this.lastTouchY = CanvasAvatar.touchY;
				}
				long dragDuration = this.tickCount - this.pressTick;
				if (CanvasAvatar.touchDown) {
					this.dragStartY = CanvasAvatar.touchY;
					if (this.isOpen) {
						this.dragStartY = CanvasAvatar.touchX;
					}
					this.lastMoveTick = this.tickCount;
					this.flingVel = 0;
					if (Math.abs(deltaTouchY) < GameScreen.scale * 10) {
						int itemH = this.itemHeight;
						if (this.isOpen) {
							itemH = this.itemWidth;
						}
						int selectedIndex2 = (this.targetScroll + CanvasAvatar.touchY - this.curY) / itemH;
						if (this.isOpen) {
							selectedIndex2 = (this.targetScroll + CanvasAvatar.touchX - (this.menuX + level / 4)) / itemH;
						}
						if (selectedIndex2 >= 0 && selectedIndex2 < this.itemCount) {
							this.selectedIndex = selectedIndex2;
						}
					}
					// The highlight shows after a hold of 4 to 7 ticks while the drag stays under
					// 10 * scale on both axes, and hides once either axis reaches that.
					if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) < GameScreen.scale * 10 && GameUtil.abs(CanvasAvatar.getDragDeltaY()) < GameScreen.scale * 10) {
						if (dragDuration > 3 && dragDuration < 8) {
							this.pressed = false;
						}
					} else {
						this.pressed = true;
					}
					// Inside the range the strip follows the finger one to one; past an end it
					// moves at half rate, which gives resistance at the edges.
					if (this.scrollX >= 0 && this.scrollX < this.maxScroll) {
						this.targetScroll = this.pressScroll + deltaTouchY;
						this.pressScroll = this.targetScroll;
					} else {
						this.targetScroll = this.pressScroll + deltaTouchY / 2;
						this.pressScroll = this.targetScroll;
					}
					this.scrollX = this.targetScroll;
				}
				if (CanvasAvatar.tapReleased && CanvasAvatar.isTouchInRect(this.menuX - 2, this.curY - 7, this.menuWidth + 4, this.menuHeight + 15)) {
					int duration = (int) (this.tickCount - this.lastMoveTick);
					int dragDeltaY = this.dragStartY - CanvasAvatar.touchY;
					if (this.isOpen) {
						dragDeltaY = this.dragStartY - CanvasAvatar.touchX;
					}
					if (GameUtil.abs(dragDeltaY) > 40 && duration < 10 && this.targetScroll > 0 && this.targetScroll < this.maxScroll) {
						this.flingVel = dragDeltaY / duration * 10;
					}
					this.lastMoveTick = -1;
					if (Math.abs(deltaTouchY) < GameScreen.scale * 10) {
						if (4 >= dragDuration) {
							this.pressed = false;
							this.delayTicks = 5;
						} else if (!this.pressed) {
							snapToItem();
						}
					}
					this.dragging = false;
					CanvasAvatar.tapReleased = false;
				}
			}
			// A release outside this rect after any press closes the menu through cancelDrag,
			// unless a drag is live.
			if (!CanvasAvatar.isTouchInRect(this.menuX - 2, this.curY - 7, this.menuWidth + 4, this.menuHeight + 15) && this.touchArmed && CanvasAvatar.tapReleased) {
				cancelDrag();
				this.dragging = false;
				CanvasAvatar.tapReleased = false;
			}
		}
		// The superclass update runs last, after the touch flags have been consumed above.
		super.update();
	}

	@Override
	public final void onPointerDrag(int type, int param) {
		switch (type) {
		case 0:
			selectItem();
			return;
		case 1:
			this.isOpen = false;
			CanvasAvatar.overlayMenu = null;
			if (this.callback != null) {
				this.callback.performAction();
				return;
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Set when a press lands during a fling; it keeps that hold from showing the highlight.
	 */
	private boolean wasFlinging;

	@Override
	public final void tick() {
		// Completes a short tap that update deferred.
		if (this.delayTicks > 0) {
			this.delayTicks--;
			if (this.delayTicks == 0) {
				snapToItem();
			}
		}
		if (this.slideY != 0) {
			// Halves the entry offset toward 0, e.g. 480, 240, 120 down to 0. A value of -1 would
			// stay fixed because 1 >> 1 is 0, so it is snapped.
			this.slideY += (-this.slideY) >> 1;
		}
		if (this.slideY == -1) {
			this.slideY = 0;
		}
		// While open or already at target, the slide snaps to target. Otherwise it moves a third
		// of the gap per tick; e.g. target -222 from 0 gives -74 and offsetX 148.
		if (this.isOpen || GameUtil.abs(GameUtil.abs(this.slideOffset) - GameUtil.abs(this.slideTarget)) <= 0) {
			this.slideOffset = this.slideTarget;
		} else {
			this.slideOffset += (this.slideTarget - this.slideOffset) / 3;
			CanvasAvatar.offsetX = this.menuWidth + this.slideOffset;
			// The slide-out ends when the integer step is 0, meaning within 2 px of target; the
			// menu then closes and any pending pick runs.
			if (this.settling && (this.slideTarget - this.slideOffset) / 3 == 0) {
				this.dragging = false;
				this.settling = false;
				this.touchArmed = false;
				CanvasAvatar.overlayMenu = null;
				if (this.selectOnSettle) {
					this.selectOnSettle = false;
					selectItem();
				}
				CanvasAvatar.offsetX = 0;
			}
		}
		// -1 is snapped to 0, since a gap of 1 divided by 3 would never move it.
		if (this.slideOffset == -1) {
			this.slideOffset = 0;
		}
		// Fling decay and overscroll follow the same rules as the list scroller, but the
		// overscroll cap is half the menu width recorded in open.
		if (this.flingVel != 0) {
			if (this.scrollX < 0 || this.scrollX > this.maxScroll) {
				this.flingVel -= this.flingVel / 4;
				this.scrollX += (this.flingVel / 10) / 2;
				if (GameUtil.abs(this.flingVel / 10) <= 1) {
					this.flingVel = 0;
				}
			}
			if (this.scrollX < 0) {
				if (this.scrollX < (-this.viewWidth) / 2) {
					this.scrollX = (-this.viewWidth) / 2;
					this.targetScroll = 0;
					this.flingVel = 0;
				}
			} else if (this.scrollX > this.maxScroll) {
				if (this.scrollX > this.maxScroll + (this.viewWidth / 2)) {
					this.scrollX = this.maxScroll + (this.viewWidth / 2);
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
		} else if (this.scrollX < 0) {
			this.targetScroll = 0;
		} else if (this.scrollX > this.maxScroll) {
			this.targetScroll = this.maxScroll;
		}
		if (this.scrollX != this.targetScroll) {
			// Spring: four times the gap is added to the velocity, the offset moves by velocity /
			// 16, and the low four bits are kept; e.g. a gap of -40 moves -10.
			this.springForce = (this.targetScroll - this.scrollX) << 2;
			this.springVel += this.springForce;
			this.scrollX += this.springVel >> 4;
			this.springVel &= 15;
		}
		// Eases curY a quarter of the way to menuY, at least 1 px. The next line then sets it to
		// menuY, so each tick ends with the two equal.
		if (this.curY > this.menuY) {
			int def = (this.curY - this.menuY) >> 2;
			if (def <= 0) {
				def = 1;
			}
			this.curY -= def;
		}
		this.curY = this.menuY;
	}

	/**
	 * Builds a close entry only when scaleFactor is 0; the constructor calls it.
	 */
	public final void createMenu() {
		if (CanvasAvatar.scaleFactor == 0) {
			this.third = new MenuItem(Strings.close, 0);
		}
	}
}
