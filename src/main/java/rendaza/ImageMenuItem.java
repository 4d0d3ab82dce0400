package rendaza;

import android.graphics.Bitmap;

final class ImageMenuItem extends MenuItem {
   public ImageMenuItem(String resourceName, String label, Action action) {
      super(label, action);
      // Loaded once at construction from the assets. paint draws it with anchor 3.
      this.image = GameUtil.loadAssetBitmap(resourceName);
   }

   @Override
   public final void paint(Painter2 graphics, int x, int y) {
      Painter2.drawBitmapAnchored(this.image, x, y, 3);
   }

   private final Bitmap image;
}
