package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The modal message dialog held in CanvasAvatar.dialog: a wrapped text in a popup box with one to
 * three buttons, which are this screen's soft keys. show() makes it CanvasAvatar.activeDialog;
 * close() hides it. A lone button is the centre key; two are the left and right keys.
 * The statics are the busy spinner and loading images the painters load for the wait screens.
 */
public final class BusyIndicator extends BaseScreen2 {
   public static FrameImage spinner;
   public static Bitmap loadingBackground;
   public static Bitmap loadingImage;
   /** Height of a dialog button row, set by the painter that loads the button images. */
   public static int spacing;

   /** True while the dialog is not shown. */
   public boolean hidden = true;
   private String text = "";
   private String[] lines = new String[0];
   private int boxX;
   private int boxY;
   private int boxWidth;
   private int boxHeight;

   public final void show(String text, MenuItem center) {
      this.open(text, null, center, null);
   }

   public final void show(String text, MenuItem left, MenuItem right) {
      this.open(text, left, null, right);
   }

   public final void show(String text, MenuItem left, MenuItem center, MenuItem right) {
      this.open(text, left, center, right);
   }

   private void open(String text, MenuItem left, MenuItem center, MenuItem right) {
      this.text = text == null ? "" : text;
      this.first = left;
      this.second = center;
      this.third = right;
      this.hidden = false;
      this.relayout();
      CanvasAvatar.activeDialog = this;
   }

   public final void close() {
      this.hidden = true;
      if(CanvasAvatar.activeDialog == this) {
         CanvasAvatar.activeDialog = null;
      }
   }

   /**
    * Wraps the text to the box width and places the box and its buttons in the screen centre.
    * Called on show and again when the screen size changes; a hidden dialog is left as it is.
    */
   public final void relayout() {
      if(this.hidden) {
         return;
      }

      int lineHeight = TextRenderer.defaultFont.getLineHeight();
      this.boxWidth = CanvasAvatar.screenWidth - 40 * scale;
      this.lines = TextRenderer.defaultFont.wrap(this.text, this.boxWidth - 20 * scale);
      this.boxHeight = this.lines.length * lineHeight + spacing + 30 * scale;
      this.boxX = (CanvasAvatar.screenWidth - this.boxWidth) / 2;
      this.boxY = (CanvasAvatar.screenHeight - this.boxHeight) / 2;
      int buttonY = this.boxY + this.boxHeight - spacing - 5 * scale;
      int centerX = CanvasAvatar.screenWidth / 2;
      int side = this.boxWidth / 3;
      if(this.first != null) {
         this.first.posX = this.second == null ? centerX - side / 2 : centerX - side;
         this.first.posY = buttonY;
      }

      if(this.second != null) {
         this.second.posX = centerX;
         this.second.posY = buttonY;
      }

      if(this.third != null) {
         this.third.posX = this.second == null ? centerX + side / 2 : centerX + side;
         this.third.posY = buttonY;
      }

   }

   @Override
   public final void render(Painter2 g) {
      if(!this.hidden) {
         CanvasAvatar.screenRenderer.renderSprite(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight, -1, false);
         int lineHeight = TextRenderer.defaultFont.getLineHeight();
         int y = this.boxY + 10 * scale;

         for(int i = 0; i < this.lines.length; ++i) {
            TextRenderer.defaultFont.drawString(g, this.lines[i], CanvasAvatar.screenWidth / 2, y, 2);
            y += lineHeight;
         }

         CanvasAvatar.screenRenderer.drawTriple(g, this.first, this.second, this.third);
      }
   }

   @Override
   public final void update() {
      if(!this.hidden) {
         super.update();
      }
   }

   /**
    * A button with neither action nor target carries a command of the screen under the dialog,
    * as MessageBox passes its commands on.
    */
   @Override
   public final void onPointerDrag(int type, int param) {
      CanvasAvatar.currentState.onPointerDrag(type, param);
   }
}
