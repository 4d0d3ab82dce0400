/*
 * Map object whose position lives in the inherited width and height fields, since the constructor
 * stores x and y there. Its look comes from a SpriteInfo taken from GameMap when dynamic is set,
 * and from ItemRegistry otherwise. paint culls against the MapCamera scroll window and screen
 * size, then draws either a whole registry frame or a clipped SpritePart region with the item's
 * alpha. getScreenX and getScreenY return the sprite offset plus that stored position, in map
 * units before themeIndex scaling.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class MapItem extends MapEffect {
	public byte alpha;
	public int gridX;
	public int gridY;
	public boolean dynamic = false;
	public short extraA;
	public short spriteIndex;

	public MapItem() {
	}

	public MapItem(int type, int x, int y, int extraA, short spriteIndex) {
		// The cast to byte wraps type values outside -128 to 127.
		this.type = (byte) type;
		this.width = x;
		this.height = y;
		this.extraA = (short) extraA;
		this.spriteIndex = spriteIndex;
	}

	/**
	 * dynamic picks GameMap's table over ItemRegistry's.
	 */
	public final int getScreenX() {
		SpriteInfo info = this.dynamic ? GameMap.getSpriteInfo(this.spriteIndex)
				: ItemRegistry.getInfo((int) this.spriteIndex);
		return info.offsetX + this.width;
	}

	@Override
	public final void paint(Painter2 painter) {
		SpriteInfo info;
		if (this.dynamic) {
			info = GameMap.getSpriteInfo(this.spriteIndex);
		} else {
			info = ItemRegistry.getInfo((int) this.spriteIndex);
		}

		// Dynamic items, and any item on levels 68, 69, 70 or 110, draw a whole frame; all others
		// draw a SpritePart cut from a shared image.
		if (this.dynamic
				|| GameMap.levelId == 68
				|| GameMap.levelId == 69
				|| GameMap.levelId == 70
				|| GameMap.levelId == 110) {
			short frameId = info.frameId;
			int drawX = (this.width + info.offsetX) * this.themeIndex;
			int drawY = (info.offsetY + this.height) * this.themeIndex;
			SpriteFrame2 frame = ItemRegistry.getFrame(frameId);
			// Draw only when visible on screen and the frame is loaded
			if (!(frame.width + drawX < MapCamera.getInstance().scrollX)
					&& !(drawX > MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth)
					&& !(frame.height + drawY < MapCamera.getInstance().scrollY)
					&& !(drawY > MapCamera.getInstance().scrollY + CanvasAvatar.screenHeight)
					&& frame.state != -1) {
				Painter2.drawTransformed(frame.bitmap, 0, 0,
						frame.width, frame.height, this.alpha,
						drawX, drawY, 0);
			}
		} else {
			SpritePart part = ItemRegistry.parts[info.frameId];
			// x and y cache the part's clip size. They are filled once, while x is still 0.
			if (this.x == 0) {
				this.x = part.clipWidth;
				this.y = part.clipHeight;
			}

			// This branch tests the position widened by the clip size on both sides, in map units
			// scaled by themeIndex. The frame branch instead tests the real frame edges in pixels.
			if (!((this.width + info.offsetX + part.clipWidth) * this.themeIndex < MapCamera.getInstance().scrollX)
					&& !((this.width + info.offsetX - part.clipWidth) * this.themeIndex > MapCamera.getInstance().scrollX
							+ CanvasAvatar.screenWidth)
					&& !((this.height + info.offsetY + part.clipHeight) * this.themeIndex < MapCamera.getInstance().scrollY)
					&& !((this.height + info.offsetY - part.clipHeight) * this.themeIndex > MapCamera.getInstance().scrollY
							+ CanvasAvatar.screenHeight)) {
				int drawX = (this.width + info.offsetX) * this.themeIndex;
				int drawY = (info.offsetY + this.height) * this.themeIndex;
				// Source coordinates are stored at base scale and multiplied by
				// CanvasAvatar.scaleFactor to address the loaded image.
				Painter2.drawTransformed(
						ItemRegistry.findImage((int) part.spriteId).bitmap,
						part.srcX * CanvasAvatar.scaleFactor,
						part.srcY * CanvasAvatar.scaleFactor,
						part.clipWidth * CanvasAvatar.scaleFactor,
						part.clipHeight * CanvasAvatar.scaleFactor,
						this.alpha, drawX, drawY, 0);
			}
		}

	}

	@Override
	public final void update() {
	}

	public final int getScreenY() {
		SpriteInfo info = this.dynamic ? GameMap.getSpriteInfo(this.spriteIndex)
				: ItemRegistry.getInfo((int) this.spriteIndex);
		return info.offsetY + this.height;
	}
}
