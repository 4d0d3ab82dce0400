/*
 * Shows a scrollable map with a marker and a text label for each entry in characters, plus a few
 * drifting sparkle images. The map is drawn either from a byte grid of tile indices or from one
 * whole image. loadMap sets the grid and entries, computeMapOffsets derives centring and scroll
 * limits, and centerOnSelected aims the scroll target at the selected entry. update reads touches:
 * a press on a marker selects it, a drag moves the view directly, a quick release leaves a fling
 * speed, and a still tap on the selected marker calls its listener. release advances the fling,
 * eases scroll toward the target and moves sparkles, and draw paints all of it at the current
 * scroll. Scroll, target and limit values are static, so every instance shares them.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class MapScreen extends BaseScreen {
	private static FrameImage tileSheet;
    public Vector characters;
    /**
     * Row-major tile indices with columns entries per row: index i sits at column i % columns and
     * row i / columns, and a negative entry draws nothing.
     */
    private byte[] tileData;
    private byte columns;
    private byte rows;

    /**
     * Screen offset that centres a map smaller than the view; it is 0 on an axis where the map is
     * as large as the view or larger.
     */
    public int offsetX;
    public int offsetY;
    /**
     * When true, no entry is drawn as selected and every label sits at the lower height. It is set
     * by onEnter and by diagonal drags, and cleared when a press hits a marker.
     */
    private boolean highlightHidden;

    public int selectedIndex;
    private MenuItem selectListener;
    private byte tileSize;
    private static ImageAsset selectIcon;
    private static ImageAsset pointerEffect;
    /**
     * Two sparkle images, picked by a sparkle's z of 0 or 1.
     */
    private ImageAsset[] clickEffects;

    /**
     * Horizontal scroll target that release eases toward; velocityX carries the low four bits
     * between steps, and maxScrollX is the upper limit.
     */
    private static float targetX;
    private static float velocityX;
    private static float accelX;
    private static float maxScrollX;

    private static float targetY;
    private static float velocityY;
    private static float accelY;
    private static float maxScrollY;
    
    private static FrameImage effectFrames;
    public static boolean showEffect = false;
    public static boolean isActive = true;
    
    public static FrameImage minimap;
    public static FrameImage upArrow;
    private boolean dragStarted;
    private float dragStartX;
    private float dragStartY;
    public static float scrollX;
    public static float scrollY;
    public Action tickAction;
    private long frameCounter;
    /**
     * When set, replaces the tile grid in draw, and its size gives the scroll limits; loadMap
     * clears it.
     */
    public static ImageAsset mapImage;
    /**
     * Fling speeds in twentieths of a pixel per call of release; set on a quick release and
     * decayed there.
     */
    private int flingY;
    private int flingX;
    /**
     * touchStartX holds a sampled touch Y and touchStartY a touch X. The release branch reads them
     * back in the same pairing, so deltaY and deltaX come out matched.
     */
    private int touchStartX;
    private long touchStartTime;
    private int touchStartY;
    private boolean isDragging;
    public static MapScreen instance;
    /**
     * Position3D values with x and y in map pixels; z chooses the image and adds to the leftward
     * speed.
     */
    private static Vector sparkles = new Vector();

    /**
     * Lazy singleton; the constructor loads its images each time it runs, including the shared
     * static ones.
     */
    public static MapScreen getInstance() {
        if (instance == null) {
        	instance = new MapScreen();
        }
        return instance;
    }

    public MapScreen() {
        tileSize = 16;
        upArrow = new FrameImage(ImageAsset.loadImage(Strings.getBasePath() + "/main/up"), 13*scale, 11*scale);
        selectIcon = ImageAsset.loadImage(Strings.getBasePath() + "/effect/sIc");
        pointerEffect = ImageAsset.loadImage(Strings.getBasePath() + "/effect/b_p");
        minimap = new FrameImage(ImageAsset.loadImage(Strings.getBasePath() + "/temp/minimapbanner"), 85*scale, 35*scale);
        clickEffects = new ImageAsset[2];
        for (int i = 0; i < 2; i++)
        	clickEffects[i] = ImageAsset.loadImage(Strings.getBasePath() + "/effect/clMini" + i);
    }

    /**
     * Needs at least one entry, since it reads characters at selectedIndex. Example: an entry at
     * tile column 10, with tileSize 16 and a 240 wide view, aims targetX at 160 - 120 = 40, then
     * clamps it into [0, maxScrollX].
     */
    private void centerOnSelected() {
        ItemData data = (ItemData) characters.elementAt(selectedIndex);
        targetX = data.x * tileSize - CanvasAvatar.screenWidth / 2;
        targetY = data.y * tileSize - CanvasAvatar.viewHeight / 2;
        clampScroll();
    }

    /**
     * Clamps only the targets; scroll values are brought into range separately in release and
     * computeMapOffsets.
     */
    private static void clampScroll() {
        if (targetY < 0)
        	targetY = 0;
        if (targetY > maxScrollY)
        	targetY = maxScrollY;
        if (targetX < 0)
        	targetX = 0;
        if (targetX > maxScrollX)
        	targetX = maxScrollX;
    }

    /**
     * tileSize is stored as a byte, so it must be at most 127. Any remainder of the matrix length
     * over colCount is dropped from rows. chars needs at least one entry, because the first one is
     * selected and centred.
     */
    public final void loadMap(FrameImage tiles, byte[] tileMatrix, Vector chars, byte colCount, int tileSize, MenuItem onSelect) {
    	ItemRegistry.registerItem((short) 839);
    	
    	GameMidlet.instance.musicOn = false;
        this.tileSize = (byte) tileSize;
        tileData = tileMatrix;
        characters = chars;
        columns = colCount;
        selectListener = onSelect;
        if (CanvasAvatar.scaleFactor == 0) {
        	second = onSelect;
        }
        rows = (byte) (tileMatrix.length / columns);
        // Cleared before computeMapOffsets so the limits come from the grid size, not from an
        // earlier image.
        mapImage = null;
        computeMapOffsets();
        tickAction = null;
        sparkles.removeAllElements();
        // Seven sparkles spaced a tenth of the map width apart: with 20 columns of 16 pixels, x
        // runs 50, 82, 114 and so on. y is 20 plus one of ten bands, each a tenth of the map
        // height.
        for (int i = 0; i < 7; i++) {
        	sparkles.addElement(new Position3D(50 + i * columns * this.tileSize/10, 20 + GameUtil.randomBelow(10) * (rows * this.tileSize/10), GameUtil.randomBelow(2)));
        }
        selectedIndex = 0;
        // Scroll starts at the origin while centerOnSelected sets only the target, so release then
        // eases the view over to the first entry.
        scrollX = targetX = 0;
        targetY = scrollY = 0;
        centerOnSelected();
        if (showEffect)
        	effectFrames = new FrameImage(ImageAsset.loadImage(Strings.getBasePath() + "/effect/k"), 40*scale, 40*scale);
        tileSheet = tiles;
    }

    @Override
    public final void render(Painter2 g) {
        draw(g);
        if (CanvasAvatar.softKeys == null || !TutorialScreen.needsRedraw) super.render(g);
    }
    
    @Override
    public final void onPointerUp(int actionId, int arg) {
		// Action ids 0, 1, 4 and 5 match the menu built in onResume; id 3 sends its own packet and
		// returns.
		switch(actionId) {
		case 3:
            PacketWriter.getInstance().sendByteString((byte) 3, null);
            return;
		case 5:
			GameState.getInstance().clearSaved();
			LevelSelectScreen.getInstance().onEnter();
			break;
		case 4:
			AvatarNameScreen.getInstance().onEnter();
			break;
		case 1:
			GameState.getInstance().refreshState();
			break;
		case 0:
			PacketWriter.getInstance().sendByteString((byte) 6, "");
		}

	}

    @Override
    public final void draw(Painter2 g) {
        CanvasAvatar.applyCameraOffset(g);
        g.translate(offsetX, offsetY);
        // After these translations drawing is in map pixels: the centring offset applies first,
        // then the integer part of scroll is subtracted.
        g.translate(-((int) scrollX), -((int) scrollY));

        if (mapImage != null)
        	g.drawFrame(mapImage, 0, 0, 0);
        else
	        for (int i = 0; i < tileData.length; i++) {
	            FrameImage sheet = tileSheet;
	            byte tile = tileData[i];
	            int tileX = i % columns * tileSize;
	            int tileY = i / columns * tileSize;
	            // negative entries are empty cells
	            if (tile >= 0) {
	                // Sheet frames run down columns of frameCount each. With frameCount 8, tile 19
	                // takes source column 19 / 8 = 2 and source row 19 % 8 = 3.
	                Painter2.drawTransformed(sheet.image, tile / sheet.frameCount * sheet.frameWidth, tile % sheet.frameCount * sheet.frameHeight, sheet.frameWidth, sheet.frameHeight, 0, tileX, tileY, 0);
	            }
	        }

        for (int i = 0; i < characters.size(); i++) {
            ItemData data = (ItemData) characters.elementAt(i);
            // The selected marker shows the pointer image at the tile top. Above it, 12*scale
            // higher, it draws either frame i of the effect strip or the icon for the entry's
            // count.
            if (i == selectedIndex && !highlightHidden) {
            	g.drawFrame(pointerEffect, data.x * tileSize + tileSize/2, data.y * tileSize , 33);
            	if (showEffect)
	                effectFrames.drawFrameAt(i, data.x * tileSize + tileSize/2 , data.y * tileSize - 12*scale, 0, 33);
            	else
            		ItemRegistry.drawIcon(data.count, data.x * tileSize + tileSize/2 , data.y * tileSize - 12*scale, 33);
            } else {
                // Other markers bob: seed cycles from 0 to 17 in release, lifting the icon by
                // seed/3, which is 0 to 5 pixels.
                g.drawFrame(selectIcon, data.x * tileSize + tileSize/2, data.y * tileSize - data.seed/3, 33);
            }
        }
        
        for (int i = 0; i < characters.size(); i++) {
            ItemData data = (ItemData) characters.elementAt(i);
            // Labels are pinned inside the visible area, 50 from the top, 20 from the bottom and
            // left, and 47 from the right, so an entry off screen keeps its label at the nearest
            // edge.
            float pointerX = data.x * tileSize;
            float pointerY = data.y * tileSize;
            if (pointerY < scrollY + 50) {
            	pointerY = scrollY + 50;
            }
            if (pointerY > scrollY + CanvasAvatar.viewHeight - 20) {
            	pointerY = scrollY + CanvasAvatar.viewHeight - 20;
            }
            if (pointerX < scrollX + 20) {
            	pointerX = scrollX + 20;
            }
            if (pointerX > scrollX + CanvasAvatar.screenWidth - 47) {
            	pointerX = scrollX + CanvasAvatar.screenWidth - 47;
            }
            // The selected label sits 70*scale above its point and others 35*scale, both lifted by
            // seed/6 in step with the bob.
            TextRenderer.defaultFont.drawString(g, data.text, (int) pointerX + 10, (int) pointerY - (i == selectedIndex && !highlightHidden ? 70*scale : 35*scale) - data.seed/6, 2);
        }

        int count = sparkles.size();
        for (int i = 0; i < count; i++) {
            Position3D p = (Position3D) sparkles.elementAt(i);
            // Skips sparkles more than 30 pixels beyond the view sideways or 20 beyond it
            // vertically.
            if (p.x <= scrollX - 30 || p.x >= scrollX + CanvasAvatar.screenWidth + 30 || p.y <= scrollY - 20 || p.y >= scrollY + CanvasAvatar.screenHeight + 20) {
            	continue;
            }
            g.drawFrame(clickEffects[p.z], p.x, p.y, 3);
        }
    }
    

    @Override
    public final void update() {
    	frameCounter++;
    	super.update();
    	
		// Touches are handled only inside the screen rectangle; outside it only tickAction runs.
		if(CanvasAvatar.isTouchInRectIfActive(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight)) {
			int dragDeltaX = CanvasAvatar.getDragDeltaX();
			int dragDeltaY = CanvasAvatar.getDragDeltaY();
			// A fresh press is consumed here and tested against each marker's hit box. The box is
			// 48*scale wide and centred on the tile, and reaches 56*scale up from the tile centre,
			// in screen terms offset + map position - scroll. The first hit selects its entry and
			// returns, skipping the drag code and tickAction this frame.
			if (CanvasAvatar.pressStarted) {
				isDragging = true;
				CanvasAvatar.pressStarted = false;
				for (int i = 0; i < characters.size(); i++) {
	                ItemData data = (ItemData) characters.elementAt(i);
	                int maskTopX = (int) (offsetX + data.x * tileSize + tileSize/2 - scrollX - 24*scale);
	                int maskTopY = (int) (offsetY + data.y * tileSize + tileSize/2 - scrollY - 56*scale);
					if (CanvasAvatar.isTouchInRectIfActive(maskTopX, maskTopY, 48*scale, 56*scale)) {
						selectedIndex = i;
						highlightHidden = false;
		                return;
		            }
	            }
			}

			if (isDragging && CanvasAvatar.touchDown) {
				// Only a drag of 20 or more on both axes hides the highlight.
				if (GameUtil.abs(dragDeltaX) >= 20 && GameUtil.abs(dragDeltaY) >= 20)
					highlightHidden = true;
				// Every third global frame the touch point and this screen's frame count are
				// sampled, so a later release measures its fling over the last few frames only.
				if (CanvasAvatar.frameCounter % 3 == 0) {
                    touchStartX = CanvasAvatar.touchY;
                    touchStartY = CanvasAvatar.touchX;
                    touchStartTime = frameCounter;
                }
                flingY = 0;
                flingX = 0;
                // The target is the scroll at drag start plus the drag offset, clamped, and copied
                // straight into scroll so the view follows without easing.
                if (!dragStarted) {
                    dragStarted = true;
                    dragStartX = scrollX;
                    dragStartY = scrollY;
                }

				targetY = dragDeltaY  + dragStartY;
				targetX = dragDeltaX  + dragStartX;
                clampScroll();
                scrollY = targetY;
                scrollX = targetX;
			}
			if (isDragging && CanvasAvatar.tapReleased) {
				int elapsed = (int) (frameCounter - touchStartTime);
                int deltaY = touchStartX - CanvasAvatar.touchY;
                // A release within 10 frames of the last sample flings. Example: a 30 pixel move
                // over 3 frames gives 30 / 3 * 10 = 100, dividing before multiplying. No fling is
                // set on an axis whose target is at or past its upper limit.
                if (elapsed < 10) {
	                if (targetY >= 0 && targetY < maxScrollY)
	                	flingY = deltaY / elapsed*10;
	                int deltaX = touchStartY - CanvasAvatar.touchX;
	                if (targetX >= 0 && targetX < maxScrollX)
	                	flingX = deltaX / elapsed*10;
                }
                touchStartTime = -1;
                dragStarted = false;
                isDragging = false;
                
				// A release with less than 20 pixels of drag on both axes counts as a tap, and
				// fires the listener if it lies in the selected marker's hit box.
				if (GameUtil.abs(dragDeltaX) < 20 && GameUtil.abs(dragDeltaY) < 20) {
					ItemData data = (ItemData) characters.elementAt(selectedIndex);
	                int maskTopX = (int) (offsetX + data.x * tileSize + tileSize/2 - scrollX - 24*scale);
	                int maskTopY = (int) (offsetY + data.y * tileSize + tileSize/2 - scrollY - 56*scale);
					if (CanvasAvatar.isTouchInRectIfActive(maskTopX, maskTopY, 48*scale, 56*scale)) {
						selectListener.activate();
		                return;
					}
				}
			}
		}

        if (tickAction != null) {
            tickAction.performAction();
        }
    }
    
    public static String popupTitle = "";

    /**
     * Resets shared state: clears dialogs unless GameStateController.flag is set, and installs
     * tutorial soft keys when connected and loading. It also recomputes layout and centring, and
     * clears actors, the pending farm menu and the last selection.
     */
    public final void onLeave() {

    	super.onEnter();
        if (!GameStateController.flag) CanvasAvatar.clearDialogs();
        if (SocketClient.getInstance().connected && CanvasAvatar.isLoading ) {
        	CanvasAvatar.softKeys = new TutorialScreen();
        	CanvasAvatar.softKeys.showOptions();
        }
        if (CanvasAvatar.panelState == 0) CanvasAvatar.panelState = 1;
        onResize();
        GameMap.levelId = -1;
        
        CanvasAvatar.actors.removeAllElements();
        FarmScreen.pendingMenu = null;
        CanvasAvatar.setPopupTime(popupTitle);
        GameState.lastSelected = -1;
    }
    
    public final void computeMapOffsets() {
        // Centres a map smaller than the screen. ShopPanel.buttonHeight, when non-zero, replaces the bottom bar
        // height.
        offsetX = (CanvasAvatar.screenWidth - columns * tileSize) / 2;
        offsetY = (CanvasAvatar.getScreenHeight() - (ShopPanel.buttonHeight!=0?ShopPanel.buttonHeight:CanvasAvatar.rowHeight) - rows * tileSize) / 2;
        if (offsetX < 0)
        	offsetX = 0;
        if (offsetY < 0)
        	offsetY = 0;
        // Scroll limits are map size minus view size: 20 columns of 16 pixels on a 240 wide view
        // allow 80. A negative result means the map fits, so the limit and scroll go to 0.
        maxScrollX = columns * tileSize - CanvasAvatar.screenWidth;
        maxScrollY = rows * tileSize - CanvasAvatar.getScreenHeight();
        if (mapImage != null) {
            maxScrollX = mapImage.width - CanvasAvatar.screenWidth;
            maxScrollY = mapImage.height - CanvasAvatar.getScreenHeight();
        }
        if (maxScrollX < 0) {
        	maxScrollX = scrollX = 0;
        }
        if (maxScrollY < 0) {
        	maxScrollY = scrollY = 0;
        }
    }
    
    @Override
    public final void onResize() {
        computeMapOffsets();
        centerOnSelected();
    }

    @Override
    public final void onEnter() {
    	super.onEnter();
    	// The highlight stays hidden until a press lands on a marker.
    	highlightHidden = true;
    }

	@Override
	public final void close() {
		// Without the effect, and with LevelSelectScreen not current, GameState is closed and the
		// effect strip dropped; otherwise GameState is only suspended.
		if (!showEffect && CanvasAvatar.currentState != LevelSelectScreen.instance) {
			GameState.getInstance().close();
			effectFrames = null;
		}
		else GameState.getInstance().suspend();
	}

	@Override
	public final void release() {
		// Advances the bob phase of every entry but the selected one, wrapping from 17 to 0.
		for (int i = 0; i < characters.size(); i++) {
            ItemData data = (ItemData) characters.elementAt(i);
            if (i != selectedIndex) {
	            data.seed++;
	            if (data.seed >= 18) {
	            	data.seed = 0;
	            }
            }
        }
		// Each frame moves fling/20 and keeps 19/20 of it: 100 moves 5 and drops to 95. Past an
		// edge it also loses a quarter. It stops once fling/20 reaches 0.
		if (flingY != 0) {
			// Past an edge the fling loses an extra quarter and takes an extra step, and it stops
			// once fling/10 is at most 1.
			if (scrollY < 0 || scrollY > maxScrollY) {
				flingY -= flingY/4;
				scrollY += flingY /20;
				if (flingY/10 <= 1)
					flingY = 0;
			}
			scrollY += flingY /20;
			flingY -= flingY/20;
			targetY = scrollY;
			if (flingY/20 == 0)
				flingY = 0;
		}
		// Once scroll leaves its range, the fling stops and the target is set to that edge.
		if (scrollY < 0) {
			targetY = 0;
			flingY = 0;
		}
		else if (scrollY > maxScrollY) {
			targetY = maxScrollY;
			flingY = 0;
		}
		
		if (flingX != 0) {
			if (scrollX < 0 || scrollX > maxScrollX) {
				flingX -= flingX/4;
				scrollX += flingX /20;
				if (flingX/10 <= 1)
					flingX = 0;
			}
			scrollX += flingX /20;
			flingX -= flingX/20;
			targetX = scrollX;
			if (flingX/20 == 0)
				flingX = 0;
		}
		if (scrollX < 0) {
			targetX = 0;
			flingX = 0;
		}
		else if (scrollX > maxScrollX) {
			targetX = maxScrollX;
			flingX = 0;
		}
		
        // Fixed-point easing adds the gap times 4 to velocity, moves scroll by velocity >> 4 and
        // carries the low four bits. A gap of 40 gives 160 and a move of 10, a quarter of the gap.
        // A gap of 2 gives 8 and no move, then 16 on the next call and a move of 1.
        if (scrollY != targetY) {
            accelY = (int) (targetY - scrollY) << 2;
            velocityY += accelY;
            scrollY += ( (int) velocityY >> 4);
            velocityY = ((int) velocityY & 0xf);
        }
        
        if (scrollX != targetX) {
            accelX = (int) (targetX - scrollX) << 2;
            velocityX += accelX;
            scrollX += ( (int) velocityX >> 4);
            velocityX = ((int) velocityX & 0xf);
        }
        // The final clamp puts scroll and target inside [0, limit], so an edge is reached at once
        // rather than eased back.
        if (targetY < 0 || scrollY < 0) {
        	scrollY = targetY = 0;
        }
        if (targetY > maxScrollY || scrollY > maxScrollY) {
        	scrollY = targetY = maxScrollY;
        }
        if (targetX < 0 || scrollX < 0) {
        	scrollX = targetX = 0;
        }
        if (targetX > maxScrollX || scrollX > maxScrollX) {
        	scrollX = targetX = maxScrollX;
        }
        
        // update sparkle positions
        for (int i = 0; i < sparkles.size(); i++) {
            Position3D p = (Position3D) sparkles.elementAt(i);
            // Sparkles drift left by z each call, plus 1 on every fifth global frame. One that
            // passes the left margin respawns beyond the map's right edge in a random band.
            p.x -= (CanvasAvatar.frameCounter % 5 == 1 ? 1 : 0) + p.z;
            if (p.x < -offsetX - 50) {
                p.x = offsetX +GameUtil.randomBelow(4) * 50 + columns * tileSize;
                p.y = 10 + GameUtil.randomBelow(10) * (rows * tileSize/10);
                p.z = GameUtil.randomBelow(2);
            }
        }
        
    }

	@Override
	public final void onResume() {
		// Builds the menu only when soft keys are absent or need no redraw, and hands it to
		// ListScroller unless ItemGridScreen is current.
		if (CanvasAvatar.softKeys == null || !TutorialScreen.needsRedraw) {
			Vector items = new Vector();
			items.addElement(new MenuItem(Strings.cityMenu, 0, this));
			items.addElement(new MenuItem(Strings.update, 1, this));
			items.addElement(new MenuItem(Strings.options, 4, this));
			items.addElement(new MenuItem("Chọn thành phố", 5, this));
			if (CanvasAvatar.currentState != ItemGridScreen.getInstance())
				ListScroller.getInstance().setItems(items);
		}
	}
}
