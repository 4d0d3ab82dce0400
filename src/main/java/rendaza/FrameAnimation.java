/*
 * Plays a looping strip animation from one shared sprite (frame 874 in ItemRegistry) at a fixed
 * position. The frame sequences in frames and the frame size are static, so every instance shares
 * them, and each constructor call resets the size for the current scale. Call advance each tick to
 * pick the frame, then draw to blit it.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class FrameAnimation {
    private static byte frameWidth;
    private static byte frameHeight;
    /**
     * Per-row frame number sequences chosen by animRow; a row must be filled before advance runs
     * on it, or indexing the null row throws.
     */
    public static int[][] frames = new int[3][];
    private int posX;
    private int posY;
    private int animRow;
    public int fixedFrame;
    private int frameIndex;
    private int currentFrame;
    public boolean paused;

    public FrameAnimation(int posX, int posY, int animRow, int fixedFrame) {
        this.posX = posX;
        this.posY = posY;
        this.animRow = animRow;
        this.fixedFrame = fixedFrame;
        this.paused = false;
        frameWidth = 50;
        frameHeight = 54;
        if (GameScreen.scale == 2) {
            frameWidth = 108;
            frameHeight = 108;
        }
    }

    public final void advance() {
        if (!this.paused) {
            // frameIndex steps only on even frameCounter values, so a row plays at half the
            // counter rate and wraps to 0 after its last entry.
            if (CanvasAvatar.frameCounter % 2 == 0) {
                this.frameIndex++;
                if (this.frameIndex > frames[this.animRow].length - 1) {
                    this.frameIndex = 0;
                }
            }
            this.currentFrame = frames[this.animRow][this.frameIndex];
            return;
        }
        // While paused, fixedFrame is shown instead of the sequence, and frameIndex keeps its
        // place for when play resumes.
        this.currentFrame = this.fixedFrame;
    }

    public final void draw() {
        // Nothing is drawn while the sprite's state is -1; the source offset is currentFrame *
        // frameWidth, so frame 3 at scale 1 starts at 150.
        if (ItemRegistry.getFrame((short) 874).state != -1) {
            Painter2.drawTransformed(ItemRegistry.getFrame((short) 874).bitmap, 0, this.currentFrame * frameWidth, frameHeight, frameWidth, 0, this.posX, this.posY, Painter2.TOP | Painter2.HCENTER);
        }
    }
}
