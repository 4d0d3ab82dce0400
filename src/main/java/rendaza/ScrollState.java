/*
 * Tracks the scroll position for a grid of cells laid out column by column. A cell index splits
 * into a column by dividing by rowCount and a row by taking the remainder. init must run first to
 * set the grid size and limits and to reset the view; updateScroll then derives a target that
 * centers the current cell. The view and target coordinates are static, so every instance shares
 * one scroll position.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ScrollState {

    public int viewWidth;
    public int viewHeight;
    public int cellHeight;
    public int cellWidth;
    public int gapY;
    public int gapX;
    public int totalHeight;
    public int maxScrollY;
    public int maxScrollX;
    public int lastViewX;
    public int lastViewY;
    public int rowCount;
    public int colCount;
    public int cellIndex;
    public int pageIndex;
    public int pageSize;
    public int pageCount;
    public int cursorY;
    public int cursorX;
    public int index;
    public int wrap;
    public boolean dirty;
    public boolean animating;
    public boolean locked;
    public long timestamp;
    public boolean snapping;
    public boolean ready;
    public int speed;
    public long lastFrame;
    public long lastUpdate;
    public long startTime;
    public static int viewY;
    public static int viewX;
    public static int targetY;
    public static int targetX;
    public int marginX;
    public int marginY;
    public int pendingX;
    public int pendingY;
    public int velocityX;
    public int velocityY;
    public int sampleTouchX;
    public int sampleTouchY;
    public int releaseDelay;

    public ScrollState() {
        dirty = false;
        startTime = 0;
        pageCount = 0;
        pageIndex = 0;
        locked = false;
        ready = false;
        animating = false;
        snapping = false;
        lastUpdate = 0;
        lastFrame = 0;
    }

    /**
     * Leaves the targets untouched while a touch is held.
     */
    public final void updateScroll() {
        if (CanvasAvatar.touchDown) {
            return;
        }

        // X
        int col = cellIndex / rowCount;
        // Centers the cell inside the visible span: col 3, cellWidth 60 and marginX 200 give 180 -
        // 100 + 30 = 110, which is then clamped to 0..maxScrollX.
        targetX = (col * cellWidth) - (marginX / 2) + (cellWidth / 2);

        if (targetX < 0) {
            targetX = 0;
        }
        if (targetX > maxScrollX) {
            targetX = maxScrollX;
        }

        // Only the first column, or an index past the last one, snaps viewX straight to the
        // target; other columns keep viewX as it was.
        if ((col > colCount - 1) || (col == 0)) {
            viewX = targetX;
        }

        // Y
        int row = cellIndex % rowCount;
        targetY = (row * cellHeight) - (marginY / 2) + (cellHeight / 2);

        if (targetY < 0) {
            targetY = 0;
        }
        if (targetY > maxScrollY) {
            targetY = maxScrollY;
        }

        // Same snap for the first row; the modulo keeps row below rowCount.
        if ((row > rowCount - 1) || (row == 0)) {
            viewY = targetY;
        }
    }

    /**
     * Arguments come height before width and vertical margin before horizontal. contentH must be
     * at least cellH, because updateScroll divides by rowCount.
     */
    public final void init(int viewW, int viewH, int cellH, int cellW, int contentH, int contentW,
            int marginV, int marginH, int scrollSpeed) {
        dirty = false;
        viewWidth = viewW;
        viewHeight = viewH;
        colCount = contentW / cellW;
        rowCount = contentH / cellH;
        speed = scrollSpeed;
        cellHeight = cellH;
        cellWidth = cellW;
        totalHeight = contentH;
        marginX = marginH;
        marginY = marginV;

        cellIndex = 0;

        targetX = 0;
        viewX = 0;
        // The scroll limit is the content size minus the margin, floored at zero; content 480 wide
        // with margin 320 allows 160.
        maxScrollX = contentW - marginX;

        if (maxScrollX < 0) {
            maxScrollX = 0;

        }
        targetY = 0;
        viewY = 0;
        maxScrollY = contentH - marginY;

        if (maxScrollY < 0) {
            maxScrollY = 0;
        }
        ready = true;
        startTime = 0;
    }
}
