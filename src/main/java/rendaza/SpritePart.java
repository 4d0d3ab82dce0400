/*
 * Rectangle within a registry image, stored at base scale. draw multiplies the source rectangle by
 * CanvasAvatar.scaleFactor and draws it at x, y, passing its alpha parameter as drawTransformed's
 * last argument.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class SpritePart {
	public short id;
	public short spriteId;
	public short srcX;
	public short srcY;
	public short clipWidth;
	public short clipHeight;

	public final void draw(int x, int y, int alpha) {
		Painter2.drawTransformed(ItemRegistry.findImage((int) this.spriteId).bitmap,
			this.srcX * CanvasAvatar.scaleFactor,
			this.srcY * CanvasAvatar.scaleFactor,
			this.clipWidth * CanvasAvatar.scaleFactor,
			this.clipHeight * CanvasAvatar.scaleFactor,
			0, x, y, alpha);
	}
}
