/*
 * Area picker drawn over a parent screen: a scrolling grid of five columns shows one icon frame
 * and one index number per entry of items, with a focus marker on the current state. Choosing the
 * cell that is already focused either reports the area as full, when its entry is 0, or sends its
 * index with the level id and returns to the parent. A press on a small button region starts a
 * five-frame countdown in release that also returns to the parent.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ParkScreen extends BaseScreen {
  public static ParkScreen instance = null;
  private byte timer;
  private BaseScreen parentScreen;
  /**
   * One entry per area; the value picks the parkIcon frame, and 0 marks the area as full.
   */
  public int[] items;
  public int originX;
  public int originY;
  public int offsetZ;
  public int columns = 5;
  public int rows = 4;
  public int cellSize;
  public int totalHeight;
  private FrameImage parkIcon;
  private Bitmap focusIcon;

  public ParkScreen() {
    // e.g. scaleFactor 2 gives 100-unit cells and a 400-unit visible grid of four rows.
    cellSize = 50 * CanvasAvatar.scaleFactor;
    totalHeight = cellSize * rows;
    parkIcon = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/temp/parkIcon.png"), scale * 34, scale * 16);
    focusIcon = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/temp/statfocus.png");
  }

  public static synchronized ParkScreen getInstance() {
    if (instance == null) {
      instance = new ParkScreen();
    }
    return instance;
  }

  @Override
  public final void setState(int index, boolean selected) {
    // Only a confirming select on the cell that is already focused acts; any other call just moves
    // focus through super.setState.
    if (selected && state == index) {
      if (items[state] == 0) {
        CanvasAvatar.showMessage(Strings.areaFull);
      } else {
        CanvasAvatar.scroller.ready = false;
        parentScreen.onEnter();
        MessageSender.getInstance().sendPosition(GameMap.levelId, this.state);
      }
    }
    super.setState(index, selected);
  }

  public final void open(BaseScreen screen) {
    super.onEnter();
    this.parentScreen = screen;
    this.state = 0;
    // pressed starts true, and the focus marker is drawn only while it is false.
    pressed = true;
  }

  @Override
  public final void render(Painter2 painter) {
    painter.translate(0, 0);
    Painter2.clipRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight);
    this.parentScreen.render(painter);
    Painter renderer = CanvasAvatar.screenRenderer;
    int x = this.originX;
    int top = this.originY;
    int totalHeight = this.totalHeight;
    int offsetZ = this.offsetZ;
    int itemCount = ShopPanel.getInstance().rowHeight;
    int frameStyle = BaseScreen.sharedIndexA;
    byte panelType = ShopPanel.cellHeight;
    int[] itemIds = ShopPanel.getInstance().tapCounts;
    int[] itemCounts = ShopPanel.getInstance().holdCounts;
    // timer / 3 is passed for the panel, so countdown values 5 to 3 give 1 and values 2 to 0 give
    // 0.
    renderer.renderBatch(painter, x, top - scale * 40, totalHeight + scale * 40, offsetZ, 0, frameStyle, panelType, 1, Strings.areaPrefix, this.timer / 3, -1, false, null, null);
    // Grid is centred horizontally on centerX and clipped to its own width, then shifted up by
    // viewX to scroll.
    painter.translate(CanvasAvatar.centerX - (cellSize * columns + 10) / 2 + 4, CanvasAvatar.scroller.viewHeight);
    Painter2.clipRect(0, 3, cellSize * columns + 2, CanvasAvatar.scroller.marginX);
    painter.translate(1, -ScrollState.viewX);
    if(!pressed)
    {
      Painter2.drawBitmapAnchored(focusIcon, state % columns * cellSize + cellSize / 2, state / columns * cellSize + cellSize / 2, 3);
    }
    // only the visible rows plus a margin are drawn
    int startIndex = ScrollState.viewX / cellSize * columns - columns;
    if(startIndex < 0)
    {
      startIndex = 0;
    }
    int endIndex = rows * columns + startIndex + (columns << 1);
    if (endIndex > items.length)
    {
      endIndex = items.length;
    }
    for (int i = startIndex; i < endIndex; i++)
    {
      // Cell i is centred in column i % columns and row i / columns.
      parkIcon.drawFrameAt(items[i], i % columns * cellSize + cellSize / 2, i / columns * cellSize + cellSize / 2, 0, 3);
    }
    // Second pass reuses startIndex to draw each index number over its icon.
    for(; startIndex < endIndex; startIndex++)
    {
      TextRenderer textRenderer = TextRenderer.small;
      String text = new StringBuilder(String.valueOf(startIndex)).toString();
      int nx = startIndex % columns * cellSize;
      textRenderer.drawString(painter, text, cellSize / 2 + nx, startIndex / columns * cellSize + cellSize / 2 - TextRenderer.getLineHeight() / 2, 2);
    }
    super.render(painter);
  }

  @Override
  public final void update() {
    if (CanvasAvatar.pressStarted) {
      if (CanvasAvatar.isTouchInRectIfActive(originX + offsetZ + 5 - GameScreen.scale * 5 - GameScreen.scale * 20, originY + rowHeight + 2 - GameScreen.scale * 20, scale * 40, scale * 40)) {
        // Starts a five-frame countdown that release handles; the press is cleared so no other
        // handler takes it.
        timer = 5;
        CanvasAvatar.pressStarted = false;
      }
    }
    super.update();
  }

  @Override
  public final void release() {
    if (this.timer > 0) {
      this.timer -= 1;
      // On the frame the countdown reaches 0 the parent screen is entered, and its release is
      // skipped for that frame.
      if (this.timer == 0) {
        CanvasAvatar.scroller.ready = false;
        parentScreen.onEnter();
        return;
      }
    }
    parentScreen.release();
  }
}
