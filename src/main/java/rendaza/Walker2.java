/*
 * An actor that walks a scripted path in x, stepping through segments frame by frame and drawing
 * its sprite row with status overlays. update advances the animation counters, then moves by the
 * current segment's step and counts that segment down. Starting certain segments arms the walk,
 * flash and badge overlays that paint draws. After the path ends, or while Game's freezeTimer
 * runs, the walker rests in action 0.
 */
package rendaza;

import android.graphics.Bitmap;

public final class Walker2 extends Actor {
    /**
     * Cycles 0 to 9; badge frames use animFrame / 2.
     */
    private byte animFrame;
    private byte idleTimer = 10;
    private boolean pendingTaken;
    private byte flashTimer = -1;
    private byte badgeTimer = -1;
    /**
     * Counts up to 9 and holds there. Values below 9 show walk frame walkPhase / 3, and a 0-step
     * segment restarts it only from 9.
     */
    private byte walkPhase = 6;
    public short itemId;
    private int bobPhase = 0;
    /**
     * Frames remaining in each segment, decremented in place, so the array passed in is used up.
     */
    public short[] segmentLengths;
    public short itemKind;
    public byte dirX;
    /** The racer's seat, as the race packets name it. */
    public byte slot;
    /**
     * Per-frame x step of each segment, read at the same index as segmentLengths, so both arrays
     * must have the same length.
     */
    public short[] segmentSteps;
    public int carriedCount;
    public byte segmentIndex;

    @Override
    public final void paint(Painter2 painter) {
        SpriteFrame2 info = ItemRegistry.getFrame(itemId);
        if (info.state != -1) {
            // The sheet holds 5 rows of equal height; Game.frameTable maps action state and
            // animation index to a row.
            int frameHeight = info.height / 5;
            Bitmap bitmap = info.bitmap;
            int srcY = Game.frameTable[actionState][this.animIndex] * frameHeight;
            short frameWidth = info.width;
            // Positions are scaled by themeIndex for drawing, and the overlays below are placed
            // the same way.
            int drawXPx = this.width * themeIndex;
            int drawYPx = this.height * themeIndex;
            int drawFlags = Painter2.BOTTOM | Painter2.HCENTER;
            Painter2.drawTransformed(bitmap, 0, srcY, frameWidth, frameHeight, 0, drawXPx, drawYPx, drawFlags);

            if (Game.getInstance().debugMode && carriedCount > 0) {
                TextRenderer.smallFont.drawString(painter, "" + carriedCount, this.width * themeIndex - info.width / 2 - themeIndex * 10, this.height * themeIndex - TextRenderer.getLineHeight() / 2, 1);
            }

            if (flashTimer >= 0) {
                Painter2.drawBitmapAnchored(Game.flashImage, this.width * themeIndex + info.width / 2, this.height * themeIndex - frameHeight, Painter2.BOTTOM | Painter2.HCENTER);
            }

            if (this.walkPhase < 9) {
                Painter2.drawBitmapAnchored(Game.walkFrames[this.walkPhase / 3], this.width * themeIndex, this.height * themeIndex, 3);
            }

            if (badgeTimer >= 0) {
                Painter2.drawBitmapAnchored(Game.badgeImage, this.width * themeIndex + info.width / 2, this.height * themeIndex - frameHeight, Painter2.BOTTOM | Painter2.HCENTER);
                Painter2.drawBitmapAnchored(Game.badgeFrames[animFrame / 2], this.width * themeIndex - info.width / 2, this.height * themeIndex, 3);
            }

            // The arrow marks the walker the camera follows, bobbing by bobPhase / 2.
            if (this.targetId2 == MapCamera.getInstance().target.targetId2) {
                Painter2.drawBitmapAnchored(GameState.arrowImage, this.width * themeIndex, this.height * themeIndex - frameHeight - bobPhase / 2 - themeIndex * 10, 3);
            }
        }
    }

    @Override
    public final void update() {
        // The counters advance even once the walker is past the map end and update returns early.
        ++this.animFrame;
        if (this.animFrame >= 10) { this.animFrame = 0; }
        if (this.walkPhase < 9) { ++this.walkPhase; }
        ++this.bobPhase;
        if (this.bobPhase >= 6) { this.bobPhase = 0; }
        ++this.animIndex;
        if (this.animIndex == 12) { this.animIndex = 0; }

        // Movement stops once x reaches one cell past the last column.
        if (this.width >= (GameMap.mapCols + 1) * GameMap.cellSize) { return; }

        if (segmentLengths == null || segmentIndex >= segmentLengths.length || Game.getInstance().freezeTimer > 0) {
            actionState = 0;
            // After the path ends, the walker keeps drifting by the last segment's step unless
            // frozen.
            if (segmentSteps != null && Game.getInstance().freezeTimer <= 0) { this.width += segmentSteps[segmentSteps.length - 1]; }
            // pendingTaken stays false until a walker whose path has finished takes a value from
            // pendingCount.
            if (!this.pendingTaken && segmentLengths != null && segmentIndex >= segmentLengths.length) {
                this.pendingTaken = true;
                // takes the current count, then advances it
                int old = Game.getInstance().pendingCount;
                Game.getInstance().pendingCount++;
                // The byte cast keeps only the low 8 bits of the count.
                this.idleTimer = (byte)old;
            }
        } else {
            this.width += segmentSteps[segmentIndex];
            // Action 2 for a standing segment, action 1 for a moving one.
            if (segmentSteps[segmentIndex] == 0) { actionState = 2; } else { actionState = 1; }
            segmentLengths[segmentIndex]--;
            if (segmentLengths[segmentIndex] <= 0) {
                ++segmentIndex;
                if (segmentIndex < segmentSteps.length) {
                    // Only the first matching rule fires when a segment starts: step 0 replays the
                    // walk effect, step 2 arms the flash and step 5 the badge, each for 20 frames
                    // and only if it is not already running.
                    if (this.walkPhase == 9 && segmentSteps[segmentIndex] == 0) {
                        this.walkPhase = 0;
                    } else if (flashTimer == -1 && segmentSteps[segmentIndex] == 2) {
                        flashTimer = 20;
                    } else if (badgeTimer == -1 && segmentSteps[segmentIndex] == 5) {
                        badgeTimer = 20;
                    }
                }
            }
        }

        // The timers count down to -1 and stop there, which hides their overlays.
        if (flashTimer >= 0) { flashTimer--; }
        if (badgeTimer >= 0) { badgeTimer--; }
    }
}
