/*
 * Shows a column of icon buttons on a background bitmap as the active overlay, and runs the item
 * under the finger when a press on the menu is released. open loads the bitmaps, splits the row
 * area into equal rows and installs the menu in CanvasAvatar.overlayMenu, which render and update
 * then rely on each frame. update consumes the shared press and release flags so they are handled
 * once, and a release after a press outside the menu clears the overlay.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class IconMenu extends PopupScreen {
	
	public static IconMenu create() {
		return new IconMenu();
	}
	
	private Vector items;
	private Bitmap background;
	/**
	 * Per item, index 0 is the normal icon and index 1 the highlighted one; render picks between
	 * them with selectedIndex.
	 */
	private Bitmap[][] icons;
	
	private boolean dragging;
	/**
	 * tickCount at the start of the current press; a row is highlighted only after more than 3
	 * ticks of holding.
	 */
	private int pressTime;
	private boolean touched;
	
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int itemHeight;
	
	private int tickCount = 0;
	private int closeCountdown = 0;
	/**
	 * -1 means no row is selected or highlighted.
	 */
	private int selectedIndex = -1;
	
	/**
	 * Closes the overlay and drops the bitmaps before the item's action runs, so the next open
	 * reloads them and recomputes the layout. Requires selectedIndex to be a valid row.
	 */
	private void activateSelected(){
		CanvasAvatar.overlayMenu=null;
		icons=null;
		background=null;
		ItemDef.log("click: "+selectedIndex);
		( (MenuItem) items.elementAt(selectedIndex)).activate();
			selectedIndex = -1;
	}
	public final void open(Vector items) {
		if (background == null) {
			background = GameUtil.loadAssetBitmap(Strings.getBasePath()+"/iconMenu/backMenu.png");
			// Centres the background on x = scale*32; e.g. scale 2 and a 40-pixel-wide bitmap give
			// 64 - 20 = 44.
			menuX = scale * 32 - background.getWidth() / 2;
			menuY = scale * 28;
			menuWidth = background.getWidth();
			menuHeight = background.getHeight() - scale*(10 + 1);
		}
		
		// Integer division, so 100 pixels over 3 items gives 33-pixel rows. The vector must not be
		// empty, since zero items would divide by zero.
		itemHeight = menuHeight / items.size();
		this.icons = new Bitmap[items.size()][];
		
		for (int i = 0; i < items.size(); ++i) {
			MenuItem item = (MenuItem) items.elementAt(i);
			icons[i] = new Bitmap[2];
			// Load icon bitmaps
			icons[i][0] = GameUtil.loadAssetBitmap(Strings.getBasePath()+"/iconMenu/"+item.group+"0.png");
			icons[i][1] = GameUtil.loadAssetBitmap(Strings.getBasePath()+"/iconMenu/"+item.group+"1.png");
		}
		
		this.items = items;
		this.selectedIndex = -1;
		this.tickCount = 0;
		CanvasAvatar.overlayMenu = this;
	}
	
	@Override
	public final void render(Painter2 painter) {
		CanvasAvatar.applyCameraOffset(painter);
		// render background;
		Painter2.drawBitmapAnchored(background, menuX, scale*19+CanvasAvatar.infoState, 0);
		painter.translate(menuX, menuY+CanvasAvatar.infoState);
		
		// render icons
		for (int i = 0; i < items.size(); ++i) {
			MenuItem item = (MenuItem) items.elementAt(i);
			Painter2.drawBitmapAnchored(icons[i][selectedIndex == i ? 1 : 0], menuWidth / 2, itemHeight / 2 + itemHeight * i, 3);
		}
	}
	
	@Override
	public final void update() {
		++tickCount;
		
		// Consuming the press keeps it from reaching other handlers; a press outside the menu
		// still sets touched, so its release closes the overlay below.
		if (CanvasAvatar.pressStarted) {
			touched = true;
			CanvasAvatar.pressStarted = false;
			
			if (CanvasAvatar.isTouchInRect(menuX, menuY+CanvasAvatar.infoState, menuWidth, menuHeight)) {
				dragging = true;
			}
			
			pressTime = tickCount;
		}
		
		if (dragging) {
			if (CanvasAvatar.touchDown) {
				// The highlight follows the finger only while it stays within scale*10 of where it
				// went down; moving further clears it once the finger is off the selected row.
				if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) < scale*10 && GameUtil.abs(CanvasAvatar.getDragDeltaY()) < scale*10) {
					if (tickCount - pressTime > 3) {
						// Row under the finger, e.g. touchY 150, list top 100 and itemHeight 25
						// give row 2.
						int itemIndex = (CanvasAvatar.touchY - (menuY+CanvasAvatar.infoState)) / itemHeight;
						
						if (itemIndex >= 0 && itemIndex < items.size()) {
							selectedIndex = itemIndex;
						}
					}
				} else {
					if (selectedIndex != -1 && (CanvasAvatar.touchY - (menuY+CanvasAvatar.infoState)) / itemHeight != selectedIndex) {
						selectedIndex = -1;
					}
				}
			}
			
			// Clearing tapReleased after handling the release keeps the outside-tap check below
			// from also closing the menu.
			if (CanvasAvatar.tapReleased) {
				dragging = false;
				
				if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) < scale*10 && GameUtil.abs(CanvasAvatar.getDragDeltaY()) < scale*10) {
					int itemIndex = (CanvasAvatar.touchY - (menuY+CanvasAvatar.infoState)) / itemHeight;
					
					if (itemIndex >= 0 && itemIndex < items.size()) {
						selectedIndex = itemIndex;
					}
				}
				
				if (selectedIndex != -1) {
					activateSelected();
				}
				CanvasAvatar.tapReleased = false;
			}
		}
		
		if (touched && CanvasAvatar.tapReleased) {
			touched = false;
			CanvasAvatar.tapReleased = false;
			// Tap outside closes popup;
			CanvasAvatar.overlayMenu = null;
		}
	}
	
	@Override
	public final void tick() {
		// Counts closeCountdown down once per tick and activates the selection when it reaches
		// zero.
		if (closeCountdown > 0) {
			--closeCountdown;
			
			if (closeCountdown == 0) {
				activateSelected();
			}
		}
	}
}
