/*
 * Shows a scrollable list of menu entries at a given position as the active overlay, through one
 * shared instance. The scroll fields scrollPos, targetScroll, maxScroll and the easing values are
 * static, so they belong to the class and open resets them. update forwards input to ShopPanel
 * first, then turns touches inside the list into selection, drags and a fling; tick decays the
 * fling, bounds overscroll and eases scrollPos toward targetScroll. Choosing an entry or tapping
 * outside the list empties the vector given to open and closes the overlay.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class SlidingList extends PopupScreen
{
  private static int scrollPos;
  private static int scrollVelocity;
  private static int scrollDelta;
  private static int maxScroll;
  private static int targetScroll;
  private static SlidingList instance;
  private int pressY;
  private int closeCountdown;
  private int touchY;
  private int listX;
  private int listY;
  private int flingVelocity;
  private long frameCounter;
  private long pressFrame;
  private long lastSampleFrame;
  private int selectedIndex;
  private boolean dragging;
  private boolean flinging = false;
  private boolean tapPending = false;
  private Vector entries;
  private int pressOffset = 0;
  public int width = scale * 150;
  private int itemHeight = scale * 30;
  /**
   * Four rows tall.
   */
  public int height = itemHeight <<2;

  public static SlidingList getInstance()
  {
    if (instance == null) return (instance = new SlidingList());
    return instance;
  }

  /**
   * Activates the entry only when the index is below the entry count, then always empties the
   * entries and closes the overlay.
   */
  private void onItemSelected() {
    if (this.selectedIndex < this.entries.size()) {
      ((MenuItem)this.entries.elementAt(this.selectedIndex)).activate();
    }
    this.pressed = true;
    this.entries.removeAllElements();
    CanvasAvatar.overlayMenu = null;
  }

  public final void open(Vector entries, int x, int y) {
    this.entries = entries;
    this.listX = x;
    this.listY = y;
    // E.g. scale 1 with 10 rows of 30 in a 120-pixel view gives 300 - 120 = 180; short lists clamp
    // to 0.
    maxScroll = this.entries.size() * this.itemHeight - this.height;
    targetScroll = 0;
    scrollPos = 0;
    if (maxScroll < 0) maxScroll = 0;
    // Hides the highlight until a still hold is recognised.
    this.pressed = true;
    CanvasAvatar.overlayMenu = this;
  }

  @Override
  public final void render(Painter2 painter) {
    CanvasAvatar.applyCameraOffset(painter);
    CanvasAvatar.screenRenderer.renderSprite(painter, this.listX, this.listY - scale*10, this.width, this.height + scale*20, -1, false);
    painter.translate(this.listX, this.listY);
    Painter2.clipRect(scale * 6, 0, this.width - scale * 12, this.height);
    painter.translate(0, -scrollPos);
    for (int i = 0; i < this.entries.size(); i++) {
      MenuItem item = (MenuItem)this.entries.elementAt(i);
      // -1 is the colour with every bit set, opaque white.
      if ((i == this.selectedIndex) && (!this.pressed)) {
        painter.setColor(-1);
        painter.fillRect(scale * 2, this.itemHeight * i, this.width - 8 - scale * 4, this.itemHeight);
      }
      TextRenderer.labelRenderer.drawString(painter, item.label, 20, this.itemHeight * i + this.itemHeight / 2 - TextRenderer.getLineHeight() / 2, 0);
    }
  }

  @Override
  public final void update() {
    this.frameCounter += 1L;

    // ShopPanel handles input every frame before the list does.
    ShopPanel.getInstance().handleInput();

    if ((CanvasAvatar.pressStarted) && (CanvasAvatar.isTouchInRect(this.listX, this.listY, this.width, this.height))) {
      this.active = true;
      this.flinging = false;

      // flinging marks a press that stopped a running fling, which keeps it from showing a
      // highlight.
      if (this.flingVelocity != 0) {
        this.flinging = true;
      }
      this.touchY = CanvasAvatar.pressY;
      CanvasAvatar.pressStarted = false;
      this.pressOffset = scrollPos;
      this.dragging = true;
      this.pressFrame = this.frameCounter;
      this.tapPending = true;
    }
    if (this.dragging)
    {

      long holdDuration = this.frameCounter - this.pressFrame;
      // Movement since the previous frame, positive when the finger moves up.
      int dragDelta = this.touchY - CanvasAvatar.touchY;
      this.touchY = CanvasAvatar.touchY;
      if (CanvasAvatar.touchDown) {
        if (this.frameCounter % 2L == 0L) {
          this.pressY = CanvasAvatar.touchY;
          this.lastSampleFrame = this.frameCounter;
        }
        this.flingVelocity = 0;

        // Not range-checked here; onItemSelected compares it with the entry count before
        // activating.
        this.selectedIndex = ((targetScroll + CanvasAvatar.touchY - this.listY) / this.itemHeight);

        if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= scale * 10) {
          this.pressed = true;
        } else if ((holdDuration > 3L) && (holdDuration < 8L)) {
          if ((this.tapPending) && (!this.flinging)) {
            this.pressed = false;
          }
        }
        targetScroll = (this.pressOffset + dragDelta);
        // Outside the range the list follows at half the finger's speed.
        if ((targetScroll < 0) || (targetScroll > maxScroll))
          targetScroll = (this.pressOffset + dragDelta / 2);
        this.pressOffset = targetScroll;
        scrollPos = targetScroll;
      }
      if (CanvasAvatar.tapReleased) {
          if (CanvasAvatar.isTouchInRect(this.listX, this.listY, this.width, this.height)) {
           this.flinging = false;
        int sampleFrames = (int)(this.frameCounter - this.lastSampleFrame);
        int sampleDelta = this.pressY - CanvasAvatar.touchY;
        // E.g. 60 pixels over 2 frames gives velocity 300, applied only while targetScroll is
        // strictly inside the range.
        if ((GameUtil.abs(sampleDelta) > 40) && (sampleFrames < 10)) {
          if ((targetScroll > 0) && (targetScroll < maxScroll)) {
            this.flingVelocity = (sampleDelta / sampleFrames * 10);
          }
        }
        this.lastSampleFrame = -1L;
        if (Math.abs(CanvasAvatar.getDragDeltaY()) < scale * 10) {
          // tapPending lets each press be treated as a tap at most once.
          if (this.tapPending) {
            // A still press of 4 frames or fewer shows the highlight and selects after 5 ticks; a
            // longer still press selects at once unless marked as a drag.
            if (holdDuration <= 4L) {
              if (this.tapPending) {
                this.pressed = false;
              }
              this.closeCountdown = 5;
            } else if (!this.pressed) {
              onItemSelected();
            }
            this.tapPending = false;
          }
        }
          }

      }
    }
    // A release outside the list while nothing is being dragged empties the entries and closes the
    // list.
    if ((CanvasAvatar.tapReleased) && (!this.dragging) && (!CanvasAvatar.isTouchInRect(this.listX, this.listY, this.width, this.height))) {
      this.dragging = false;
      this.entries.removeAllElements();
      CanvasAvatar.overlayMenu = null;
    }

    if (CanvasAvatar.tapReleased) {
      this.dragging = false;
    }

    super.update();
  }

  @Override
  public final void tick() {
    if (this.closeCountdown > 0) {
      this.closeCountdown -= 1;
      if (this.closeCountdown == 0) {
        onItemSelected();
      }
    }
    if (this.flingVelocity != 0) {
      if ((scrollPos < 0) || (scrollPos > maxScroll)) {
        // While overscrolled the fling is capped at ±500, loses a fifth per tick and stops once
        // its size falls below 110.
        if (this.flingVelocity > 500) {
          this.flingVelocity = 500;
        } else if (this.flingVelocity < -500) {
          this.flingVelocity = -500;
        }
        this.flingVelocity -= this.flingVelocity / 5;
        if (GameUtil.abs(this.flingVelocity / 10) <= 10) {
          this.flingVelocity = 0;
        }
      }
      // targetScroll follows scrollPos during a fling, so the easing below does not pull against
      // it; e.g. 300 moves 20 and decays to 285.
      targetScroll = (scrollPos += this.flingVelocity / 15);
      this.flingVelocity -= this.flingVelocity / 20;
      if (this.flingVelocity / 20 == 0) this.flingVelocity = 0;
    } else if (scrollPos < 0) {
      targetScroll = 0;
    } else if (scrollPos > maxScroll) {
      targetScroll = maxScroll;
    }
    if (scrollPos != targetScroll) {
      // The gap times 4 feeds a 4-bit fixed-point accumulator, so each tick covers about a quarter
      // of the gap; e.g. gap 40 moves 10.
      scrollDelta = (targetScroll - scrollPos << 2);
      scrollVelocity += scrollDelta;
      scrollPos += (scrollVelocity >> 4);
      scrollVelocity &= 15;
    }
    CanvasAvatar.viewport.update();
  }
}
