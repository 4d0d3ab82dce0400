/*
 * Loads a PNG asset by base name and keeps its bitmap together with its width and height.
 */
package rendaza;

import android.graphics.Bitmap;

public final class ImageAsset {
   public Bitmap image;
   public int width;
   public int height;

   public static ImageAsset loadImage(String name) {
      ImageAsset asset = new ImageAsset();
      // The .png suffix is appended here, so callers pass the name without an extension.
      asset.image = GameUtil.loadAssetBitmap(name + ".png");
      asset.width = asset.image.getWidth();
      asset.height = asset.image.getHeight();
      return asset;
   }
}
