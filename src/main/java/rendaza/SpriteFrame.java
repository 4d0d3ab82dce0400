/*
 * Base sprite frame drawn by drawFrame. Kind -1 draws nothing, kind 2000 and above draws the whole
 * registry frame at index unless its state is -1, and lower kinds draw registry part index.
 * Subclasses may override drawPart, which is empty here, and drawAt.
 */
package rendaza;

public abstract class SpriteFrame {
	public short index;
	public short layerId;
	public short kind;
	public int[] parts;
	public byte flagA;
	public byte flagB;
	public String label;

	public SpriteFrame() {
		this.parts = new int[2];
	}

	public void drawPart(int i, int x, int y2, int transform) {
	}

	public void drawAt(int x, int y2, int transform) {
		this.drawFrame(x, y2, transform);
	}

	public final void drawFrame(int x, int y2, int transform) {
		if (this.kind == -1)
			return;
		if (this.kind >= 2000) {
			final SpriteFrame2 frame = ItemRegistry
				.getFrame(this.index);
			if (frame.state != -1 || this.kind == -1)
				Painter2.drawTransformed(frame.bitmap, 0, 0, frame.width,
					frame.height, 0, x, y2, transform);
		} else {
			ItemRegistry.parts[this.index].draw(x, y2,
				transform);
		}
	}

}
