/*
 * Draws one animation frame from a sprite sheet. frameIndexes maps a frame number to a PolyData,
 * whose entries each give a part id and an offset. drawFrame finds the first part with that id by
 * linear search and draws its source rectangle from sheet at the offset plus (x, y), scaling all
 * values by CanvasAvatar.scaleFactor.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class SpriteFrame3 {

    public Bitmap sheet;
    public PolyData[] frames;
    public SpritePart[] parts;
    public byte[] frameIndexes;
    public short frameCount;

    public final void drawFrame(int x, int y, int frame) {
        // frame has to be below frameIndexes.length.
        PolyData polyData = frames[frameIndexes[frame]];
        for (int i = 0; i < polyData.xs.length; i++) {
            byte layer = polyData.data[i];
            SpritePart spritePart = null;
            int partIndex = 0;
            while (true) {
                if (partIndex >= parts.length) {
                    break;
                } else if (parts[partIndex].id == layer) {
                    spritePart = parts[partIndex];
                    break;
                } else {
                    partIndex++;
                }
            }
            Painter2.drawTransformed(sheet, spritePart.srcX * CanvasAvatar.scaleFactor, spritePart.srcY * CanvasAvatar.scaleFactor, spritePart.clipWidth * CanvasAvatar.scaleFactor, spritePart.clipHeight * CanvasAvatar.scaleFactor, 0, (polyData.xs[i] + x) * CanvasAvatar.scaleFactor, (polyData.ys[i] + y) * CanvasAvatar.scaleFactor, 0);
        }
    }
}
