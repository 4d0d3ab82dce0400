/*
 * Shows a tabbed grid of MenuItem cells inside the shared ShopPanel, drives CanvasAvatar.scroller
 * for scrolling, and shows a short text popup about the selected cell. init supplies one Vector
 * per tab, and a null vector shows that tab's default item instead of a grid. refreshLayout
 * recomputes rows, columns and the scroller viewport whenever the tab changes. updateSelection
 * makes the selected cell the first command, and layoutButtons stacks the first, second and third
 * commands beside the grid. Most layout state is static: computeLayout (run by the constructor and
 * onEnter) sets the panel size that init passes to ShopPanel, and popup text is filled through
 * static addPopupItem calls.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class ItemGridScreen extends BaseScreen {
	/**
	 * Side of one square cell, 45 × scale pixels; every grid position is a multiple of it.
	 */
	public static int cellSize;
	/**
	 * selectTab keeps this in 0..tabCount-1.
	 */
	public static int currentTab;
	private static String[] tabNames;
	/**
	 * Rows drawn: item count divided by 5 and rounded up, at least visibleRows. For 12 items, 12/5
	 * = 2, and the remainder makes it 3. Expanded mode forces it to visibleRows.
	 */
	private static int rowCount;
	/**
	 * Spacing of popup text lines: font line height plus 2.
	 */
	private static int rowGap;
	/**
	 * Screen that was current when this one was entered. It is drawn underneath, receives
	 * pointer-down and release calls, and is re-entered by onClose.
	 */
	private static BaseScreen parentScreen;
	/**
	 * Room for a title row: 25 × scale, minus 15 at scale 1, so 10 at scale 1 and 50 at scale 2.
	 * Zero when neither expanded nor titled.
	 */
	private static int titleOffset;
	/**
	 * Cell backgrounds: index 0 for normal cells, index 1 for the selected cell.
	 */
	private static Bitmap[] focusCells;
	public boolean focused;
	public static boolean listReady;
	public static Bitmap[] useIcons;
	public static FrameImage useButton;
	/**
	 * One MenuItem per tab, painted and clicked instead of the grid when that tab's list is null.
	 */
	private Vector defaultItems;
	/**
	 * One item list per tab, indexed by currentTab; a null entry marks a tab without a grid.
	 */
	public Vector[] itemLists;
	/**
	 * onEnter starts it at screenHeight + 50, and release halves it toward zero.
	 */
	private int timer;
	/**
	 * Per-tab title flags and texts; init allocates them with every flag false.
	 */
	private boolean[] hasTitle;
	private String[] titles;
	/**
	 * Frame count at the last selection change. drawPopup draws only after frameCounter has moved
	 * past it, so the popup skips the frame of the change.
	 */
	private int lastTime = 0;
	/**
	 * Per-tab command put in the second slot by selectTab and setState; secondSlotItems holds the
	 * per-tab third-slot command.
	 */
	private MenuItem[] slotItems;
	private MenuItem[] secondSlotItems;
	/**
	 * Set by release in expanded mode from the scroll target, capped at 2.
	 */
	private int scrollAnim = 0;
	/**
	 * Index of the focused cell in the current tab's list; refreshLayout resets it to 0.
	 */
	public static int selectedIndex = 0;
	public static int scrollY = 0;
	/**
	 * Popup lines, each wrapped in a ScrollText so text wider than the popup can scroll.
	 */
	private static Vector popupItems = new Vector();
	/**
	 * Set by updateSelection and onEnter, cleared by clearPopup; while it is set, release calls
	 * onClick on every item of the current tab.
	 */
	public static boolean needsRefresh = false;
	/**
	 * Makes the grid scroll sideways with more columns and adds the player-stats header. Cleared
	 * by onEnter and onClose.
	 */
	public static boolean expanded = false;
	private static int tabCount;
	public boolean hidden = false;
	private int popupWidth = scale * 120;
	public static ItemGridScreen instance;
	/**
	 * Panel top and left (panelX) are first computed by computeLayout, then replaced in init by
	 * ShopPanel's position.
	 */
	public static int offsetY;
	public static int panelWidth;
	/**
	 * Starts at 5; refreshLayout sets it to 2 for any tab that has a list.
	 */
	public static int visibleRows = 5;
	private static int columns = 6;
	public static int panelHeight;
	public static int panelX;

	/**
	 * cellSize must be set before computeLayout, which reads it.
	 */
	public ItemGridScreen() {
		rowGap = TextRenderer.getLineHeight() + 2;
		cellSize = scale * 45;
		computeLayout();
		initCommands();
		GameUtil.loadAssetBitmap(String.valueOf(Strings.getBasePath()) + "/temp/shadowbox.png");
		useIcons = new Bitmap[2];
		for (int iconIdx = 0; iconIdx < 2; ++iconIdx) {
			useIcons[iconIdx] = GameUtil.loadAssetBitmap(String.valueOf(Strings.getBasePath()) + "/iconMenu/perUse" + iconIdx + ".png");
		}
		Bitmap imageUseButton = GameUtil.loadAssetBitmap(String.valueOf(Strings.getBasePath()) + "/iconMenu/perUse2.png");
		int frameWidth = (scale == 2) ? 9 : 4;
		useButton = new FrameImage(imageUseButton, 3, frameWidth);
		focusCells = new Bitmap[2];
		for (int cellIdx = 0; cellIdx < 2; ++cellIdx) {
			focusCells[cellIdx] = GameUtil.loadAssetBitmap(String.valueOf(Strings.getBasePath()) + "/iconMenu/focusCell" + cellIdx + ".png");
		}
	}

	/**
	 * Null text is ignored. The width is measured once with the default font and becomes the
	 * ScrollText's scroll limit.
	 */
	public static void addPopupItem(String itemText) {
		if (itemText != null) {
			ScrollText scrollText = new ScrollText(itemText, TextRenderer.defaultFont.getWidth(itemText));
			popupItems.addElement(scrollText);
		}
	}

	/**
	 * Clearing needsRefresh also stops release from clicking every item.
	 */
	public static void clearPopup() {
		needsRefresh = false;
		popupItems.removeAllElements();
	}

	/**
	 * Centres the popup under the selected cell. With cellSize 90, six columns, popupWidth 240 and
	 * selectedIndex 8 (column 2, row 1): x = 180 − 120 + 45 = 105, and y = 180 − viewX + 5.
	 */
	private void drawPopup(Painter2 g) {
		if (CanvasAvatar.frameCounter - lastTime <= 0) {
			return;
		}
		if (popupItems == null) {
			return;
		}
		if (selectedIndex >= itemLists[currentTab].size()) {
			return;
		}
		int x = selectedIndex % columns * cellSize - popupWidth / 2 + cellSize / 2;
		int y = (selectedIndex / columns + 1) * cellSize - ScrollState.viewX + 5;
		int popupHeight = GameScreen.level << 1;
		// If the popup would pass the bottom of the screen, it moves above the cell by the cell
		// size, its own height and 10.
		if (y + popupHeight + offsetY + 12 > CanvasAvatar.screenHeight) {
			y -= cellSize + popupHeight + 10;
		}
		if (offsetY + y < 0) {
			y = -offsetY;
		}
		// Clamps the popup to the right edge first and otherwise to the left edge.
		if (panelX + x + 5 + popupWidth > CanvasAvatar.screenWidth) {
			x = CanvasAvatar.screenWidth - (panelX + 5 + popupWidth);
		} else if (panelX + x < 0) {
			x = -panelX;
		}
		Painter2.clipRect(x, y, popupWidth, popupHeight * scale);
		CanvasAvatar.screenRenderer.renderSprite(g, x, y, popupWidth, popupHeight, -1, false);
		x += level;
		y += level;
		// A line wider than popupWidth + 5 scrolls. A negative position, such as the −20 that
		// ScrollText resets to, is drawn as 0, so the line pauses at its start for about 20 calls.
		for (int j = 0; j < popupItems.size(); ++j) {
			ScrollText item = (ScrollText)popupItems.elementAt(j);
			int scrollOffset = 0;
			if (popupWidth + 5 < TextRenderer.defaultFont.getWidth(item.text)) {
				item.scroll(popupWidth - 30);
				scrollOffset = ((item.position < 0) ? 0 : item.position);
			}
			TextRenderer.defaultFont.drawString(g, item.text, x - scrollOffset, y + 5 + rowGap * j, 0);
		}
	}

	public static void expand() {
		expanded = true;
	}

	/**
	 * Used when visibleRows is 2. Draws the popup text in the area below the grid, centred
	 * vertically: drawY = startY − lineCount × lineHeight / 2 − scale. When a first or second
	 * command exists, the scroll width is half the panel.
	 */
	private void drawItems(Painter2 g) {
		int clipWidth = panelWidth;
		if (first != null || second != null) {
			clipWidth = panelWidth / 2;
		}
		Painter2.clipRect(0, visibleRows * cellSize, panelWidth - scale * 95, scale * 100);
		if (popupItems == null) {
			return;
		}
		if (selectedIndex >= itemLists[currentTab].size()) {
			return;
		}

		int popupY = ShopPanel.getInstance().height - (CanvasAvatar.scroller.viewHeight - offsetY) - (cellSize << 1);
		int startY = (cellSize << 1) + popupY / 2;
		int itemCount = popupItems.size();
		int itemHeight = TextRenderer.getLineHeight();
		int drawY = startY - itemCount * itemHeight / 2 - scale;
		for (int j = 0; j < popupItems.size(); ++j) {
			ScrollText items = (ScrollText)popupItems.elementAt(j);
			int offset = 0;
			if (clipWidth - scale * 25 + 5 < TextRenderer.defaultFont.getWidth(items.text)) {
				items.scroll(clipWidth - scale * 25 - scale * 10);
				offset = ((items.position < 0) ? 0 : items.position);
			}
			if (expanded) {
				TextRenderer.defaultFont.drawString(g, items.text, 2 - offset, drawY + TextRenderer.getLineHeight() * j, 0);
			} else {
				TextRenderer.defaultFont.drawString(g, items.text, 2 - offset, drawY + TextRenderer.getLineHeight() * j, 0);
			}
		}
	}

	public static ItemGridScreen getInstance() {
		if (instance == null) {
			instance = new ItemGridScreen();
		}
		return instance;
	}

	/**
	 * panelWidth is six cells plus 13 plus level; with cellSize 90 and level 10 that is 540 + 23 =
	 * 563. The height is five cells plus 40 plus level × scale, capped at the screen height. The
	 * six cells are centred on centerX, and the panel is centred vertically in the screen height
	 * minus rowHeight.
	 */
	public static void computeLayout() {
		int contentWidth = cellSize * 6;
		panelWidth = contentWidth + 11 + GameScreen.level + 2;
		int contentHeight = cellSize * 5 + 40;
		int minHeight = contentHeight + GameScreen.level * scale;
		panelHeight = minHeight;
		if (panelHeight > CanvasAvatar.getScreenHeight()) {
			panelHeight = CanvasAvatar.getScreenHeight();
		}
		panelX = CanvasAvatar.centerX - cellSize * 6 / 2;
		offsetY = (CanvasAvatar.getScreenHeight() - BaseScreen.rowHeight) / 2 - panelHeight / 2;
	}

	/**
	 * Drops first or second if its label is null or empty (third is not checked), then stacks what
	 * remains as first, second, third at one x near the panel's right edge. The step is
	 * buttonHeight − 5 × scale, plus 10 × scale (5 less at scale 1) when there are exactly two
	 * buttons. For scale 2 and buttonHeight 60, two buttons are 70 apart.
	 */
	private void layoutButtons() {
		if (first != null && (first.label == null || (first.label.equals("")))) {
			first = null;
		}
		if (second != null && (second.label == null || second.label.equals(""))) {
			second = null;
		}

		int buttonCount = 0;
		if (second != null) {
			++buttonCount;
		}
		if (first != null) {
			++buttonCount;
		}
		if (third != null) {
			++buttonCount;
		}
		int messageWidth = CanvasAvatar.scroller.viewHeight + (cellSize << 1);
		int buttonY = 2 * scale + messageWidth;

		int margin = CanvasAvatar.scroller.viewHeight;
		int availableWidth = ShopPanel.getInstance().height - margin + offsetY - (cellSize << 1);
		int buttonSpacing = ShopPanel.buttonHeight - 5 * scale;
		if (buttonCount == 2) {
			buttonSpacing += 10 * scale;
			if (scale == 1) {
				buttonSpacing -= 5;
			}
		}

		// Buttons are stacked vertically and centred in the free area beside the grid.
		int startY = buttonY + availableWidth / 2 - buttonCount * buttonSpacing / 2;
		int centerX = panelX + panelWidth - ShopPanel.buttonWidth / 2 - 10 * scale;
		int currentY = startY;
		if (first != null) {
			first.posX = centerX;
			first.posY = currentY;
			currentY += buttonSpacing;
		}
		if (second != null) {
			second.posX = centerX;
			second.posY = currentY;
			currentY += buttonSpacing;
		}
		if (third != null) {
			third.posX = centerX;
			third.posY = currentY;
		}
	}

	/**
	 * Expects a direction of ±1, because only an exact hit on tabCount wraps. With three tabs, +1
	 * from tab 2 gives 3 and wraps to 0, and −1 from tab 0 wraps to 2.
	 */
	public final void selectTab(int direction) {
		currentTab += direction;
		if (currentTab == tabCount) {
			currentTab = 0;
		}
		if (currentTab < 0) {
			currentTab = tabCount - 1;
		}
		// All commands are cleared before refreshLayout. updateSelection then sets first
		// again, and the tab's slot items fill center and right.
		third = null;
		first = null;
		second = null;
		refreshLayout();
		// Tabs without a slot item keep only the first command set by refreshLayout.
		if (slotItems == null) {
			return;
		}
		if (slotItems[currentTab] == null) {
			return;
		}
		second = slotItems[currentTab];
		if (secondSlotItems != null) {
			third = secondSlotItems[currentTab];
		} else {
			third = null;
		}
		second.posX = panelX + panelWidth - BaseScreen.sharedIndexA / 2 - scale * 15;
		second.posY = offsetY + panelHeight - ShopPanel.buttonHeight - scale * 20;
		layoutButtons();
	}

	@Override
	public final void onPointerDown(int keyCode, int repeatCount) {
		parentScreen.onPointerDown(keyCode, repeatCount);
	}

	/**
	 * state is a cell index. Tapping the already selected cell with focused true activates the
	 * first command. The second slot keeps the tab's slot item only while a first command exists.
	 */
	@Override
	public final void setState(int state, boolean focused) {
		if (itemLists[currentTab] == null) {
			return;
		}
		if (selectedIndex == state && first != null && focused) {
			first.activate();
		}
		if (first != null && slotItems[currentTab] != null) {
			second = slotItems[currentTab];
			layoutButtons();
		} else {
			second = null;
		}
		selectedIndex = state;
		updateSelection();
	}

	/**
	 * s is a tab index and must be below the tab count given to init.
	 */
	public final void setSlotItem(MenuItem item, int s) {
		slotItems[s] = item;
	}

	/**
	 * Draws the parent screen first, then the panel, then moves the origin to the scroller view.
	 * The grid is shifted vertically by viewX, or horizontally by viewY when expanded; the
	 * matching opposite translate afterwards must stay paired with it. Only items in the visible
	 * window are painted: with viewX 200, cellSize 90, six columns and two visible rows, indices
	 * 12 to 29, capped at the list size.
	 */
	@Override
	public final void render(Painter2 g) {
		parentScreen.draw(g);
		CanvasAvatar.applyCameraOffset(g);
		ShopPanel.getInstance().paint(g);
		g.setColor(0);
		g.translate(CanvasAvatar.scroller.viewWidth, CanvasAvatar.scroller.viewHeight);
		if (expanded && itemLists[currentTab] != null) {
			int offset = 0;
			if (scale == 1) {
				offset = -15;
			}
			Painter2.drawBitmapAnchored(MyInfoPanel.getInstance().icons[0], 15 * scale, -2 - titleOffset + 13 * scale + offset, 3);
			Painter2.drawBitmapAnchored(MyInfoPanel.getInstance().icons[1], 115 * scale, -2 - titleOffset + 13 * scale + offset, 3);
			Painter2.drawBitmapAnchored(MyInfoPanel.getInstance().icons[2], 195 * scale, -2 - titleOffset + 13 * scale + offset, 3);
			// Expanded header shows player stats 0, 2 and 3, formatted with thousands separators,
			// next to the three info icons.
			TextRenderer.defaultFont.drawString(g, new StringBuilder().append(CanvasAvatar.formatThousands(GameMidlet.player.stats[0])).toString(), 15 * scale + MyInfoPanel.getInstance().icons[0].getWidth() / 2 + 5 * scale, 2 * scale - titleOffset + offset + 10 * scale - TextRenderer.getLineHeight() / 2, 0);
			TextRenderer.defaultFont.drawString(g, new StringBuilder().append(CanvasAvatar.formatThousands(GameMidlet.player.stats[2])).toString(), 115 * scale + MyInfoPanel.getInstance().icons[1].getWidth() / 2 + 5 * scale, 2 * scale - titleOffset + offset + 10 * scale - TextRenderer.getLineHeight() / 2, 0);
			TextRenderer.defaultFont.drawString(g, new StringBuilder().append(CanvasAvatar.formatThousands(GameMidlet.player.stats[3])).toString(), 195 * scale + MyInfoPanel.getInstance().icons[2].getWidth() / 2 + 5 * scale, 2 * scale - titleOffset + offset + 10 * scale - TextRenderer.getLineHeight() / 2, 0);
		}
		if (itemLists[currentTab] != null) {
			if (hasTitle[currentTab]) {
				TextRenderer.titleFont.drawString(g, titles[currentTab], 0, -TextRenderer.getLineHeight() - 10, 0);
			}
			Painter2.clipRect(0, 0, cellSize * 6, CanvasAvatar.scroller.marginX);
			if (!expanded) {
				g.translate(0, -ScrollState.viewX);
			} else {
				g.translate(-ScrollState.viewY, 0);
			}
			int j = 0;
			// Every cell slot gets a background, including empty ones past the end of the list;
			// the selected slot is highlighted unless hidden.
			while (j < rowCount * columns) {
				if (j == selectedIndex && !hidden) {
					Painter2.drawBitmapAnchored(focusCells[1], 2 + j % columns * cellSize + cellSize / 2, j / columns * cellSize + cellSize / 2, 3);
				} else {
					Painter2.drawBitmapAnchored(focusCells[0], 2 + j % columns * cellSize + cellSize / 2, j / columns * cellSize + cellSize / 2, 3);
				}
				++j;
			}

			int itemCount = itemLists[currentTab].size();

			// Only the rows that can be visible are painted.
			int startScroll = ScrollState.viewX / cellSize * columns;
			if (startScroll < 0) {
				startScroll = 0;
			}
			int endScroll = ScrollState.viewX / cellSize * columns + (visibleRows + 1) * columns;
			if (endScroll > itemLists[currentTab].size()) {
				endScroll = itemLists[currentTab].size();
			}
			for (int index = startScroll; (index < endScroll &&
					index < itemCount); ++index) {
				Painter2.clipRect(ScrollState.viewY, 0, cellSize * 6, CanvasAvatar.scroller.marginX);
				((MenuItem)itemLists[currentTab].elementAt(index)).paint(g, cellSize * (index % columns), cellSize * (index / columns));
			}

			if (!expanded) {
				g.translate(0, ScrollState.viewX);
			} else {
				g.translate(ScrollState.viewY, 0);
			}
			Painter2.clipRect(0, 0, panelWidth - 9, panelHeight);
			// With two visible rows the popup text goes below the grid, and in expanded mode a
			// preview avatar is drawn first and the text shifts right. Otherwise the floating
			// popup near the cell is used.
			if (visibleRows == 2) {
				if (expanded && popupItems != null && selectedIndex < itemLists[currentTab].size() && !hidden
						&& GameState.previewAvatar != null) {
					int startX = 25 * scale - (scale == 1 ? 10 : 0);
					int startY = visibleRows * cellSize + titleOffset + ShopPanel.cellHeight;
					GameState.previewAvatar.paintExtra(g, startX, startY, false);
					g.translate(50 * scale - (scale == 1 ? 20 : 0), 0);
				}
				if (!hidden) {
					drawItems(g);
				}
			} else {
				drawPopup(g);
			}
		} else {
			Painter2.clipRect(-5, 0, panelWidth - scale * 10, panelHeight);
			((MenuItem)defaultItems.elementAt(currentTab)).paint(g, 0, 0);
		}
		if (!hidden && (CanvasAvatar.softKeys == null || TutorialScreen.paused || !TutorialScreen.needsRedraw)) {
			super.render(g);
		}
		CanvasAvatar.applyCameraOffset(g);
	}

	/**
	 * While hidden, update stops after tab input, and render skips the highlight, popup text and
	 * commands.
	 */
	@Override
	public final void setPaused(boolean paused) {
		hidden = paused;
	}

	/**
	 * Every per-tab array is sized by items.length, so tabs and defaultItems need at least that
	 * many entries; bytes goes straight to ShopPanel.setup. The panel position is taken from
	 * ShopPanel after setup.
	 */
	public final void init(String[] tabs, Vector[] items, Vector defaultItems, byte[] bytes) {
		currentTab = 0;
		itemLists = items;
		third = null;
		first = null;
		second = null;
		slotItems = new MenuItem[items.length];
		secondSlotItems = new MenuItem[items.length];
		hasTitle = new boolean[items.length];
		titles = new String[items.length];
		this.defaultItems = defaultItems;
		tabNames = tabs;
		tabCount = itemLists.length;
		ShopPanel.getInstance().setup(tabNames[currentTab], panelWidth, panelHeight, tabCount, 0, tabNames, bytes);
		panelX = ShopPanel.getInstance().posX;
		offsetY = ShopPanel.getInstance().posY;
		refreshLayout();
	}

	@Override
	public final void close() {
		onClose();
	}

	/**
	 * Puts the item in tab 1's third slot, so init must have had at least two tabs.
	 */
	public final void openChild(MenuItem item) {
		secondSlotItems[1] = item;
	}

	/**
	 * Tab changes from ShopPanel are applied even while hidden; the rest of the input reaches
	 * BaseScreen only when visible.
	 */
	@Override
	public final void update() {
		int direction = ShopPanel.getInstance().handleInput();
		if (direction != 0) {
			selectTab(direction);
			CanvasAvatar.pressStarted = false;
		}
		if (hidden) {
			return;
		}
		super.update();
	}

	/**
	 * Resets the selection to 0, then sizes rows, columns and the scroller for the current tab and
	 * reselects. Any exception ends the method silently, which can leave later steps undone.
	 */
	public final void refreshLayout() {
		int itemCount = 1;
		try {
			selectedIndex = 0;
			titleOffset = 0;
			if (expanded || hasTitle[currentTab]) {
				titleOffset = 25 * scale;
				if (scale == 1) {
					titleOffset = titleOffset - 15;
				}
			}
			if (itemLists[currentTab] != null) {
				rowCount = itemLists[currentTab].size() / 5;
				visibleRows = 2;
				if (itemLists[currentTab].size() % 5 != 0) {
					++rowCount;
				}
				if (rowCount < visibleRows || expanded) {
					rowCount = visibleRows;
				}
			}
			if (itemLists[currentTab] == null) {
				columns = 1;
			} else {
				itemCount = itemLists[currentTab].size();
				columns = 6;
				// When expanded, columns = items / 2 + 1 with a minimum of 6, so 20 items give 11
				// columns in a two-row strip that scrolls sideways. Otherwise the grid is always
				// six wide.
				columns = itemCount / 2 + 1;
				if (columns < 6) {
					columns = 6;
				}
				columns = (expanded ? columns : 6);
			}
			if (visibleRows > 2 || hasTitle[currentTab]) {
				scrollY = 0;
			}
			// The scroller origin centres six cells in the panel, below the panel header, any
			// title offset and level.
			int scrollerX = ShopPanel.getInstance().posX + (panelWidth - cellSize * 6) / 2;
			int scrollerY = ShopPanel.getInstance().posY + ShopPanel.cellHeight + (expanded || hasTitle[currentTab] ? titleOffset : 0) + level;
			int scrollerWidth = cellSize * columns;
			int scrollerHeight = cellSize * rowCount;
			int viewportWidth = cellSize * 6;
			int viewportHeight = visibleRows * cellSize;
			// Within this class visibleRows becomes 2 once a tab with a list is laid out and is
			// never set back to 5, so only before then does the viewport fill the panel height
			// minus the header and 2 × level.
			if (visibleRows == 5) {
				viewportHeight = panelHeight;
				viewportHeight = viewportHeight - ShopPanel.cellHeight;
				viewportHeight = viewportHeight - (level << 1);
			} else if (expanded) {
				viewportHeight = visibleRows * cellSize;
			}
			CanvasAvatar.scroller.init(scrollerX, scrollerY, cellSize, cellSize, scrollerWidth, scrollerHeight, viewportWidth, viewportHeight, itemCount);
			CanvasAvatar.scroller.ready = listReady;
			updateSelection();
			ShopPanel.getInstance().selectItem(tabNames[currentTab], currentTab);
			// Passing false refreshes the command slots without activating anything.
			setState(selectedIndex, false);
			layoutButtons();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * The selected cell's item becomes the first command. An index past the list falls back to the
	 * tab's default item, and a null default leaves first unchanged. With no default for the tab,
	 * first is cleared. Updating lastTime delays the popup by a frame.
	 */
	public final void updateSelection() {
		if (itemLists[currentTab] != null && selectedIndex < itemLists[currentTab].size()) {
			first = (MenuItem)itemLists[currentTab].elementAt(selectedIndex);
			layoutButtons();
		} else if (defaultItems != null && currentTab < defaultItems.size()) {
			MenuItem defaultItem = (MenuItem)defaultItems.elementAt(currentTab);
			if (defaultItem != null) {
				first = defaultItem;
				layoutButtons();
			}
		} else {
			first = null;
		}
		needsRefresh = true;
		lastTime = CanvasAvatar.frameCounter;
	}

	/**
	 * Records the current state as the parent before super.onEnter, and collapses expanded mode
	 * and listReady.
	 */
	@Override
	public final void onEnter() {
		computeLayout();
		parentScreen = CanvasAvatar.currentState;
		timer = CanvasAvatar.screenHeight + 50;
		lastTime = CanvasAvatar.frameCounter;
		needsRefresh = true;
		boolean isZero = false;
		expanded = isZero;
		listReady = isZero;
		super.onEnter();
	}

	/**
	 * Re-enters the parent and clears the preview avatar and first command. While
	 * CanvasAvatar.isLoading is set, map 25 with a non-zero tutorial stage opens a TutorialScreen
	 * (moving stage 2 on to 3), and map 57 opens one showing the phase text.
	 */
	public final void onClose() {
		CanvasAvatar.scroller.ready = false;
		parentScreen.onEnter();
		GameState.previewAvatar = null;
		expanded = false;
		first = null;
		if (CanvasAvatar.isLoading) {
			if (GameMap.levelId == 25 && TutorialScreen.stageIndex != 0) {
				CanvasAvatar.softKeys = new TutorialScreen();
				if (TutorialScreen.stageIndex == 2) {
					TutorialScreen.stageIndex = 3;
				}
				CanvasAvatar.softKeys.showStage(GameState.instance);
			} else if (GameMap.levelId == 57) {
				(CanvasAvatar.softKeys = new TutorialScreen()).showPhaseText(GameState.instance);
			}
		}
	}

	public final void initCommands() {
		first = new MenuItem(Strings.select, 1);
		layoutButtons();
	}

	/**
	 * timer += −timer >> 1 halves it toward zero: 100 → 50 → 25 → 12 → 6 → 3 → 1 → 0; the check
	 * for −1 covers a negative start.
	 */
	@Override
	public final void release() {
		ShopPanel.getInstance().scroll();
		parentScreen.release();
		if (timer != 0) {
			timer += -timer >> 1;
		}
		if (timer == -1) {
			timer = 0;
		}
		if (itemLists[currentTab] != null) {
			int count = itemLists[currentTab].size();
			for (int j = 0; j < count; ++j) {
				if (needsRefresh) {
					((MenuItem)itemLists[currentTab].elementAt(j)).onClick();
				}
			}
		}
		if (itemLists[currentTab] == null) {
			((MenuItem)defaultItems.elementAt(currentTab)).onClick();
		}
		// scrollAnim = targetY divided by a third of the content width beyond marginY. With 11
		// columns of 90 and marginY 540, f = 150, so targetY 320 gives 2.
		if (expanded) {
			float f = (columns * cellSize - CanvasAvatar.scroller.marginY) / 3;
			scrollAnim = (int)(ScrollState.targetY / f);
			if (scrollAnim > 2) {
				scrollAnim = 2;
			}
		}
	}

}
