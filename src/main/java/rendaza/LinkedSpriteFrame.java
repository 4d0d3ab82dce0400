/*
 * Sprite frame that draws layer parts from the image imageId instead of each part's own image.
 * When this frame is the layer's first part, drawAt draws that part scaled. Otherwise it defers to
 * the layer.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class LinkedSpriteFrame extends SpriteFrame {
	public short imageId;

	@Override
	public final void drawPart(int slot, int x, int y2, int transform) {
		final SpriteLayer layer = (SpriteLayer) ItemRegistry
			.findItem(this.layerId);
		final SpritePart part = ItemRegistry.parts[layer.frameIds[slot]];
		final short srcX = part.srcX;
		final short srcY = part.srcY;
		final short srcW = part.clipWidth;
		final short srcH = part.clipHeight;
		final int dstX = x + layer.offsetX[slot] * CanvasAvatar.scaleFactor;
		int aux = 0;
		// Mirroring to the right moves x back by twice the scaled offset plus the scaled width:
		// offset 3, width 10 and scale 2 give 12 + 20 = 32.
		if (transform == Actor2.DIR_RIGHT) {
			aux = 2 * (layer.offsetX[slot] * CanvasAvatar.scaleFactor)
				+ part.clipWidth * CanvasAvatar.scaleFactor;
		}
		ItemRegistry.drawRegion(this.imageId,
			srcX, srcY, srcW, srcH, dstX - aux, y2 + layer.offsetY[slot]
				* CanvasAvatar.scaleFactor, transform);
	}

	@Override
	public final void drawAt(int x, int y2, int transform) {
		final SpriteLayer layer = (SpriteLayer) ItemRegistry
			.findItem(this.layerId);
		if (this.index == layer.frameIds[0]) {
			final SpritePart part = ItemRegistry.parts[layer.frameIds[0]];
			Painter2.drawTransformed(
				ItemRegistry.findImage(this.imageId).bitmap,
				part.srcX * CanvasAvatar.scaleFactor, part.srcY
					* CanvasAvatar.scaleFactor, part.clipWidth
					* CanvasAvatar.scaleFactor, part.clipHeight
					* CanvasAvatar.scaleFactor, 0, x, y2,
				transform);
		} else {
			layer.drawFrame(x, y2, transform);
		}
	}
}
