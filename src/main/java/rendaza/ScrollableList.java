/*
 * Shows a framed, scrollable list of entries just above the bottom panel's buttons as the active
 * overlay, along with buttons drawn by the shared screen renderer. setEntries lays out the frame
 * from frameBitmap and the shared row height, resets scrolling and installs the list in
 * CanvasAvatar.overlayMenu. update turns presses inside the frame into drags or taps, and tick
 * runs the fling, the overscroll limits and the easing of scrollPosition toward scrollOffset. A
 * chosen entry runs its own action when it has one; otherwise the current state handles it as a
 * command.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ScrollableList extends PopupScreen {
  /**
   * Must be assigned before setEntries, which takes the frame size from it.
   */
  public static Bitmap frameBitmap;
  private static MenuItem selectedItem;
  /**
   * Built once, scaled to the frame width minus 3 and the row height seen by the first setEntries
   * call, then shared by every instance.
   */
  private static Bitmap highlightBitmap;
  private Vector entries;
  private int menuX;
  private int menuY;
  private int frameWidth;
  private int bitmapHeight;
  /**
   * Y of the first row before scrolling; selectItem and render measure rows from here.
   */
  private int topY;
  private int scrollBase;
  private int itemHeight;
  private int screenHeight;
  private int entryCount = 0;
  /**
   * Drawn position; tick eases it toward scrollOffset, which the finger and the fling set.
   */
  private int scrollPosition;
  private int scrollAtPress = 0;
  private int flingVelocity;
  private int frameHeight;
  private int touchStartY;
  private int scrollDelta;
  private int velocityAccum;
  private int scrollOffset;
  private int maxScroll;
  private int closeCountdown;
  private long frameCounter;
  private long pressFrame;
  private long lastSampleFrame;
  private boolean dragging = false;
  private boolean touched = false;
  private int selectedIndex;

  public ScrollableList() {
    this.first = new MenuItem(Strings.back, 1);
  }

  /**
   * Picks the row under the finger, closes the overlay and runs the entry; a touch below or above
   * the rows only sets pressed and leaves the list open.
   */
  private void selectItem() {
    // E.g. scrollOffset 60, finger 20 pixels below topY and itemHeight 40 give (60 + 20) / 40 =
    // row 2.
    int idx = (this.scrollOffset + CanvasAvatar.touchY - this.topY) / this.itemHeight;
    if (idx >= 0 && idx < this.entryCount) {
      this.selectedIndex = idx;
      CanvasAvatar.overlayMenu=null;
      MenuItem entry = (MenuItem)this.entries.elementAt(this.selectedIndex);
      if (entry.action != null)
        entry.action.performAction();
      else
        CanvasAvatar.currentState.runCommand(entry);
    }
    this.pressed = true;
  }

  @Override
  public final void onAction()
  {
    // Clearing the overlay dismisses the list.
    CanvasAvatar.overlayMenu = null;
  }

  public final void setEntries(Vector entries) {
    // An empty vector keeps the previous state and does not open the list.
    if (entries.size() == 0) return;
    this.pressed = true;
    this.itemHeight = BaseScreen.sharedIndexB;
    this.screenHeight = CanvasAvatar.screenHeight;
    this.scrollBase = 0;
    this.entries = entries;
    this.entryCount = entries.size();
    this.bitmapHeight = frameBitmap.getHeight();
    this.frameWidth = frameBitmap.getWidth();
    // The frame sits directly above the panel's button row: panel height minus button height minus
    // frame height.
    this.topY = CanvasAvatar.panelHeight - ShopPanel.buttonHeight - this.bitmapHeight;
    this.menuX = 4;
    this.menuY = CanvasAvatar.panelHeight - ShopPanel.buttonHeight - 3 - this.bitmapHeight +scale*5;
    this.selectedIndex = 0;
    // Five rows fit without scrolling; e.g. 8 entries of 30 pixels give maxScroll 90.
    this.maxScroll = (this.entryCount - 5) * this.itemHeight;
    if (this.maxScroll < 0) this.maxScroll = 0;
    this.scrollPosition = (this.scrollOffset = 0);
    selectedItem = null;
    this.frameHeight = this.bitmapHeight;
    if (highlightBitmap == null) {
      highlightBitmap = Bitmap.createScaledBitmap(GameUtil.loadAssetBitmap("hd/on/selectedMenu.png"), this.frameWidth - 3, this.itemHeight, false);
    }
    CanvasAvatar.overlayMenu = this;
  }

  @Override
  public final void render(Painter2 painter)
  {
	if (this.entryCount != 0) {
		// Undoes any translation left by earlier drawing before applying the camera offset, so the
		// frame is placed in screen coordinates.
		painter.translate(-painter.getOffsetX(), -painter.getOffsetY());
		CanvasAvatar.applyCameraOffset(painter);
		Painter2.drawBitmapAnchored(frameBitmap, this.menuX, this.menuY-scale*5, 0);
		Painter2.clipRect(this.menuX, this.menuY, this.frameWidth, this.bitmapHeight - scale*10 );
		painter.translate(this.menuX + 3, this.topY + 1);
		painter.translate(0, -this.scrollPosition);
		int offset = (this.itemHeight - TextRenderer.getLineHeight()) / 2;
		for (int i = 0; i < this.entryCount; i++) {
			painter.setColor(0);
			// The highlight shows only while pressed is false, that is during a still hold or
			// right after a quick tap.
			if ((!this.pressed) && (i == this.selectedIndex)) {
				Painter2.drawBitmapAnchored(highlightBitmap, 0, this.itemHeight * i, 0);
			}
			TextRenderer.listRenderer.drawString(painter, ((MenuItem)this.entries.elementAt(i)).label, 5, offset + this.itemHeight * i, 0);
		}
	}
	CanvasAvatar.applyCameraOffset(painter);
	// The renderer's buttons are drawn only while no dialog is open.
	if (CanvasAvatar.activeDialog == null) {
		CanvasAvatar.screenRenderer.pause();
		CanvasAvatar.screenRenderer.drawSelected(painter, this.first, this.second, this.third);
    }  
  }

  @Override
  public final void update() {
    this.frameCounter += 1L;
      if (CanvasAvatar.pressStarted) {
          touched = true;
      // Hit area is the frame grown by 2 pixels on each side, 7 above and 8 below.
      if (CanvasAvatar.isTouchInRect(this.menuX - 2, this.topY - 7, this.frameWidth + 4, this.bitmapHeight + 15)) {
        this.active = true;
        CanvasAvatar.pressStarted = false;
        this.scrollAtPress = this.scrollPosition;
        this.pressFrame = this.frameCounter;
        this.dragging = true;
      }
    }
    if (this.dragging)
    {
      // Total drag since the press, so the offset is rebuilt from scrollAtPress each frame rather
      // than accumulated.
      int dy = CanvasAvatar.getDragDeltaY();
      long heldFrames = this.frameCounter - this.pressFrame;
      if (CanvasAvatar.touchDown) {
        int idx;
        // Samples the finger every third frame of CanvasAvatar's counter for the fling estimate.
        if (CanvasAvatar.frameCounter % 3 == 0) {
          this.touchStartY = CanvasAvatar.touchY;
          this.lastSampleFrame = this.frameCounter;
        }
        this.flingVelocity = 0;
        if (Math.abs(dy) < GameScreen.scale * 20) {
          idx = (this.scrollOffset + CanvasAvatar.touchY - (this.topY + 1)) / this.itemHeight;
          if ((idx >= 0) && (idx < this.entryCount)) {
            this.selectedIndex = idx;
          }
        }
        if (GameUtil.abs(dy) >= GameScreen.scale * 20) {
          this.pressed = true;
        } else if ((heldFrames > 3L) && (heldFrames < 8L)) {
          this.pressed = false;
        }
        // Outside the range the list follows at a third of the finger's speed; e.g. scrollAtPress
        // 0 and dy -60 give -20.
        this.scrollOffset = (this.scrollAtPress + dy);
        if ((this.scrollOffset < 0) || (this.scrollOffset > this.maxScroll))
          this.scrollOffset = (this.scrollAtPress + dy / 3);
        this.scrollPosition = this.scrollOffset;
      }
      if (CanvasAvatar.tapReleased) {
          if(CanvasAvatar.isTouchInRect(this.menuX - 2, this.topY - 7, this.frameWidth + 4, this.bitmapHeight + 15))
          {
                int sampleFrames = (int)(this.frameCounter - this.lastSampleFrame);
          int sampleDelta = this.touchStartY - CanvasAvatar.touchY;
          // E.g. 90 pixels in 3 frames gives velocity 90 / 3 * 10 = 300, applied only while the
          // offset is strictly inside the range.
          if ((GameUtil.abs(sampleDelta) > 40) && (sampleFrames < 10)) {
            if ((this.scrollOffset > 0) && (this.scrollOffset < this.maxScroll)) {
              this.flingVelocity = (sampleDelta / sampleFrames * 10);
            }
          }
          this.lastSampleFrame = -1L;
          // A still press of 4 frames or fewer highlights the row and selects it after 5 countdown
          // steps; a longer still press selects at once unless it was marked as a drag.
          if (Math.abs(dy) < GameScreen.scale * 20) {
            if (heldFrames <= 4L) {
              this.pressed = false;
              this.closeCountdown = 5;
            } else if (!this.pressed) {
              selectItem();
            }
          }
          this.touched = false;
          this.dragging = false;
          CanvasAvatar.tapReleased = false;
          }
      }
    }
    // A release left unhandled by the drag code means the press began outside the frame, so the
    // list closes.
    if ((this.touched) && (CanvasAvatar.tapReleased)) {
      this.touched = false;
      if (!this.dragging) {
        CanvasAvatar.overlayMenu = null;
      }
      this.dragging = false;
      CanvasAvatar.tapReleased = false;
    }
    CanvasAvatar.screenRenderer.combine(this.first, this.third, this.second);
    // closeCountdown is decremented here and in tick; whichever call brings it to zero runs
    // selectItem.
    if (this.closeCountdown > 0) {
      this.closeCountdown -= 1;
      if (this.closeCountdown == 0)
        selectItem();
    }
  }

  @Override
  public final void tick()
  {
    if (this.closeCountdown > 0) {
      this.closeCountdown -= 1;
      if (this.closeCountdown == 0)
        selectItem();
    }
    if (this.screenHeight != 0) {
      // Halves toward zero using an arithmetic shift: 5 becomes 2, then 1, then 0.
      this.screenHeight += -this.screenHeight >> 1;
    }
    // -1 would never change under the halving step, so it is set to zero directly.
    if (this.screenHeight == -1) {
      this.screenHeight = 0;
    }
    if (this.flingVelocity != 0) {
      // While overscrolled the fling loses a quarter per tick; overscroll is capped at half the
      // frame height, where scrollOffset is set back to the edge.
      if ((this.scrollPosition < 0) || (this.scrollPosition > this.maxScroll)) {
        this.flingVelocity -= this.flingVelocity / 4;
        this.scrollPosition += this.flingVelocity / 20;
        if (GameUtil.abs(this.flingVelocity / 10) <= 1) {
          this.flingVelocity = 0;
        }
      }
      if (this.scrollPosition < 0) {
        if (this.scrollPosition < -this.frameHeight / 2) {
          this.scrollPosition = (-this.frameHeight / 2);
          this.scrollOffset = (this.flingVelocity = 0);
        }
      } else if (this.scrollPosition > this.maxScroll) {
        if (this.scrollPosition > this.maxScroll + this.frameHeight / 2) {
          this.scrollPosition = (this.maxScroll + this.frameHeight / 2);
          this.scrollOffset = this.maxScroll;
          this.flingVelocity = 0;
        }
      } else
        this.scrollPosition += this.flingVelocity / 10;
      this.scrollOffset = this.scrollPosition;
      this.flingVelocity -= this.flingVelocity / 10;
      if (this.flingVelocity / 10 == 0)
        this.flingVelocity = 0;
    }
    else if (this.scrollPosition < 0)
    {
      this.scrollOffset = 0;
    } else if (this.scrollPosition > this.maxScroll) {
      this.scrollOffset = this.maxScroll;
    }
    if (this.scrollPosition != this.scrollOffset) {
      // The gap times 4 feeds a 4-bit fixed-point accumulator; e.g. gap 40 adds 160, moves
      // scrollPosition by 10 and leaves 0.
      this.scrollDelta = (this.scrollOffset - this.scrollPosition << 2);
      this.velocityAccum += this.scrollDelta;
      this.scrollPosition += (this.velocityAccum >> 4);
      this.velocityAccum &= 15;
    }
    // Moves topY a quarter of the way toward menuY, at least one pixel.
    if (this.topY > this.menuY)
    {
      int gap = this.topY - this.menuY >> 2;
      if (gap <= 0) gap = 1;
      this.topY -= gap;
    }
    // topY ends each tick equal to menuY.
    this.topY = this.menuY;
  }
}
