/*
 * Cuts a bitmap into equal-sized frames stacked vertically and draws them through
 * Painter2.drawTransformed. The frame count is the image height divided by the frame height,
 * rounded down, and each frame's source y is precomputed. For example, a 100-pixel-tall strip with
 * 32-pixel frames gives 3 frames at 0, 32 and 64, leaving the last 4 rows unused. loadImage looks
 * for the bitmap in the pack file, then in the Android drawable resources, and falls back to a
 * blank bitmap when neither has the name.
 */
package rendaza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class FrameImage
{

    public FrameImage(Bitmap image, int w, int h)
    {
        this.image = image;
        frameWidth = w;
        frameHeight = h;
        imageHeight = image.getHeight();
        frameCount = imageHeight / h;
        frameOffsets = new int[frameCount];
        for(int i = 0; i < frameCount; i++)
            frameOffsets[i] = i * h;

    }

    public FrameImage(ImageAsset imagedata, int w, int h)
    {
        image = imagedata.image;
        frameWidth = w;
        frameHeight = h;
        // Takes the height recorded on the asset rather than reading it from the bitmap.
        imageHeight = imagedata.height;
        frameCount = imageHeight / h;
        frameOffsets = new int[frameCount];
        for(int i = 0; i < frameCount; i++)
            frameOffsets[i] = i * h;

    }

    public static FrameImage loadImage(String name, int w, int h)
    {
        Bitmap bmp;
        if(PackFile.loadImage(name) != null)
            bmp = PackFile.loadImage(name);
        else
        if(CanvasAvatar.getDrawableId(name) != 0)
            bmp = BitmapFactory.decodeResource(CanvasAvatar.resources, CanvasAvatar.getDrawableId(name));
        else
        {
            // The blank fallback is exactly one frame in size, so later drawing calls still have
            // an image, and the missing name is printed to standard output.
            bmp = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.RGB_565);
            System.out.println((new StringBuilder("-----FrameImage init()  img ")).append(name).append(" not found !").toString());
        }
        return new FrameImage(bmp, w, h);
    }

    public final void drawFrame(int frameIdx, int x, int y)
    {
        // No range check here: any index is drawn from source y = frameHeight * frameIdx.
        Painter2.drawTransformed(image, 0, frameHeight * frameIdx, frameWidth, frameHeight, 0, x, y, 0);
    }

    public final void drawFrameAt(int frameIdx, int x, int y, int transform, int anchor)
    {
        // Indices outside 0 to frameCount - 1 draw nothing.
        if(frameIdx >= 0 && frameIdx < frameCount)
            Painter2.drawTransformed(image, 0, frameOffsets[frameIdx], frameWidth, frameHeight, transform, x, y, anchor);
    }

    public final void drawTile(int row, int col, int x, int y, int anchor)
    {
        if(row >= 0 && row < frameCount)
            Painter2.drawTransformed(image, frameWidth * row, frameHeight * col, frameWidth, frameHeight, 0, x, y, anchor);
    }

    public Bitmap image;
    public int frameWidth;
    public int frameHeight;
    private int imageHeight;
    private int frameOffsets[];
    public int frameCount;
}
