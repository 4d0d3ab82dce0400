/*
 * Map object whose stepTowardTarget moves its position halfway toward targetX and targetY on each
 * call. It hands painting and updating to its view, which must be set before either is called.
 */
package rendaza;

public final class MovingActor extends GameObject {
	public short targetX;
	public short targetY;
	public short speed;
	public short kind;
	public int speedX;
	public int speedY;
	public boolean blocked;
	public boolean arrived;
	public int delay;
	public byte phase;
	public int pathIndex;
	public int stepCount;
	public int pathPos;
	public int pathLength;
	public BaseView view;

	public MovingActor() {
		this.delay = 0;
		this.phase = 0;
	}

	public MovingActor(int x, int y2) {
		this.delay = 0;
		this.phase = 0;
		this.width = x;
		this.height = y2;
	}

	public MovingActor(int x, int y2, int aType) {
		this.delay = 0;
		this.phase = 0;
		this.width = x;
		this.height = y2;
		this.targetX = (short) x;
		this.targetY = (short) y2;
		this.kind = (short) aType;
	}

	/**
	 * Returns -1 when already on the target, 0 when both halved gaps are at most 1 and it snaps
	 * onto the target, 2 when within speed / 5 after the step, and 1 otherwise. From x 0 toward 10
	 * it moves to 5, then 7, then snaps to 10.
	 */
	public final int stepTowardTarget() {
		int i = -1;
		if (this.width == this.targetX && this.height == this.targetY) {
			i = -1;
		} else if (Math.abs((this.targetX - this.width) / 2) <= 1
			&& Math.abs((this.targetY - this.height) / 2) <= 1) {
			this.width = this.targetX;
			this.height = this.targetY;
			i = 0;
		} else {
			if (this.width != this.targetX) {
				this.width += (this.targetX - this.width) / 2;
			}
			if (this.height != this.targetY) {
				this.height += (this.targetY - this.height) / 2;
			}
			if (GameUtil
				.distance(this.width, this.height, this.targetX, this.targetY) <= this.speed / 5) {
				i = 2;
			} else {
				i = 1;
			}
		}
		return i;
	}

	@Override
	public final void paint(Painter2 g) {
		this.view.draw(g);
	}

	@Override
	public final void update() {
		this.view.update();
	}
}
