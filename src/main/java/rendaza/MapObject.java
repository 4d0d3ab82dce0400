package rendaza;

import android.graphics.Bitmap;

/**
 * A still picture standing on a level (a sign, a tree, a stall), listed in the level data
 * (GameMap.loadMapData). The entries read from the level keep cell coordinates; GameMap.loadMapObjects
 * puts a copy with pixel coordinates into GameMap.actors2. As for the other actors2 entries, width
 * and height hold the position (the image's bottom centre, map pixels) and x and y its span.
 */
public final class MapObject extends GameObject {
	/** The 1-based level number the object stands on. */
	public int mapId;
	public byte objectType;
	/** The image, by ItemRegistry image id. */
	public short imageId;
	public Bitmap image;

	public MapObject(int mapId, int x, int y, int objectType, int imageId) {
		this.mapId = mapId;
		this.width = x;
		this.height = y;
		this.objectType = (byte) objectType;
		this.imageId = (short) imageId;
	}

	@Override
	public final void paint(Painter2 g) {
		Painter2.drawBitmapAnchored(this.image, this.width * GameScreen.scale, this.height * GameScreen.scale, 33);
	}
}
