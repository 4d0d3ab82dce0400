/*
 * Wraps a bitmap with its size, cast to short. state -1 marks an empty frame, which MapItem skips;
 * the bitmap constructor sets state to 0.
 */
package rendaza;

import android.graphics.Bitmap;

public final class SpriteFrame2 {
   public int state = -1;
   public Bitmap bitmap;
   public short width;
   public short height;

   public SpriteFrame2(Bitmap bitmap) {
      this.bitmap = bitmap;
      this.state = 0;
      this.width = (short)bitmap.getWidth();
      this.height = (short)bitmap.getHeight();
   }

   public SpriteFrame2() {
   }
}
