/*
 * Plain data holder for one frame: bitmap, raw bytes, delay and x/y offset.
 */
package rendaza;

import android.graphics.Bitmap;

public final class ImageFrame {
	public Bitmap bitmap;
	public byte[] data;
	public short delay;
	public short offsetX;
	public short offsetY;
}
