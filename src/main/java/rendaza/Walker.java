/*
 * Simulates a wandering map creature whose sprite sheet, frame table and grow time come from the
 * item definition looked up by type. update runs each tick: it cycles a 12-step animation counter
 * and idles, occasionally rolling a random pose. Once waitTicks runs out, it aims at target and
 * switches to moving, after which moveStep advances along a fixed heading from the path's origin
 * until the path length is covered or a move is refused. paint and paintExtra pick the sheet frame
 * from the frame table and overlay a life bar with a time label via drawTimer.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public class Walker extends Actor {
    /**
     * Key into EffectPlayer.findItemDef; values 50 to 56 also select the day limit in drawTimer
     * and scale the idle roll in update.
     */
    public byte type;
    public byte lastDir;
    public int tickCount;
    /**
     * Ticks since the current path began; moveStep multiplies it into the offset from the path
     * origin, and resetPath zeroes it.
     */
    public int speed;
    /**
     * Idle ticks counted down before the next path starts; update only decrements it.
     */
    public int waitTicks;
    public int elapsed;
    /**
     * While set, update skips all movement and animation until more than 10 seconds have passed
     * since lastTime.
     */
    public boolean frozen;
    public boolean locked;
    public boolean[] showMarks;
    public byte frameIndex;
    /**
     * Height of one frame in the vertical sprite sheet, computed on first paint; 0 means not yet
     * known.
     */
    public short frameSize;
    public int lastTime;
    /**
     * Destination point; it must be non-null before waitTicks reaches 0 in update, and in this
     * class only pickTarget assigns it.
     */
    public Position3D target;
    public int targetDist;
    public boolean active2;
    /**
     * Heading set by computeTarget, passed through normalizeAngle to the fixed-point cos and sin
     * in moveStep.
     */
    public int angle;
    public byte yOffset;
    /**
     * Selects the sprite in td.imageIds and widens the life bar by 5 units per step.
     */
    public int dirIndex;

    public Walker() {
        this.dirIndex = 0;
        this.locked = false;
        this.showMarks = new boolean[2];
        this.tickCount = 0;
        this.frozen = false;
        this.lastTime = 0;
        this.state = 2;
    }

    public Walker(int requestedItemId, byte type) {
        this.dirIndex = 0;
        this.locked = false;
        this.showMarks = new boolean[2];
        this.tickCount = 0;
        this.frozen = false;
        this.lastTime = 0;
        this.nameText = EffectPlayer.findItemDef((int) type).name;
        this.state = 2;
        setPosition(0, 0);
        this.defaultDir = (byte) 0;
        this.actionState = (byte) 0;
        this.targetId2 = requestedItemId;
        this.dirIndex = 0;
        this.speedLevel = 4;
        this.velocityY = this.speedLevel;
        this.moveSpeed = 1;
        this.type = type;
        // A random start within the 12-step animation cycle staggers walkers created together.
        this.animIndex = GameUtil.randomBelow(12);
    }

    // Draws the life bar and the remaining time above the walker.
    private void drawTimer(Painter2 g, int head, int dx, int dy) {
        int leftTime = EffectPlayer.findItemDef((int) this.type).growMinutes * 60 - this.elapsed;
        int extraWidth = this.dirIndex * 5;
        // Once elapsed passes the grow time, the bar stays the same and the label switches to a
        // countdown toward a per-type day limit.
        if (this.elapsed > EffectPlayer.findItemDef((int) this.type).growMinutes * 60) {
            ShopPanel.drawClipped(dx - (extraWidth + 22) * CanvasAvatar.scaleFactor / 2, dy - (this.yOffset + 18) * CanvasAvatar.scaleFactor - head, (extraWidth + 22) * CanvasAvatar.scaleFactor,
                    CanvasAvatar.scaleFactor * 4, 1, g);
            // Fill width scales with hpPercent: 50 percent with dirIndex 0 gives 50 * 20 / 100 =
            // 10 units before scaling.
            ShopPanel.drawClipped(dx - (extraWidth + 20) * CanvasAvatar.scaleFactor / 2, dy - (this.yOffset + 17) * CanvasAvatar.scaleFactor - head,
                    this.hpPercent * (extraWidth + 20) / 100 * CanvasAvatar.scaleFactor, CanvasAvatar.scaleFactor * 2, -16711936, g);
            // Types without a case keep -1 and show the bar with no label.
            int showDays = -1;
            switch (this.type) {
                case 50:
                case 56:
                    showDays = 7;
                    break;
                case 51:
                case 54:
                    showDays = 30;
                    break;
                case 52:
                    showDays = 20;
                    break;
                case 53:
                    showDays = 15;
                    break;
                case 55:
                    showDays = 10;
                    break;
            }
            if (showDays != -1) {
                int minutesLeft = showDays * 24 * 60 - this.elapsed;
                // Above one day the label shows integer days plus one, so 3000 minutes gives 3000
                // / 1440 + 1 = 3 and "-3 ngay"; otherwise it shows unpadded hours and minutes, so
                // 125 gives "-2:5".
                String text = minutesLeft > 1440 ? "-" + (minutesLeft / 1440 + 1) + " ngay" : "-" + minutesLeft / 60 + ":" + (minutesLeft - minutesLeft / 60 * 60);
                TextRenderer.font.drawString(g, text, dx, dy - (this.yOffset + 13) * CanvasAvatar.scaleFactor - head, 2);
            }
        } else {
            ShopPanel.drawClipped(dx - (extraWidth + 22) * CanvasAvatar.scaleFactor / 2, dy - (this.yOffset + 18) * CanvasAvatar.scaleFactor - head, (extraWidth + 22) * CanvasAvatar.scaleFactor,
                    CanvasAvatar.scaleFactor * 4, 1, g);
            ShopPanel.drawClipped(dx - (extraWidth + 20) * CanvasAvatar.scaleFactor / 2, dy - (this.yOffset + 17) * CanvasAvatar.scaleFactor - head,
                    this.hpPercent * (extraWidth + 20) / 100 * CanvasAvatar.scaleFactor, CanvasAvatar.scaleFactor * 2, -16711936, g);
            // Same unpadded h:m form, so leftTime 75 gives "1:15".
            String hourTime = leftTime / 60 + ":" + (leftTime - leftTime / 60 * 60);
            TextRenderer.font.drawString(g, hourTime, dx, dy - (this.yOffset + 13) * CanvasAvatar.scaleFactor - head, 2);
        }
    }

    @Override
    public void paint(Painter2 g) {
        // Culls only horizontally, with a 30-pixel margin around the camera's visible span, and
        // draws nothing while the circle menu is the current screen.
        if (this.width * CanvasAvatar.scaleFactor + 30 < MapCamera.getInstance().scrollX
                || this.width * CanvasAvatar.scaleFactor - 30 > MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth
                || CanvasAvatar.currentState == CircleMenuScreen.getInstance()) {
            return;
        }
        ItemDef td = EffectPlayer.findItemDef((int) this.type);
        SpriteFrame2 itemInfo = ItemRegistry.getFrame(td.imageIds[this.dirIndex]);
        if (itemInfo.state != -1) {
            // Assumes the sheet stacks td.level frames vertically; the result is cached for later
            // paints.
            if (this.frameSize == (short) 0) {
                this.frameSize = (short) (itemInfo.height / td.level);
            }
            // In state 7 frameIndex keeps whatever value was set elsewhere instead of following
            // the frame table.
            if (this.state != 7) {
                this.frameIndex = td.frameTable[this.actionState][this.animIndex];
            }
            Bitmap imageFrame = itemInfo.bitmap;
            int srcY = this.frameIndex * this.frameSize;
            short srcWidth = itemInfo.width;
            short srcHeight = this.frameSize;
            byte dir = this.defaultDir;
            int drawX = this.width * CanvasAvatar.scaleFactor;
            int drawY = this.height * CanvasAvatar.scaleFactor;
            // Definitions with flags 4 are lifted by two thirds of a frame (frameSize 60 gives 60
            // / 3 << 1 = 40) and use a different anchor.
            Painter2.drawTransformed(imageFrame, 0, srcY, srcWidth, srcHeight, dir, drawX,
                    this.yOffset + drawY - (td.flags == 4 ? this.frameSize / 3 << 1 : 0), td.flags != 4 ? 33 : 17);
            super.paint(g);
            drawTimer(g, this.frameSize + 2, this.width * CanvasAvatar.scaleFactor, this.height * CanvasAvatar.scaleFactor);
            int y = this.frameSize + 2;
            // In state 7 the marks sit 10 pixels up instead of a frame height up.
            if (this.state == 7) {
                y = 10;
            }
            // Each mark is offset 10 map units left or right of the walker before scaling.
            if (this.showMarks[0]) {
                FarmScreen.effects.drawFrameAt(0, (this.width - 10) * CanvasAvatar.scaleFactor, ((this.height - 22) + this.yOffset) * CanvasAvatar.scaleFactor - y, 0, 3);
            }
            if (this.showMarks[1]) {
                FarmScreen.effects.drawFrameAt(1, (this.width + 10) * CanvasAvatar.scaleFactor, ((this.height - 22) + this.yOffset) * CanvasAvatar.scaleFactor - y, 0, 3);
            }
        }
    }

    @Override
    public final void paintExtra(Painter2 g, int dx, int dy, boolean isSelected) {
        ItemDef td = EffectPlayer.findItemDef((int) this.type);
        SpriteFrame2 itemInfo = ItemRegistry.getFrame(td.imageIds[this.dirIndex]);
        if (itemInfo.state != -1) {
            if (this.frameSize == (short) 0) {
                this.frameSize = (short) (itemInfo.height / td.level);
            }
            if (this.state != 7) {
                this.frameIndex = td.frameTable[this.actionState][this.animIndex];
            }
            Painter2.drawTransformed(itemInfo.bitmap, 0, this.frameIndex * this.frameSize, itemInfo.width, this.frameSize, this.defaultDir, dx, dy + this.yOffset, td.flags != 4 ? 33 : 17);
            drawTimer(g, this.frameSize + 2, dx, dy);
        }
    }

    @Override
    public void update() {
        super.update();
        // The tick that ends the freeze still returns, so animation and movement resume on the
        // next tick.
        if (this.frozen) {
            if (CanvasAvatar.getTimeSeconds() - this.lastTime > 10) {
                this.frozen = false;
                return;
            }
            return;
        }
        this.animIndex++;
        if (this.animIndex >= 12) {
            this.animIndex = 0;
        }
        onFrame();
        if (this.actionState == (byte) 1) {
            moveStep();
        } else {
            // Once per 12-tick cycle the idle pose is rerolled over ((type - 50) * 5) + 5 values,
            // which is 5 for type 50 and 15 for type 52; only a roll of 2 is kept and given a
            // random facing, and every other roll resets to 0.
            if (this.animIndex == 0) {
                this.actionState = (byte) GameUtil.randomBelow(((this.type - 50) * 5) + 5);
                if (this.actionState == (byte) 2) {
                    this.defaultDir = (byte) GameUtil.randomPick(0, DIR_RIGHT);
                } else {
                    this.actionState = (byte) 0;
                }
            }
            // waitTicks is not refilled here, so once it reaches 0 each return to idle starts a
            // new path on the next idle tick unless onArrive or other code sets it.
            if (this.waitTicks > 0) {
                this.waitTicks--;
            } else {
                onArrive();
                // Facing is 0 when the target lies right of the current x, DIR_RIGHT otherwise.
                if (this.target.x > this.width) {
                    this.defaultDir = (byte) 0;
                } else {
                    this.defaultDir = DIR_RIGHT;
                }
                computeTarget();
                this.actionState = (byte) 1;
            }
        }
    }

    public void onArrive() {
    }

    public void onFrame() {
    }

    public void placeAtStart() {
    }

    public void moveStep() {
        // Fixed-point step: the product is shifted right by 10, dividing by 1024, so speed 5 with
        // a cos of 1024 gives dx 5; dx applies moveSpeed after the shift, dy before it.
        int dx = this.moveSpeed * ((this.speed * GameUtil.cos(GameUtil.normalizeAngle(this.angle))) >> 10);
        int dy = ((-this.moveSpeed) * (this.speed * GameUtil.sin(GameUtil.normalizeAngle(this.angle)))) >> 10;
        // When tryMove returns true the path ends here, and a true tryWallSlide first nudges the
        // position by the current velocity.
        if (tryMove(dx, dy)) {
            if (tryWallSlide(dx, dy)) {
                this.width += this.velocityX;
                this.height += this.velocityY;
            }
            resetPath();
            return;
        }
        // Position is rebuilt each tick from the origin that resetPath stored in targetX and
        // targetY, not accumulated, so speed acts as the distance travelled along the heading.
        this.width = this.targetX + dx;
        this.height = this.targetY + dy;
        int d2 = GameUtil.distance(this.targetX, this.targetY, this.width, this.height);
        this.speed++;
        // The path ends once the walker is farther from its origin than targetDist.
        if (d2 > this.targetDist) {
            resetPath();
        }
    }

    public void computeTarget() {
        this.targetDist = GameUtil.distance(this.width, this.height, this.target.x, this.target.y);
        // Y is negated here and in moveStep so the angle uses an upward y axis while positions
        // grow downward.
        this.angle = GameUtil.getAngle(this.target.x - this.width, -(this.target.y - this.height));
    }

    public void pickTarget() {
        // Shifting left by 2 yields coordinates that are multiples of 4, spanning mapCols * 24 by
        // mapRows * 24.
        this.target = new Position3D(GameUtil.randomBelow(GameMap.mapCols * 6) << 2, GameUtil.randomBelow(GameMap.mapRows * 6) << 2);
    }

    public void resetPath() {
        this.actionState = (byte) 0;
        // Stores the current position as the origin that the next moveStep offsets from.
        this.targetX = this.width;
        this.targetY = this.height;
        this.velocityX = 0;
        this.velocityY = 0;
        this.speed = 0;
    }
}
