/*
 * Makes a small creature trail an owner actor on the map. update advances the animation and queues
 * a waypoint whenever the owner gets more than 40 units from the last one. The creature alternates
 * between waiting a random number of ticks and walking a straight line through moveStep, while
 * pickTarget and resetPath choose the next destination. paint draws the current frame over one of
 * two base sprites.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class MonsterAi extends Walker {
	/**
	 * Frame slot for each animation step, indexed by actionState and then animIndex: row 0 is slot
	 * 3, row 1 alternates slots 0 and 1 every three steps, and row 2 alternates slots 2 and 3.
	 */
	private static final byte[][] patterns = new byte[][]{
		{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3},
		{0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1},
		{2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3}};
	public static Bitmap[] sprites = new Bitmap[2];

	public Actor2 owner;
	/**
	 * Set once, when the first layer offset plus the frame height is below -10. It then selects
	 * sprites[0], enables bobbing while walking and forces idle actionState 2.
	 */
	private boolean flagged;
	/**
	 * Holds the last queued waypoint, not the owner's position, so another waypoint is queued only
	 * once the owner is more than 40 units from it.
	 */
	private int lastX;
	private int lastY;
	private Vector waypoints;
	private int animSpeed;
	private int bobDir;
	private int bobOffset;

	public MonsterAi(Actor2 owner) {
		// Starts at a random point near the owner, with x within about 40 and y within about 20
		// units, and that point is also the first path origin.
		this.waypoints = new Vector();
		this.state = 4;
		this.owner = owner;
		(this.target = new Position3D()).x = owner.width - 40
			+ GameUtil.randomBelow(80);
		this.target.y = owner.height - 20 + GameUtil.randomBelow(40);
		this.targetX = this.width = this.target.x;
		this.targetY = this.height = this.target.y;
		this.animSpeed = ((SpriteLayer) ItemRegistry
			.findItem(owner.mapSlot)).variant;
	}

	@Override
	public final void paint(Painter2 g) {
		// Skips drawing when the creature is more than 15 units beyond either horizontal edge of
		// the view, when the owner is blocked, or while the circle menu is the current screen.
		if (!((this.width + 15) * CanvasAvatar.scaleFactor < MapCamera
			.getInstance().scrollX)
			&& !((this.width - 15) * CanvasAvatar.scaleFactor > MapCamera
				.getInstance().scrollX
				+ CanvasAvatar.screenWidth)
			&& !this.owner.blocked
			&& CanvasAvatar.currentState != CircleMenuScreen
				.getInstance()) {
			final SpriteLayer layer = (SpriteLayer) ItemRegistry
				.findItem(this.owner.mapSlot);
			if (layer.kind != -1) {
				if (layer.kind >= 2000) {
					SpriteFrame2 frame = ItemRegistry
						.getFrame(layer.frameIds[MonsterAi.patterns[this.actionState][this.animIndex]]);
					if (frame.state != -1) {
						if (!this.flagged
							&& layer.offsetY[0] + frame.height < -10
							&& frame.height > 0) {
							this.flagged = true;
							this.bobDir = 1;
						}
						g.drawBitmapAnchored(
							MonsterAi.sprites[this.flagged ? 0 : 1],
							this.width * this.themeIndex,
							(this.height - 1) * this.themeIndex, 3);
						g.drawTransformed(
							frame.bitmap,
							0,
							0,
							frame.width,
							frame.height,
							this.defaultDir,
							this.width
								* this.themeIndex
								- frame.bitmap.getWidth()
								/ 2,
							(this.height - this.bobOffset)
								* this.themeIndex
								+ layer.offsetY[MonsterAi.patterns[this.actionState][this.animIndex]]
								* this.themeIndex, 0);
					}
				} else {
					final SpritePart part = ItemRegistry.parts[layer.frameIds[MonsterAi.patterns[this.actionState][this.animIndex]]];
					if (!this.flagged
						&& layer.offsetY[0] + part.clipHeight < -10
						&& part.clipHeight > 0) {
						this.flagged = true;
						this.bobDir = 1;
					}
					g.drawBitmapAnchored(
						MonsterAi.sprites[this.flagged ? 0 : 1],
						this.width * this.themeIndex,
						(this.height - 1) * this.themeIndex, 3);
					g.drawTransformed(
						ItemRegistry.findImage(part.spriteId).bitmap,
						part.srcX * this.themeIndex,
						part.srcY * this.themeIndex,
						part.clipWidth * this.themeIndex,
						part.clipHeight * this.themeIndex,
						this.defaultDir,
						this.width
							* this.themeIndex
							+ layer.offsetX[MonsterAi.patterns[this.actionState][this.animIndex]]
							* this.themeIndex
							- ((this.defaultDir == Actor2.DIR_RIGHT) ? (2 * layer.offsetX[MonsterAi.patterns[this.actionState][this.animIndex]]
								* CanvasAvatar.scaleFactor + part.clipWidth
								* CanvasAvatar.scaleFactor)
								: 0),
						(this.height + this.bobOffset)
							* this.themeIndex
							+ layer.offsetY[MonsterAi.patterns[this.actionState][this.animIndex]]
							* this.themeIndex, 0);
				}
			}
		}
	}

	@Override
	public final void update() {
		// The animation advances every (3 - animSpeed) frames: every third frame at animSpeed 0,
		// every frame at animSpeed 2.
		if (CanvasAvatar.frameCounter % (3 - this.animSpeed) == 0) {
			final MonsterAi monsterAi = this;
			++monsterAi.animIndex;
		}
		// While walking and level with the path origin's y, bobOffset swings between -4 and 4,
		// reversing once it passes 3 or -3.
		if (this.actionState == 1 && this.height == this.targetY
			&& this.flagged) {
			if (this.bobDir == 1) {
				final MonsterAi monsterAi2 = this;
				++monsterAi2.bobOffset;
				if (this.bobOffset > 3) {
					this.bobDir = -1;
				}
			} else {
				final MonsterAi monsterAi3 = this;
				--monsterAi3.bobOffset;
				if (this.bobOffset < -3) {
					this.bobDir = 1;
				}
			}
		}
		if (this.animIndex >= 12) {
			this.animIndex = 0;
		}
		// Queues a point randomBelow(20) + 10 units beside the owner, on the lower-x side when the
		// owner faces DIR_LEFT.
		if ((this.lastX != this.owner.width || this.lastY != this.owner.height)
			&& GameUtil.distance(this.lastX,
				this.lastY, this.owner.width, this.owner.height) > 40) {
			int offset = GameUtil.randomBelow(20) + 10;
			if (this.owner.defaultDir == Actor.DIR_LEFT) {
				offset = -(GameUtil.randomBelow(20) + 10);
			}
			this.waypoints.addElement(new Position3D(this.owner.width + offset,
				this.owner.height));
			this.lastX = this.owner.width + offset;
			this.lastY = this.owner.height;
		}
		// Idle branch: counts waitTicks down and re-rolls the action at the start of each
		// animation cycle. A roll of 2 picks a random facing, and any other roll becomes 0.
		if (this.actionState != 1) {
			if (this.waitTicks > 0) {
				if (this.animIndex == 0) {
					this.actionState = (byte) GameUtil
						.randomBelow(3 + (this.animSpeed << 1));
					if (this.actionState != 2) {
						this.actionState = 0;
					} else {
						this.defaultDir = (byte) GameUtil
							.randomPick(0, Actor.DIR_RIGHT);
					}
					if (this.flagged) {
						this.actionState = 2;
					}
				}
				final MonsterAi monsterAi4 = this;
				--monsterAi4.waitTicks;
				// Drifting more than 35 units from the owner ends the wait and sets moveSpeed to
				// 4, so the next tick starts a walk.
				if (GameUtil.distance(
					this.width, this.height,
					this.owner.width, this.owner.height) > 35) {
					super.resetPath();
					this.waitTicks = 0;
					this.moveSpeed = 4;
				}
			} else {
				this.pickTarget();
				if (this.target.x > this.width) {
					this.defaultDir = Actor.DIR_LEFT;
					this.computeTarget();
				} else {
					this.defaultDir = Actor.DIR_RIGHT;
					this.computeTarget();
				}
				this.actionState = 1;
			}
		} else {
			this.moveStep();
		}
	}

	@Override
	public final void onArrive() {
		this.pickTarget();
	}

	// calculate move step
	@Override
	public final void moveStep() {
		// Speed scales with the owner's hpPercent below 70 and never drops under 1. With moveSpeed
		// 4, 50 percent gives 2, and 20 percent gives 0, which becomes 1.
		int mSpeed = this.moveSpeed * this.owner.hpPercent / 100;
		if (this.owner.hpPercent >= 70) {
			mSpeed = this.moveSpeed;
		}
		if (mSpeed <= 0) {
			mSpeed = 1;
		}
		// targetX and targetY hold the path origin here, and each tick the position is recomputed
		// from the origin along angle. speed grows by one per tick, so the distance covered grows.
		// With speed 5, mSpeed 2 and a cosine of 512, stepX is 5*512>>10 = 2 and x lands 4 units
		// from the origin.
		final int stepX = this.speed
			* GameUtil.cos(GameUtil.normalizeAngle(this.angle))
			>> 10;
		final int stepY = -(mSpeed * (this.speed * GameUtil.sin(
			GameUtil.normalizeAngle(this.angle))))
			>> 10;
		this.width = mSpeed * stepX + this.targetX;
		this.height = stepY + this.targetY;
		final int next = GameUtil.distance(this.targetX,
			this.targetY, this.width, this.height);
		++this.speed;
		if (next > this.targetDist) {
			this.resetPath();
		}
	}

	// pick position to move
	@Override
	public final void pickTarget() {
		// Queued waypoints are used first, oldest first. Otherwise x is jittered by
		// randomBelow(20) - 10, the jitter is dropped if it would leave the target 35 or more
		// units from the player, and y stays at the current height.
		if (this.waypoints.size() > 0) {
			final Position3D firstPoint = (Position3D) this.waypoints
				.elementAt(0);
			this.target.x = firstPoint.x;
			this.target.y = firstPoint.y;
			this.waypoints.removeElementAt(0);
		} else {
			int offset = GameUtil.randomBelow(20) - 10;
			if (GameUtil.abs(this.target.x
				+ offset - GameMidlet.player.width) >= 35) {
				offset = 0;
			}
			final Position3D target = this.target;
			target.x += offset;
			this.target.y = this.height;
		}
		// check oob
		if (this.target.x < 0) {
			// Map units are 24 per tile: with mapCols 20, an x past 480 becomes 475, and with
			// mapRows 10, a y past 216 becomes 210.
			this.target.x = 5;
		} else if (this.target.x > GameMap.mapCols * 24) {
			this.target.x = GameMap.mapCols * 24 - 5;
		} else if (this.target.y < 0) {
			this.target.y = 5;
		} else if (this.target.y > GameMap.mapRows * 24 - 24) {
			this.target.y = GameMap.mapRows * 24 - 30;
		}
	}

	// reset move to new location
	@Override
	public final void resetPath() {
		// After the base reset, a wait of randomBelow(100) + 50 ticks is set. Pending waypoints
		// skip the wait and start a walk at once with speed 1 and moveSpeed animSpeed + 2.
		super.resetPath();
		this.waitTicks = GameUtil.randomBelow(100) + 50;
		if (this.waypoints.size() > 0) {
			this.pickTarget();
			if (this.target.x > this.width) {
				this.defaultDir = Actor.DIR_LEFT;
			} else {
				this.defaultDir = Actor.DIR_RIGHT;
			}
			this.computeTarget();
			this.actionState = 1;
			this.waitTicks = 0;
			this.speed = 1;
			this.moveSpeed = this.animSpeed + 2;
		} else {
			this.moveSpeed = GameUtil
				.randomBelow(this.animSpeed) + 1;
		}
	}
}
