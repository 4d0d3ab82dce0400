/*
 * Shows five game icons in a four-column grid that can be dragged sideways, selected by tap and
 * then acted on. loadAssets fills the static image arrays once, onEnter derives the grid layout,
 * and draw paints the icons shifted by scrollOffset. update turns presses into drags, a selected
 * index, a fling velocity or an activation through menuCommand. release runs the per-tick motion:
 * fling decay, clamping of the target scrollX to 0..maxScroll, and easing of scrollOffset toward
 * it. onPointerDrag acts on selectedIndex or sends the leave request.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final public class ScrollMenu2 extends SelectionMenu
{
	private static FrameImage[] items3;
	private static Bitmap[] arrowImages;
	public static ScrollMenu2 instance;
	/**
	 * scrollOffset is the offset draw uses; release eases it toward scrollX, the target, and keeps
	 * the unspent sixteenths of motion in scrollVelocity.
	 */
	private static int scrollOffset;
	private static int scrollVelocity;
	private static int scrollDelta;
	private int startX;
	private int startY;
	private int columns;
	private int itemWidth;
	private static int itemHeight;
	private int iconSize;
	/**
	 * While true, the selected icon is drawn with frame 0 like the others, and a tap release does
	 * not activate it.
	 */
	private static boolean idle;
	/**
	 * Horizontal scroll limit: columns*itemWidth minus the screen width, floored at 0 in onEnter.
	 */
	private static int maxScroll;
	private float frameCount;
	private int selectedIndex = 0;
	private float velocity;
	private float cooldown;
	private float scrollBase = 0.0F;
	private boolean dragging = false;
	private float dragStartX;
	private float dragStartFrame;
	private float lastDragFrame;
	private int bounceAccel = 2;
	private int bounceSpeed = 0;
	private int bounceOffset = -40;
	private int bounceDir = 1;
	/**
	 * Activated by stopSelection whenever a selection is confirmed.
	 */
	private MenuItem menuCommand;
	private int lastTouchX;
	private static int scrollX;

	public ScrollMenu2() {
		menuCommand = new MenuItem(Strings.menu, 0);
		third = new MenuItem("Top", 0, this);
		addItem(1, 1);
	}

	public static ScrollableList menuModel;
	public static boolean loaded = false;

	public static int menuState = 0;

	@Override
	public void onAction() {
		// Same as onHide: takes the coord 1 branch of onPointerDrag, which sends the leave
		// request.
		onPointerDrag(1, -1);
	}

	@Override
	public void render(Painter2 g) {
		CanvasAvatar.applyCameraOffset(g);
		draw(g);
		if ((CanvasAvatar.panelState == -1))
			super.render(g);
	}

	@Override
	public void onPointerUp(int coord, int mode) {
		switch (coord) {
			case 0:
				PacketWriter.getInstance().sendIntH(1);
				CanvasAvatar.showExitPrompt();
				break;
		}
	}

	@Override
	public void draw(Painter2 g) {

		try {
			CanvasAvatar.screenRenderer.start();

			if ((CanvasAvatar.panelState != -1) || (items3 == null)) return;

			// Skipped when maxLoad is 2; otherwise the banner is centred on the screen at y =
			// (startY - itemHeight/2) / 2.
			if (CanvasAvatar.maxLoad != 2) drawBanner(g, "Danh s\u00e1ch tr\u00f2 ch\u01a1i", CanvasAvatar.screenWidth / 2, (startY - itemHeight / 2) / 2);

			g.translate(startX, startY);
			g.translate(-scrollOffset, 0);

			for (int i = 0; i < items3.length; i++)
				if (items3[i] != null) {
					// Grid cell comes from the index: with 4 columns, icon 4 sits at column 0, row
					// 1, i.e. x 0, y itemHeight; frame 1 marks the selected icon unless idle.
					items3[i].drawFrameAt((selectedIndex == i) && (!idle) ? 1 : 0, (i % columns) * itemWidth, (i / columns) * itemHeight, 0, 3);
				}
		} catch (Exception e) {
		}
	}

	@Override
	public void update() {
		this.frameCount += 1.0F;
		super.update();

		// a press on one of the icons starts a drag
		if (CanvasAvatar.pressStarted) {
			for (int i = 0; i < items3.length; i++) {
				// Each hit box is iconSize wide, starts half an icon left of and above its grid
				// point, and is tall enough for the icon, one text line and 10 more pixels. The
				// first hit clears pressStarted and starts the drag from the current scrollOffset.
				int touchX = this.startX + (i % this.columns) * this.itemWidth - this.iconSize / 2;
				int touchY = this.startY + (i / this.columns) * itemHeight - this.iconSize / 2;
				int touchW = this.iconSize;
				int touchH = this.iconSize + TextRenderer.font.getLineHeight() + 10;
				if (CanvasAvatar.isTouchInRectIfActive(touchX, touchY, touchW, touchH)) {
					this.lastTouchX = CanvasAvatar.pressX;
					this.dragStartFrame = this.frameCount;
					this.scrollBase = scrollOffset;
					this.velocity = 0.0F;
					CanvasAvatar.pressStarted = false;
					this.dragging = true;
					break;
				}
			}
		}

		if (this.dragging) {
			float elapsed = this.frameCount - this.dragStartFrame;
			// Per-frame finger movement, positive when the finger moves left, because lastTouchX
			// is refreshed right after.
			int dragDelta = this.lastTouchX - CanvasAvatar.touchX;

			this.lastTouchX = CanvasAvatar.touchX;

			if (CanvasAvatar.touchDown) {
				// Every second frame the touch point and frame number are sampled, and the release
				// measures fling speed from this sample.
				if (this.frameCount % 2.0F == 0.0F) {
					this.dragStartX = CanvasAvatar.touchX;
					this.lastDragFrame = this.frameCount;
				}

				this.velocity = 0.0F;

				// outside the scroll range the list follows the finger at half speed
				if ((scrollX <= 0) || (scrollX >= maxScroll)) {
					scrollX = (int) (this.scrollBase + CanvasAvatar.getDragDeltaX() / 2);
				}
				else {
					// Inside the range, scrollBase follows each step, so the per-frame deltas add
					// up.
					scrollX = (int) (dragDelta + this.scrollBase);
					this.scrollBase = scrollX;
				}

				scrollOffset = scrollX;

				if (elapsed >= 20.0F) {
				} else {
					// Runs only in the first 20 frames of a press. The column comes from x plus
					// scrollX relative to startX - itemWidth/2, and the row from y relative to
					// startY - itemWidth/2, clamped to 0..4. For example, scrollX 0 and touchX =
					// startX + 1.5*itemWidth give column 2 before the row term is added.
					this.selectedIndex = (scrollX + CanvasAvatar.touchX -
							(startX - itemWidth / 2)) / itemWidth + (CanvasAvatar.touchY - (
							startY - itemWidth / 2)) / itemHeight * columns;
					if (this.selectedIndex < 0) {
						this.selectedIndex = 0;
					}
					if (this.selectedIndex >= items3.length) {
						this.selectedIndex = (items3.length - 1);
					}
				}

				// Moving 10*scale on either axis cancels the tap by setting idle; a still finger
				// shows the highlight only from frame 4 to frame 7 of the press.
				if ((GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale * 10) || (GameUtil.abs(CanvasAvatar.getDragDeltaX()) >= GameScreen.scale * 10)) {
					idle = true;
				}
				else if ((elapsed <= 3.0F) || (elapsed >= 8.0F)) {
				} else {
					idle = false;
				}
			}

			if (CanvasAvatar.tapReleased) {
				float deltaX = this.dragStartX - CanvasAvatar.touchX;
				int dragTime = (int) (this.frameCount - this.lastDragFrame);
				// a quick swipe inside the scroll range keeps the list moving
				if ((GameUtil.abs((int) deltaX) > 40) &&
						(dragTime < 20) && (scrollX > 0) && (scrollX < maxScroll)) {
					// Example: deltaX 60 over a dragTime of 3 gives velocity 200, which release
					// turns into a 13 px step on the first tick.
					this.velocity = (10.0F * (deltaX / dragTime));
				}

				this.lastDragFrame = -1.0F;

				// A drag does nothing more. A tap of at most 4 frames shows the highlight and sets
				// cooldown, so release activates five ticks later. A longer still tap activates at
				// once if highlighted.
				if ((GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale * 10) || (GameUtil.abs(CanvasAvatar.getDragDeltaX()) >= GameScreen.scale * 10)) {
				} else if (elapsed <= 4.0F) {
					this.cooldown = 5.0F;
					idle = false;
				}
				else if (!idle) {
					stopSelection();
				}
				this.dragging = false;
			}
		}
	}

	private void stopSelection() {
		idle = true;
		this.menuCommand.activate();
	}

	@Override
	public void onPointerDrag(int coord, int mode) {
		switch (coord) {
			case 0:
				// Indices 0 to 3 store the slot in GameState.selectedSlot before enterGame and
				// reset panelState; index 4 opens MoneyTransferMenu; other indices do nothing.
				switch (this.selectedIndex) {
					case 0:
					case 1:
					case 2:
					case 3:
						int slot = this.selectedIndex;
						PacketWriter.getInstance().sendIntD(3);
						GameState.selectedSlot = (byte) slot;
						MainPacketHandler.enterGame();
						CanvasAvatar.panelState = 0;
						break;
					case 4:
						MoneyTransferMenu.getInstance().open();
						break;
				}
				break;

			case 1:
				CanvasAvatar.panelState = 0;
				menuState = 1;
				CanvasAvatar.scroller.ready = false;
				// Leaving the hall: the city's handler must take the room data that answers, and the
				// world's menu images, freed on entering the hall (SplashScreen.onEnter), come back.
				MapMessageHandler.register();
				CanvasAvatar.screenRenderer.reset();
				PacketWriter packetWriter = PacketWriter.getInstance();
				packetWriter.beginPacket((byte) -96);
				packetWriter.send();
		}
	}

	public static void drawBanner(Painter2 g, String title, int cx, int cy) {
		int width = TextRenderer.font.getWidth(title) + 20;
		// Tiles the middle image (width+20)/segmentW times by integer division, then caps it with
		// images 0 and 2. For example, title width 100 and segmentW 12 give 10 tiles, a strip from
		// cx-60 to cx+60.
		int segmentW = arrowImages[1].getWidth();
		int segments = width / segmentW;

		for (int i = 0; i < segments; i++) {
			Painter2.drawBitmapAnchored(arrowImages[1],
					cx - segments * segmentW / 2 + segmentW * i,
					cy - arrowImages[1].getHeight() / 2, 0);
		}

		Painter2.drawBitmapAnchored(arrowImages[0],
				cx - segments * segmentW / 2 - arrowImages[0].getWidth(),
				cy - arrowImages[1].getHeight() / 2, 0);

		Painter2.drawBitmapAnchored(arrowImages[2],
				cx - segments * segmentW / 2 + segmentW * segments,
				cy - arrowImages[1].getHeight() / 2, 0);

		TextRenderer.font.drawString(g, title, cx, cy - TextRenderer.font.getLineHeight() + 2, 2);
	}

	public static void loadAssets() {
		// Runs only while items3 is null, so later entries reuse the images; the folder is
		// Strings.imageFolders[scale - 1], and each icon frame is 71 by 76 times scale.
		if (items3 == null) {
			menuModel = new ScrollableList();

			items3 = new FrameImage[5];
			arrowImages = new Bitmap[3];
			for (int i = 0; i < 5; i++) {
				items3[i] = new FrameImage(
						GameUtil.loadAssetBitmap(Strings.imageFolders[(scale - 1)] + "/on/icon" + i + ".png"),
						scale * 71, scale * 76);
			}

			for (int i = 0; i < 3; i++) {
				arrowImages[i] = GameUtil.loadAssetBitmap(Strings.imageFolders[(scale - 1)] + "/on/imgTitle" + i + ".png");
			}

			PackFile.open2(Strings.main + Strings.packSuffixes[CanvasAvatar.scaleFactor]);

			FrameImage.loadImage("up", scale * 13, scale * 11);
			PackFile.instance = null;
		} else return;

		System.gc();
	}

	public static void unloadAssets() {
		// Clearing items3 makes the next loadAssets reload everything and makes draw return early
		// until then.
		items3 = null;
		menuModel = null;
		SplashScreen.logoImage = null;
	}

	public static ScrollMenu2 getInstance() {
		if (instance == null) {
			instance = new ScrollMenu2();
		}
		return instance;
	}

	@Override
	public void onEnter() {
		noSelection = 0;
		state = 2;
		CanvasAvatar.overlayMenu = null;
		CanvasAvatar.clearDialogs();
		loadAssets();
		super.onEnter();

		RoomScreen.getInstance().items2.removeAllElements();

		this.columns = 4;

		// Example at scale 1 and screen width 480: itemWidth 120 is capped to 100, startX =
		// (480-400)/2 + 50 = 90, and maxScroll = 400-480 floors to 0.
		this.iconSize = (70 * scale);
		this.itemWidth = (CanvasAvatar.screenWidth / this.columns);
		if (this.itemWidth > scale * 100) this.itemWidth = (100 * scale);

		itemHeight = (items3[0].frameHeight + scale * 5);

		// startY is read before applyLayout changes screenHeight; it puts the first row's centre
		// one and a half rows above the bottom.
		this.startY = (CanvasAvatar.screenHeight - (itemHeight * 2) + itemHeight / 2);
		this.startX = ((CanvasAvatar.screenWidth - this.columns * this.itemWidth) / 2 +
				this.itemWidth / 2);

		maxScroll = (this.columns * this.itemWidth - CanvasAvatar.screenWidth);
		if (maxScroll < 0) {
			maxScroll = 0;
		}

		applyLayout();
		idle = true;
		loaded = true;
	}

	/**
	 * Reserves rowHeight, taken from sharedIndexB, at the bottom: screenHeight becomes viewHeight
	 * minus it, and touchPoints 0 to 2 move to that line.
	 */
	public static void applyLayout() {
		CanvasAvatar.rowHeight = sharedIndexB;
		CanvasAvatar.screenHeight = (CanvasAvatar.viewHeight - CanvasAvatar.rowHeight);
		for (int i = 0; i < 3; i++) {
			CanvasAvatar.touchPoints[i].y = (CanvasAvatar.viewHeight - CanvasAvatar.rowHeight);
		}
	}

	/**
	 * Gives the full viewHeight back to screenHeight and destroys the renderer that draw starts.
	 */
	public static void resetLayout() {
		CanvasAvatar.screenHeight = CanvasAvatar.viewHeight;
		CanvasAvatar.viewHeight = CanvasAvatar.screenHeight;
		CanvasAvatar.screenRenderer.destroy();
	}

	@Override
	public void onHide() {
		onPointerDrag(1, -1);
	}

	@Override
	public void release() {
		// cooldown counts down once per tick; on reaching 0 it activates unless ItemGridScreen is
		// the current state.
		if (this.cooldown > 0.0F) {
			this.cooldown -= 1.0F;
			if ((this.cooldown == 0.0F) && (CanvasAvatar.currentState != ItemGridScreen.instance)) {
				stopSelection();
			}
		}

		if (this.velocity != 0.0F) {
			// past either end the fling is clamped and damped harder
			if ((scrollOffset < 0) || (scrollOffset > maxScroll)) {
				// Out of range, the velocity is capped at ±500, cut by a fifth, and zeroed once
				// |velocity/10| is at most 10, i.e. below 110.
				if (this.velocity > 500.0F) {
					this.velocity = 500.0F;
				}
				else if (this.velocity < -500.0F) {
					this.velocity = -500.0F;
				}

				this.velocity -= this.velocity / 5.0F;

				if (GameUtil.abs((int) (this.velocity / 10.0F)) <= 10) {
					this.velocity = 0.0F;
				}
			}

			// Each tick moves by velocity/15 and loses a twentieth; for example, 300 moves 20 px
			// and drops to 285.
			scrollOffset += (int) (this.velocity / 15.0F);
			scrollX = scrollOffset;

			this.velocity -= this.velocity / 20.0F;
		}
		else if (scrollOffset < 0) {
			// With no fling, an out-of-range target snaps back into 0..maxScroll and the easing
			// below pulls the view after it.
			scrollX = 0;
		}
		else if (scrollOffset > maxScroll) {
			scrollX = maxScroll;
		}

		// ease the drawn offset toward the target position
		if (scrollOffset != scrollX) {
			// Adds four times the gap in sixteenths and keeps the low 4 bits: a gap of 100 moves
			// 25, then a gap of 75 moves 18 and keeps 12 for the next tick.
			scrollDelta = (scrollX - scrollOffset << 2);
			scrollVelocity += scrollDelta;
			scrollOffset += (scrollVelocity >> 4);
			scrollVelocity &= 0xF;
		}
		if (this.bounceSpeed >= 0) {
			// bounceOffset rises from -40 with speed growing by bounceAccel. Above 0 it turns back
			// with speed cut by 2*bounceAccel, and at speed 0 it turns up again, so the low points
			// run -28, then -18.
			this.bounceOffset += this.bounceDir * this.bounceSpeed;
			this.bounceSpeed += this.bounceDir * this.bounceAccel;
			if (this.bounceSpeed <= 0) {
				this.bounceDir = (-this.bounceDir);
			}
			if (this.bounceOffset > 0) {
				this.bounceDir = (-this.bounceDir);
				this.bounceSpeed -= this.bounceAccel * 2;
			}
		}
	}
}
