/*
 * Draws one part of a layered sprite at a scaled offset from (x, y). Kinds from 2000 up take the
 * part from an ItemRegistry frame bitmap; lower kinds take a region of a registered sprite sheet.
 * Kind -1 draws nothing. When facing Actor2.DIR_RIGHT, the x position is mirrored around x by
 * subtracting twice the offset plus the part width.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class SpriteLayer extends SpriteFrame {
   public short[] frameIds;
   public byte mode;
   public byte[] offsetX;
   public byte[] offsetY;
   public byte variant;

   @Override
   public final void drawPart(int index, int x, int y, int transform) {
      if(this.kind != -1) {
         if(this.kind >= 2000) {
            SpriteFrame2 frame = ItemRegistry.getFrame(this.frameIds[index]);
            if(frame.state != -1) {
               Bitmap bitmap = frame.bitmap;
               short width = frame.width;
               short height = frame.height;
               int drawX = this.offsetX[index] * CanvasAvatar.scaleFactor + x;
               int shift = 0;
               if(transform == Actor2.DIR_RIGHT) {
                  // Take offset 10, scale factor 2, frame width 30 and x 100. drawX is 120 and
                  // shift is 70, so the part is drawn from 50 to 80, the mirror of 120 to 150.
                  shift = (this.offsetX[index] * CanvasAvatar.scaleFactor << 1) + frame.width;
               }

               Painter2.drawTransformed(bitmap, 0, 0, width, height, transform, drawX - shift, y + this.offsetY[index] * CanvasAvatar.scaleFactor, 0);
            }
         } else {
            SpritePart part = ItemRegistry.parts[this.frameIds[index]];
            // This branch uses the same mirroring, but the clip width is multiplied by the scale
            // factor before it is subtracted.
            ItemRegistry.drawRegion(part.spriteId, part.srcX, part.srcY, part.clipWidth, part.clipHeight, this.offsetX[index] * CanvasAvatar.scaleFactor + x - (transform == Actor2.DIR_RIGHT?(this.offsetX[index] * CanvasAvatar.scaleFactor << 1) + part.clipWidth * CanvasAvatar.scaleFactor:0), y + this.offsetY[index] * CanvasAvatar.scaleFactor, transform);
         }

      }
   }
}
