/*
 * Shows one shared NPC dialog: wrapped description text, the NPC's name and actor figure on the
 * left, and a scrollable list of menu items on the right. open stores the items and per-item
 * flags, computes the scroll range and installs the popup as CanvasAvatar.overlayMenu. update
 * turns touches on the list into row selection, dragging and a fling velocity; tick decays the
 * fling, bounds the overscroll and eases displayOffset toward scrollOffset, which render draws. A
 * release outside the popup while nothing is being dragged closes it.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class NpcChatPopup extends PopupScreen {

	private static NpcChatPopup instance;

	static {
		new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath()+"/race/popup/tile0.png"), scale*20, scale*20);
	}

	/**
	 * Creates the popup on first use; later calls return the same instance, and open does not
	 * reset its scroll fields.
	 */
	public static NpcChatPopup getInstance() {
		return (instance == null ? (instance = new NpcChatPopup())
				: instance);
	}

	private int dragStartY;
	private int touchY;
	private long lastSampleFrame;
	private int flingVelocity;
	/**
	 * Position set by the finger or the fling; displayOffset is the drawn position and tick eases
	 * it toward this value.
	 */
	private int scrollOffset;
	private int displayOffset;
	/**
	 * Carries the fractional remainder (low 4 bits) of the easing step from one tick to the next.
	 */
	private int scrollAccel;
	private int scrollDelta;
	private int closeCountdown;
	private long frameCounter;
	private long pressFrame;

	private int npcId;
	private int selectedItem;
	private int maxScroll;
	private String npcName;
	private String[] wrappedLines;
	private Vector items = new Vector();
	/**
	 * Parallel to items; onItemClicked reads the entry at selectedItem.
	 */
	private boolean[] enabledFlags;
	private int pressOffset = 0;
	private boolean flingAllowed;
	private Bitmap popupBitmap;
	private Bitmap backBitmap;
	private boolean dragging;
	private int popupWidth = scale * 250;
	private int popupHeight = scale * 187;
	/**
	 * Centred using the screen size read when the single instance is built.
	 */
	private int popupX = (CanvasAvatar.screenWidth - popupWidth) / 2;
	private int popupY = (CanvasAvatar.screenHeight -popupHeight) / 2;;
	private int titleY = scale * 75;;
	private int listWidth = scale * 160;
	/**
	 * Left edge of the list inside the popup: scale*(250 - 160 - 13) = scale*77.
	 */
	private int textX = popupWidth - listWidth - scale * 13;
	private int itemHeight = scale * 30;;
	private int visibleHeight = scale * 100;;  

	/**
	 * A false flag closes the overlay before the action runs; a true flag calls showExitPrompt and
	 * leaves the overlay set.
	 */
	private void onItemClicked() {
		if(!enabledFlags[selectedItem]){
			CanvasAvatar.overlayMenu = null;
		}else{
			CanvasAvatar.showExitPrompt();
		}
		((MenuItem) items.elementAt(selectedItem)).activate();
	}

	public final void open(Vector items, int npcId, String npcName,
			String npcDescription, boolean[] enabledFlags) {
		if (backBitmap == null) {
			backBitmap = GameUtil.loadAssetBitmap(Strings.getBasePath()+"/effect/backMenuNPC.png");
			popupBitmap = GameUtil.loadAssetBitmap(Strings.getBasePath()+"/effect/popupChat.png");
		}
		this.items = items;
		this.enabledFlags = enabledFlags;
		this.npcId = npcId;
		// Content height minus the visible list height less scale*20; e.g. scale 1 and 5 items
		// give 150 - 80 = 70, and short lists clamp to 0.
		this.maxScroll = (items.size()) * itemHeight
				- (this.visibleHeight - scale*(10 + 10));
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		this.npcName = npcName;
		this.wrappedLines = TextRenderer.textRenderer.wrap(npcDescription, popupWidth-scale*70);
		CanvasAvatar.overlayMenu = this;
	}

	@Override
	public final void render(Painter2 painter) {
		CanvasAvatar.applyCameraOffset(painter);
		CanvasAvatar.screenRenderer.renderSprite(painter, popupX, popupY, popupWidth, popupHeight,-1, false);
		// Draw background
		painter.translate(popupX, popupY);
		Painter2.drawBitmapAnchored(popupBitmap, scale * 12,
				scale * 12, 0);

		for (int i = 0; i < wrappedLines.length; ++i) {
			// The text block is centred vertically on y = scale*37: it starts half its total
			// height above that point.
			TextRenderer.textRenderer.drawString(painter, wrappedLines[i], scale * 12+scale * 8,
					scale * 12 + scale * 25 - wrappedLines.length
							* TextRenderer.getLineHeight() / 2
							+ TextRenderer.getLineHeight() * i, 0);
		}
		
		// An actor must exist for npcId; its bodyHeight sets how far down the figure is drawn.
		Actor2 actor = GameMap.findActor(this.npcId);
		int middle = titleY+this.visibleHeight / 2;
		
		TextRenderer.labelRenderer.drawString(painter, this.npcName, textX/2, middle
				- TextRenderer.getLineHeight() - scale * 20 , 2);
		actor.paintExtra(painter, textX/2, middle+ actor.bodyHeight, false);

		// Coordinates are now relative to the list's top-left; the clip keeps rows within
		// visibleHeight and the -displayOffset shift scrolls them.
		painter.translate(textX, titleY);
		Painter2.drawBitmapAnchored(backBitmap, 0, 0, 0);
		Painter2.clipRect(0, 0, popupWidth, visibleHeight);
		painter.translate(0, -displayOffset);

		for (int i = 0; i < items.size(); ++i) {
			MenuItem item = (MenuItem) items.elementAt(i);

			// pressed hides the highlight while the finger is dragging or before a still hold is
			// recognised.
			if (i == selectedItem && !pressed) {
				painter.setColor(0xFFFFFFFF);
				painter.fillRect(scale * 4, scale * 10 + itemHeight * i, listWidth
						- scale * 3 * 2, itemHeight);
			}

			TextRenderer.labelRenderer.drawString(painter, item.label, scale * 10,
					(scale * 10 + (itemHeight * i))
					+ itemHeight / 2 - TextRenderer.getLineHeight() / 2, 0);
		}
		super.render(painter);
	}

	@Override
	public final void update() {
		++frameCounter;

		if (CanvasAvatar.pressStarted) {
			touchY = CanvasAvatar.pressY;
			flingAllowed = false;
			// Only presses inside the list are consumed; flingAllowed marks a press that
			// interrupted a running fling, which keeps that press from highlighting a row.
			if (CanvasAvatar.isTouchInRect(popupX+textX, popupY + titleY, listWidth, visibleHeight)) {
				if (flingVelocity != 0) {
					flingAllowed = true;
				}

				CanvasAvatar.pressStarted = false;
				pressOffset = scrollOffset;
				pressFrame = frameCounter;
				dragging = true;
			}
		}

		if (dragging) {
			// Movement since the previous frame, positive when the finger moves up.
			int dy = touchY - CanvasAvatar.touchY;
			touchY = CanvasAvatar.touchY;
			long heldFrames = frameCounter - pressFrame;

			if (CanvasAvatar.touchDown) {
				// Every second frame the finger position is sampled for the fling estimate made on
				// release.
				if (frameCounter % 2 == 0) {
					dragStartY = CanvasAvatar.touchY;
					lastSampleFrame = frameCounter;
				}

				flingVelocity = 0;

				if (Math.abs(dy) < scale * 10) {
					// Row index includes the scroll, e.g. scale 1, scrollOffset 40 and the finger
					// 35 pixels below the first row give (40 + 35) / 30 = row 2.
					int itemIndex = (scrollOffset + CanvasAvatar.touchY
							- (popupY + titleY + scale * 10))
							/ itemHeight;

					if (itemIndex >= 0 && itemIndex < items.size()) {
						selectedItem = itemIndex;
					}
				}

				// Moving scale*10 or more from the press start marks a drag; a still hold of 4 to
				// 7 frames on a row shows the highlight unless this press stopped a fling.
				if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= scale * 10) {
					pressed = true;
				} else {
					if (heldFrames > 3 && heldFrames < 8) {
						int itemIndex = (scrollOffset + CanvasAvatar.touchY
								- (popupY + titleY + scale * 10))
								/ itemHeight;

						if (itemIndex >= 0 && itemIndex < items.size()
								&& !flingAllowed) {
							pressed = false;
						}
					}
				}

				if (scrollOffset < 0 || scrollOffset > maxScroll) {
					scrollOffset = pressOffset + dy / 2;
					pressOffset = scrollOffset;
				} else {
					// Adds half of this frame's movement, so the list moves at half the finger's
					// speed.
					scrollOffset = pressOffset + dy / 2;
					pressOffset = scrollOffset;
				}

				displayOffset = scrollOffset;
			}
			if (CanvasAvatar.tapReleased
					&& CanvasAvatar.isTouchInRect(popupX, popupY, popupWidth, popupHeight)) {
				flingAllowed = false;

				int sampleFrames = (int) (frameCounter - lastSampleFrame);
				int sampleDelta = dragStartY - CanvasAvatar.touchY;

				// A fling needs more than 40 pixels since the last sample within fewer than 10
				// frames and an in-range offset; e.g. 60 pixels over 2 frames gives 60 / 2 * 10 =
				// 300.
				if (GameUtil.abs(sampleDelta) > 40
						&& sampleFrames < 10) {
					if (scrollOffset > 0 && scrollOffset < maxScroll) {
						flingVelocity = sampleDelta / sampleFrames * 10;
					}
				}

				lastSampleFrame = -1;

				// A still press of 4 frames or fewer shows the highlight and activates after 5
				// ticks through closeCountdown; a longer still press activates at once unless it
				// was marked as a drag.
				if (Math.abs(dy) < scale * 10) {
					if (heldFrames <= 4) {
						pressed = false;
						closeCountdown = 5;
					} else {
						if (!pressed) {
							onItemClicked();
						}
					}
				}

				dragging = false;
				CanvasAvatar.tapReleased = false;
			}
		} else {
			if (CanvasAvatar.tapReleased
					&& !CanvasAvatar.isTouchInRect(popupX, popupY, popupWidth, popupHeight)) {
				CanvasAvatar.tapReleased = false;
				CanvasAvatar.overlayMenu = null;
			}
		}
	}

	@Override
	public final void tick() {
		if (closeCountdown > 0) {
			--closeCountdown;

			if (closeCountdown == 0) {
				onItemClicked();
			}
		}

		// While overscrolled, the fling loses a quarter each tick and stops once small; overscroll
		// is capped at half the visible height, where scrollOffset is set back to the edge.
		if (flingVelocity != 0) {
			if (displayOffset < 0
					|| displayOffset > maxScroll) {
				flingVelocity -= flingVelocity / 4;
				displayOffset += flingVelocity / 20;
				if (GameUtil.abs(flingVelocity / 10) <= 1) {
					flingVelocity = 0;
				}
			}
			
			if (displayOffset < 0) {
				if (displayOffset < -visibleHeight / 2) {
					displayOffset = -visibleHeight / 2;
					scrollOffset = 0;
					flingVelocity = 0;
				}
			} else if (displayOffset > this.maxScroll) {
				if (displayOffset > this.maxScroll + visibleHeight / 2) {
					displayOffset = this.maxScroll + visibleHeight / 2;
					scrollOffset = this.maxScroll;
					flingVelocity = 0;
				}
			} else {
				// In range, the list moves a tenth of the velocity per tick and the velocity then
				// loses a tenth; e.g. 300 moves 30 and becomes 270.
				displayOffset += flingVelocity / 10;
			}

			scrollOffset = displayOffset;
			flingVelocity -= flingVelocity / 10;
			if (flingVelocity / 10  == 0) {
				flingVelocity = 0;
			}
		} else {
			// Without a fling, an overscrolled list targets the nearest edge and the easing below
			// pulls it back.
			if (displayOffset < 0) {
				scrollOffset = 0;
			} else if (displayOffset > this.maxScroll) {
				scrollOffset = this.maxScroll;
			}
		}

		if (displayOffset != scrollOffset) {
			// The gap times 4 goes into a 4-bit fixed-point accumulator whose whole part moves
			// displayOffset, about a quarter of the gap per tick; e.g. gap 40 adds 160, moves 10
			// and leaves 0.
			scrollDelta = scrollOffset - displayOffset << 2;
			scrollAccel += scrollDelta;
			displayOffset += scrollAccel >> 4;
			scrollAccel &= 15;
		}

	}
}
