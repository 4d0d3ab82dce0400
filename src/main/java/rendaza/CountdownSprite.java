/*
 * Map effect that draws an image loaded from a farm pack or, when no image was loaded, an
 * ItemRegistry icon, at its map position multiplied by themeIndex. Two types add text on top. Type
 * 846 shows GameState.value in the large font. Type 1029, while FarmScreen.targetSlot is set,
 * shows a product image and the remaining FarmScreen time, and also stores that text's position in
 * FarmScreen.timerX and timerY.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class CountdownSprite extends MapEffect {
   private Bitmap image;

   /**
    * A negative type loads no pack image, so paint falls back to ItemRegistry. PackFile.instance
    * is cleared and gc requested on every construction.
    */
   public CountdownSprite(int type, int x, int y) {
      super(type, x, y, 0, 0);
      if(type >= 0) {
         PackFile.open2(Strings.farm + Strings.packSuffixes[CanvasAvatar.scaleFactor]);
         this.image = PackFile.loadImage("" + type);
      }

      if(this.image != null) {
         // The size comes from the pack image when one loaded; otherwise paint fills width and
         // height from the ItemRegistry frame the first time it sees width still at 0.
         this.width = (short)this.image.getWidth();
         this.height = (short)this.image.getHeight();
      }

      PackFile.instance = null;
      System.gc();
   }

   @Override
   public final void paint(Painter2 painter) {
      if(this.image == null) {
         if(this.width == 0) {
            this.width = ItemRegistry.getFrame((short)this.type).width;
            this.height = ItemRegistry.getFrame((short)this.type).height;
         }

         ItemRegistry.drawIcon(this.type, this.x * this.themeIndex, this.y * this.themeIndex, 33);
      } else {
         Painter2.drawBitmapAnchored(this.image, this.x * this.themeIndex, this.y * this.themeIndex, 33);
      }

      if(this.type == 846) {
         TextRenderer font = TextRenderer.largeFont;
         String text = GameState.value + "";
         font.drawString(painter, text, this.themeIndex * this.x, this.y * this.themeIndex - this.themeIndex * 30, 2);
      } else if(this.type == 1029 && FarmScreen.targetSlot != 0) {
         SpriteEntry product = FarmScreen.findProductById(EffectPlayer.getSprite(FarmScreen.targetSlot).srcWidth);
         // Format the remaining time as h:m:s, omitting leading zero parts
         String prefix = "";
         // For example, 3725 seconds gives hours 1, minutes 2 and seconds 5, so the text is 1:2:5;
         // 65 gives 1:5, and 5 gives 5. Minutes are kept once hours are shown, so 3605 gives
         // 1:0:5.
         int hours = FarmScreen.remainingTime / 3600;
         if(hours > 0) {
            prefix = hours + ":";
         }

         int minutes = (FarmScreen.remainingTime - hours * 3600) / 60;
         String withMinutes = minutes > 0 || hours > 0 ? prefix + minutes + ":" : prefix;
         int seconds = FarmScreen.remainingTime - hours * 3600 - minutes * 60;
         String timeText = withMinutes + seconds;
         if(FarmScreen.remainingTime == 0) {
            timeText = "hoan thanh";
         }

         // timerX and timerY are stored in map units (divided by themeIndex) and sit 10 units
         // above the frame top. The drawing below works in screen pixels.
         FarmScreen.timerX = this.x - TextRenderer.smallFont.getWidth(timeText) / 2 / this.themeIndex;
         FarmScreen.timerY = this.y - ItemRegistry.getFrame((short)this.type).height / this.themeIndex - 10;
         // The product image and the text share one left edge, which centres the text width on the
         // sprite; the text itself starts a further 10 units to the right.
         EffectPlayer.drawImage(product.startY, this.x * this.themeIndex - TextRenderer.smallFont.getWidth(timeText) / 2, this.y * this.themeIndex - ItemRegistry.getFrame((short)this.type).height - this.themeIndex * 10, 3);
         TextRenderer font = TextRenderer.smallFont;
         int textX = this.x * this.themeIndex - TextRenderer.smallFont.getWidth(timeText) / 2;
         font.drawString(painter, timeText, this.themeIndex * 10 + textX, this.y * this.themeIndex - ItemRegistry.getFrame((short)this.type).height - this.themeIndex * 10 - TextRenderer.getLineHeight() / 2 + 2, 0);
      }

   }

   @Override
   public final void update() {
   }
}
