/*
 * Derives a cell's column, row and side from its index on a four-column grid, and moves its x and
 * y toward a target with fixed-point easing. setTarget must run before step, because it records
 * the starting distance that step compares against. Drawing, highlighting and confirming are all
 * handed to CanvasAvatar.screenRenderer with this cursor.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

// Selectable cell whose position eases toward a target each step.
// The order table lists the 13 row indices, rotated by two when the shifted constructor is used.
public final class Cursor {
	public byte cellIndex;
	public byte state;
	public int x;
	public int y;
	public boolean reachedX;
	public boolean reachedY;
	public boolean visible;
	public int targetX;
	public int targetY;
	private int deltaX;
	private int deltaY;
	private int velocityX;
	private int velocityY;
	private int threshold;
	public int[] order;
	private int col;
	private int row;
	// 1 when col >= 2, otherwise 0.
	private int side;

	public Cursor(final byte cellIndex) {
		this.cellIndex = cellIndex;
		this.state = 0;
		// Index 6 gives column 2, row 1, side 1.
		this.col = this.cellIndex % 4;
		this.row = this.cellIndex / 4;
		this.side = (this.col >= 2 ? 1 : 0);
		this.order = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	}

	public Cursor(final byte cellIndex, final boolean shifted) {
		this(cellIndex);
		if (shifted) {
			this.order = new int[] { 11, 12, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		}
	}
	/**
	 * Copies the order values element by element into the target's own array, along with the
	 * state, flags and grid position; x, y, targets and velocities are not copied.
	 */
	public static void copyFrom(final Cursor target, final Cursor source) {
		target.state = source.state;
		target.cellIndex = source.cellIndex;
		target.reachedX = source.reachedX;
		target.reachedY = source.reachedY;
		target.visible = source.visible;
		for (int i = 0; i < source.order.length; ++i) {
			target.order[i] = source.order[i];
		}
		target.col = source.col;
		target.row = source.row;
		target.side = source.side;
	}

	/**
	 * Returns -1 when already at the target, 0 when it snaps, 2 once within half the starting
	 * distance, and 1 otherwise.
	 */
	public final int step() {
		if (this.x == this.targetX && this.y == this.targetY) return -1;
		// Integer halving means gaps of up to 3 px on both axes snap; for example 3 / 2 = 1, but 4
		// / 2 = 2.
		if (Math.abs((this.targetX - this.x) / 2) <= 1 && Math.abs((this.targetY - this.y) / 2) <= 1) {
			this.x = this.targetX;
			this.y = this.targetY;
			return 0;
		}
		int result = 1;  // default return value for "in progress"
		if (this.y != this.targetY) {
			// Velocity gains four times the gap and the position moves by velocity / 16, keeping
			// the low 4 bits as a remainder. A gap of 40 adds 160, moves 10 px and leaves 0.
			this.deltaY = this.targetY - this.y << 2;
			this.velocityY += this.deltaY;
			this.y += this.velocityY >> 4;
			this.velocityY &= 0xF;
		}
		if (this.x != this.targetX) {
			this.deltaX = this.targetX - this.x << 2;
			this.velocityX += this.deltaX;
			this.x += this.velocityX >> 4;
			this.velocityX &= 0xF;
		}
		// If setTarget found a starting distance of 100, the result becomes 2 once the cursor is
		// within 50.
		if (GameUtil.distance(this.x, this.y, this.targetX, this.targetY) <= this.threshold / 2) {
			result = 2;
		}
		return result;
	}

	public final void setTarget(final int targetX, final int targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
		this.threshold = GameUtil.distance(this.x, this.y, this.targetX, this.targetY);
	}

	public final void draw(final Painter2 g) {
		CanvasAvatar.screenRenderer.drawScene(g, this);
	}

	public final void highlight() {
		CanvasAvatar.screenRenderer.setScene(this);
	}

	public final void unhighlight() {
		CanvasAvatar.screenRenderer.setNextScene(this);
	}

	public final void confirm() {
		CanvasAvatar.screenRenderer.pushScene(this);
	}

	/**
	 * The touch must fall inside a card-sized box centered on x, y, edges included.
	 */
	public final boolean isTouched() {
		return CanvasAvatar.touchX >= this.x - BattleScreen2.cardWidth / 2
				&& CanvasAvatar.touchX <= this.x + BattleScreen2.cardWidth / 2
				&& CanvasAvatar.touchY >= this.y - BattleScreen2.cardHeight / 2
				&& CanvasAvatar.touchY <= this.y + BattleScreen2.cardHeight / 2;
	}
}
