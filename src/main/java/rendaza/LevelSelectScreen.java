/*
 * Runs the level list. loadStageData fills GameMidlet's name, host and port tables for the current
 * stage set, layoutList sets the scroll range, and render draws the rows shifted by scrollBase.
 * update() maps a press to selectedRow and selectedCol, lets a drag move scrollPos with half-speed
 * overshoot, and may start a fling on release. release() runs every frame to decay the fling, pull
 * the target back into range and ease scrollBase toward scrollPos. A still tap on an item reaches
 * updateSelection, which passes the chosen indexes to GameController.applySelection.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Level list panel for the stage set chosen by optionStates[4]. Each group shows its element 0 as a
 * header row and its elements 1.. as item rows, and every row is sharedIndexB tall.
 */
public final class LevelSelectScreen extends BaseScreen {
	public static LevelSelectScreen instance;
	/**
	 * Group index into serverNames; selectedCol is the item index inside that group, counting from
	 * 0 after the header.
	 */
	public static int selectedRow;
	public static int selectedCol;
	/**
	 * Absolute row index, with headers and items counted together; render highlights this row.
	 */
	public static int scrollRow = 0;
	private long tick;
	private long sampleTick;

	@Override
	public void onHide() {
		selectedRow = 0;
		scrollRow = 0;
		GameController.getInstance().onEnter();
	}

	@Override
	public void onAction() {
		onHide();
	}

	private Bitmap groupIcon;
	private Bitmap itemIcon;

	private static int x;
	private static int y;
	/**
	 * scrollPos is the target offset and scrollBase the offset actually drawn, which release()
	 * eases toward scrollPos.
	 */
	private static int scrollPos;
	private static int scrollBase;
	/**
	 * Set to 5 while the close button is held, so render asks for sprite frame 5/3 = 1; it is 0
	 * otherwise.
	 */
	private byte closePress = 0;
	private int dragStartScroll;
	private int lastTouchY;
	private boolean wasScrolling;
	private long pressTick;
	private int velocity;
	private static int maxScroll;
	private int tapDelay;
	private static int scrollDelta;
	private static int scrollRemainder;
	private static int width;
	private static int height;
	private static int visibleHeight;
	private boolean dragging;
	private int sampleY;
	private boolean closePressed = false;
	private boolean itemHit = false;

	public static LevelSelectScreen getInstance() {
		if (instance == null) {
			instance = new LevelSelectScreen();
		}
		return instance;
	}

	// Maps the absolute row index to a group and an item inside that group.
	public static void updateSelection() {
		CanvasAvatar.showInfoDialog(Strings.pleaseWait);

		GameController.getInstance().lastActionTime = System.currentTimeMillis();
		// Example with group lengths 3 and 4 (header plus items): scrollRow 4 passes count 3 and
		// stops at count 7, giving selectedRow 1 and tmpCol 4-3-1 = 0. Header rows give tmpCol -1
		// or one past the last item, which leaves selectedCol unchanged.
		int count = 0;
		for (int i = 0; i < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]].length; i++) {
			count += GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length;
			if (count >= scrollRow) {
				selectedRow = i;
				int tmpCol = scrollRow - (count - GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length) - 1;
				if (tmpCol >= 0 && tmpCol < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length - 1)
					selectedCol = tmpCol;
				break;
			}
		}

		GameController.getInstance().applySelection();
	}

	private void resetSelection() {
		// updateSelection runs only while selectedCol fits the group. pressed is set either way,
		// which hides the highlight.
		if (selectedCol < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][selectedRow].length) {
			updateSelection();
		}
		pressed = true;
	}

	@Override
	public void setState(int position, boolean smooth) {
		scrollRow = position;

		// Positions outside 1 to the selected group's length minus one fall back to row 0. The
		// list is laid out again only when smooth is true.
		if (scrollRow >= GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][selectedRow].length || scrollRow <= 0) {
			scrollRow = 0;
			if (smooth)
				layoutList();
		}
	}

	@Override
	public void render(Painter2 g) {
		draw(g);
		CanvasAvatar.applyCameraOffset(g);
		if (CanvasAvatar.activeDialog != null || CanvasAvatar.overlayMenu != null) {
			GameController.getInstance().onOverlayShown();
			return;
		}

		CanvasAvatar.screenRenderer.renderSprite(g, x, y, width, height, closePress / 3, false);
		// The 10-pixel shift and the clip to visibleHeight leave a margin above and below the
		// rows; shifting by -scrollBase scrolls them.
		g.translate(x, y + 10);
		Painter2.clipRect(0, 0, width, visibleHeight);
		g.translate(0, -scrollBase);
		if (!pressed) {
			g.setColor(-1);
			g.fillRect(12 * scale, scrollRow * sharedIndexB, width - 24 * scale, sharedIndexB);
		}
		// Centres text of height rowHeight inside each sharedIndexB-tall row. Headers sit at
		// 24*scale and items are indented to 36*scale.
		int dstY = (sharedIndexB - rowHeight) / 2;
		for (int i = 0; i < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]].length; i++) {
			TextRenderer.defaultFont.drawString(g, GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i][0], 24 * scale, dstY, 0);
			Painter2.drawBitmapAnchored(groupIcon, (scale * 14), (rowHeight / 2) + dstY, 3);
			dstY += sharedIndexB;
			for (int j = 1; j < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length; j++) {
				TextRenderer.defaultFont.drawString(g, GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i][j], (36 * scale), dstY, 0);
				Painter2.drawBitmapAnchored(itemIcon, (24 * scale), (rowHeight / 2) + dstY, 3);
				dstY += sharedIndexB;
			}
		}
		super.render(g);
		return;
	}

	@Override
	public void draw(Painter2 g) {
		CanvasAvatar.viewport.paint(g);
		CanvasAvatar.viewport.paintActors(g);
	}

	@Override
	public void update() {
		tick++;
		if (CanvasAvatar.pressStarted) {
			// close button in the top right corner of the panel
			if (CanvasAvatar.isTouchInRect(x + width - 3 * scale - 20 * scale, y + 1 * scale - 20 * scale, 40 * scale, 40 * scale)) {
				closePressed = true;
				CanvasAvatar.pressStarted = false;
				closePress = 5;
			} else if (CanvasAvatar.isTouchInRect(x, y, width, height)) {
				pressed = true;
				wasScrolling = false;
				// A press made while a fling is still moving counts as scrolling, so holding it
				// does not bring up the highlight.
				if (velocity != 0)
					wasScrolling = true;
				lastTouchY = CanvasAvatar.pressY;
				CanvasAvatar.pressStarted = false;
				dragStartScroll = scrollBase;
				dragging = true;
				pressTick = tick;
				itemHit = false;
				// Example: with sharedIndexB 30, the list top y+10 at 100, scrollPos 45 and a
				// touch at 160, the row is (45 + 60) / 30 = 3.
				scrollRow = (scrollPos + CanvasAvatar.touchY - (y + 10)) / sharedIndexB;
				int count = 0;
				for (int i = 0; i < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]].length; i++) {
					count += GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length;
					if (count >= scrollRow) {
						selectedRow = i;
						int tmpCol = scrollRow - (count - GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length) - 1;
						if (tmpCol >= 0 && tmpCol < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length - 1) {
							selectedCol = tmpCol;
							itemHit = true;
						}
						break;
					}
				}
			}
		}

		if (closePressed) {
			if (CanvasAvatar.touchDown) {
				if (!CanvasAvatar.isTouchInRect(x + width - 3 * scale - 20 * scale, y + 1 * scale - 20 * scale, 40 * scale, 40 * scale))
					closePress = 0;
			}
			if (CanvasAvatar.tapReleased) {
				CanvasAvatar.tapReleased = false;
				closePressed = false;
				if (closePress > 0)
					GameController.getInstance().onEnter();
				closePress = 0;
			}
		}

		if (dragging) {
			long elapsed = tick - pressTick;
			float dy = lastTouchY - CanvasAvatar.touchY;
			lastTouchY = CanvasAvatar.touchY;

			if (CanvasAvatar.touchDown) {
				// sample the position every other tick to measure the fling speed
				if (tick % 2 == 0) {
					sampleY = CanvasAvatar.touchY;
					sampleTick = tick;
				}

				velocity = 0;

				// Moving more than 10*scale turns the press into a drag and hides the highlight.
				// Holding still for 4 to 7 ticks on an item, with no fling before, shows it.
				if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale * 10) {
					pressed = true;
				} else if (elapsed > 3 && elapsed < 8 && itemHit && !wasScrolling) {
					pressed = false;
				}

				// dragging past either end moves at half speed
				if ((scrollPos = (int) (dragStartScroll + dy)) < 0 || scrollPos > maxScroll) {
					scrollPos = (int) (dy / 2.0F + dragStartScroll);
				}
				dragStartScroll = scrollPos;
				scrollBase = scrollPos;
			}
			if (CanvasAvatar.tapReleased) {
				CanvasAvatar.tapReleased = false;
				dragging = false;
				wasScrolling = false;
				int sampleTicks = (int) (tick - sampleTick);
				int distance = sampleY - CanvasAvatar.touchY;
				// A fling starts only for a fast release inside the range: over 40 pixels since a
				// sample taken fewer than 10 ticks earlier. Example: 60 pixels over 2 ticks gives
				// velocity 300, so the first step is 20.
				if (GameUtil.abs(distance) > 40 && sampleTicks < 10 && scrollPos > 0 && scrollPos < maxScroll) {
					velocity = distance / sampleTicks * 10;
				}
				sampleTick = -1;

				// A short still tap shows the highlight now and confirms the choice five frames
				// later through tapDelay. A longer hold that already shows the highlight confirms
				// at once.
				if (Math.abs(CanvasAvatar.getDragDeltaY()) < GameScreen.scale * 10 && itemHit) {
					if (elapsed <= 4) {
						if (itemHit)
							pressed = false;
						tapDelay = 5;
					} else if (!pressed) {
						resetSelection();
					}
					itemHit = false;
				}
			}
		}

		if (CanvasAvatar.tapReleased)
			dragging = false;
		super.update();
	}

	private int loadIndex = 0;

	public void loadStageData() {
		while (true) {
			CanvasAvatar.showInfoDialog(Strings.getData);
			// Each file that yields null is skipped. Once every file has failed, the failure
			// message shows and the next call starts again from the first file.
			if (loadIndex >= GameMidlet.stageFiles[AvatarNameScreen.getInstance().optionStates[4]].length) {
				CanvasAvatar.showMessage(Strings.connectionFailed);
				loadIndex = 0;
				break;
			}
			String data = GameMidlet.loadText(GameMidlet.stageFiles[AvatarNameScreen.getInstance().optionStates[4]][loadIndex]);
			if (data == null) {
				loadIndex++;
				continue;
			}

			// groups are separated by '*', lines by '\n', fields by ':'
			TextRenderer font = TextRenderer.defaultFont;
			String[] arr = font.split(data, "*");

			GameMidlet.serverPorts[AvatarNameScreen.getInstance().optionStates[4]] = new int[arr.length - 1][];
			GameMidlet.serverHosts[AvatarNameScreen.getInstance().optionStates[4]] = new String[arr.length - 1][];
			GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]] = new String[arr.length - 1][];

			for (int i = 1; i < arr.length; i++) {
				font = TextRenderer.defaultFont;
				String[] arr2 = font.split(arr[i], "\n");
				GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i - 1] = new String[arr2.length - 1];
				GameMidlet.serverHosts[AvatarNameScreen.getInstance().optionStates[4]][i - 1] = new String[arr2.length - 2];
				GameMidlet.serverPorts[AvatarNameScreen.getInstance().optionStates[4]][i - 1] = new int[arr2.length - 2];
				GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i - 1][0] = arr2[0];
				for (int j = 1; j < arr2.length - 1; j++) {
					font = TextRenderer.defaultFont;
					String[] arr3 = font.split(arr2[j], ":");
					GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i - 1][j] = arr3[0];
					GameMidlet.serverHosts[AvatarNameScreen.getInstance().optionStates[4]][i - 1][j - 1] = arr3[1];
					arr3[2] = arr3[2].substring(0, arr3[2].length() - 1);
					GameMidlet.serverPorts[AvatarNameScreen.getInstance().optionStates[4]][i - 1][j - 1] = Integer.parseInt(arr3[2]);
				}
			}

			GameUtil.loadStore();

			CanvasAvatar.clearDialogs();

			layoutList();
			break;
		}
	}

	public void layoutList() {
		x = (CanvasAvatar.screenWidth - width) / 2;
		y = (CanvasAvatar.viewHeight - height) / 2;
		pressed = true;
		int total = 0;
		for (int i = 0; i < GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]].length; i++) {
			total += GameMidlet.serverNames[AvatarNameScreen.getInstance().optionStates[4]][i].length;
		}
		// Example: 10 rows of height 30 in a visibleHeight of 230 give maxScroll 70. A list
		// shorter than the view gets 0.
		maxScroll = total * sharedIndexB - visibleHeight;
		scrollPos = 0;
		scrollBase = 0;
		if (maxScroll < 0)
			maxScroll = 0;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		layoutList();
		loadIndex = 0;
		if (groupIcon == null) {
			String t = Strings.defaultText;
		}

		scrollPos = 0;

		if (maxScroll < 0)
			scrollPos = maxScroll;
	}

	public void onPause() {
		String tt = Strings.defaultText;
	}

	@Override
	public void release() {
		ShopPanel.getInstance().scroll();
		if (tapDelay > 0) {
			tapDelay--;
			if (tapDelay == 0)
				resetSelection();
		}
		if (velocity != 0) {
			// past either end the fling is capped and damped harder
			if (scrollBase < 0 || (scrollBase > maxScroll)) {
				if (velocity > 500) {
					velocity = 500;
				} else if (velocity < -500) {
					velocity = -500;
				}
				velocity -= velocity / 5;
				if (GameUtil.abs(velocity / 10) <= 10) {
					velocity = 0;
				}
			}
			// Both offsets move together during a fling, so the easing step below is skipped. The
			// fling stops once velocity/20 rounds to zero, that is, below 20 in magnitude.
			scrollPos = scrollBase += velocity / 15;
			velocity -= velocity / 20;
			if (velocity / 20 == 0)
				velocity = 0;
		} else if (scrollBase < 0) {
			scrollPos = 0;
		} else if (scrollBase > maxScroll) {
			scrollPos = maxScroll;
		}
		// ease the drawn offset toward the target in 1/16 steps
		if (scrollBase != scrollPos) {
			// The gap times 4 is added in fixed point with 4 fraction bits, so each frame covers a
			// quarter of the gap and carries the fraction. Example: a gap of 40 adds 160, which
			// moves scrollBase 10 and leaves 0.
			scrollDelta = (scrollPos - scrollBase) << 2;
			scrollRemainder += scrollDelta;
			scrollBase += scrollRemainder >> 4;
			scrollRemainder &= (1 << 4) - 1;
		}
		CanvasAvatar.viewport.update();
	}

	@Override
	public void onResume() {
		GameController.getInstance().onResume();
	}

	public LevelSelectScreen() {
		PackFile.open2("lg" + Strings.packSuffixes[CanvasAvatar.scaleFactor]);
		groupIcon = PackFile.loadImage("i1");
		itemIcon = PackFile.loadImage("tp");
		PackFile.instance = null;
		System.gc();

		// The panel is 200 by 250 units times scale, or 220 pixels high at scale 1. visibleHeight
		// leaves 10 pixels above and below the rows.
		width = 200 * scale;
		height = 250 * scale;

		if (scale == 1) {
			height = 220;
		}

		visibleHeight = height - 20;

		String tt = Strings.defaultText;
	}
}
