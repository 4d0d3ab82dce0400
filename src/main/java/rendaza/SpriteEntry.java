/*
 * Placement record whose draw fetches an effect frame using startY as its id. Unless that frame's
 * state is -1, it draws the whole frame at x, y.
 */
package rendaza;

public final class SpriteEntry {
	public short startX;
	public short startY;
	public boolean mirrored;
	public short width;
	public short height;
	public byte frame;
	public byte layer;
	public String label;

	public final void draw(int x, int y2) {
		final SpriteFrame2 spriteFrame = EffectPlayer.getSpriteFrame(startY);
		if (spriteFrame.state != -1)
			Painter2.drawTransformed(spriteFrame.bitmap, 0, 0, spriteFrame.width, spriteFrame.height,
				0, x, y2, 3);
	}
}
