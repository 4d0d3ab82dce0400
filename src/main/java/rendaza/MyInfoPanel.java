/*
 * A singleton overlay panel drawn over whichever screen was current when it opened. onEnter
 * records that owner screen. render paints the owner first, then the panel's icons, stat lines,
 * level bars and close control. close gives control back to the owner. Sizes follow the shared
 * scale factor. update tracks a press on the close area with a short timer, so releasing inside
 * closes the panel while dragging out cancels the close.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class MyInfoPanel extends BaseScreen {

   public static MyInfoPanel instance;
   /**
    * Four row icons loaded from the myinfo assets, where the array index is the row.
    */
   public Bitmap[] icons;
   private Bitmap shadow;
   /**
    * 580 at scale 2 and 270 otherwise. It positions the right column and the close area.
    */
   private int panelWidth;
   private String text;
   /**
    * The screen that was current before this panel opened. render draws it underneath, and close
    * re-enters it.
    */
   private BaseScreen owner;
   /**
    * True while a press that started in the close area is being tracked.
    */
   private boolean pressed5;
   /**
    * Set to 5 on a press and to 0 when the touch leaves. render divides it by 3, so 5 gives sprite
    * state 1 and 0 gives state 0.
    */
   private byte pressTimer;
   private Actor2 playerRef;
   private Actor2 targetRef;
   private Bitmap cachedA;
   private Bitmap cachedB;

   public MyInfoPanel() {
      this.text = "";
      this.pressed5 = false;
      // Most offsets simply scale, but the width is 580 rather than 2*270=540.
      if(scale == 2) {
         this.panelWidth = 580;
      } else {
         this.panelWidth = 270;
      }

      this.icons = new Bitmap[4];

      for(int i = 0; i < 4; ++i) {
         this.icons[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/myinfo/icon" + i + ".png");
      }

      this.shadow = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/myinfo/shadow.png");
   }

   public static MyInfoPanel getInstance() {
      MyInfoPanel panel;
      // Created lazily on the first call, which loads all five bitmaps.
      if(instance == null) {
         panel = new MyInfoPanel();
         instance = panel;
      } else {
         panel = instance;
      }

      return panel;
   }

   @Override
   public final void render(Painter2 painter) {
      // The owner draws first so the panel appears over it. onEnter must have set owner before the
      // first render.
      this.owner.draw(painter);
      CanvasAvatar.applyCameraOffset(painter);
      // pressTimer / 3 selects the close sprite state: 5 gives 1 and 0 gives 0.
      CanvasAvatar.screenRenderer.renderSprite(painter, 0, 0, this.panelWidth, 0, this.pressTimer / 3, false);
      painter.translate(0, 0);
      // The row pitch is 23 and the margin 20, both scaled, giving 46 and 40 at scale 2.
      int rowStep = scale * 23;
      int margin = scale * 20;

      for(int row = 0; row < 4; ++row) {
         // Each icon is centered in a rowStep square. At scale 1, row 2 is centered at x 16+11=27
         // and y 20+11+46=77.
         Painter2.drawBitmapAnchored(this.icons[row], scale * 16 + rowStep / 2, scale * 20 + rowStep / 2 + row * rowStep, 3);
      }

      // info lines next to the icons
      TextRenderer.defaultFont.drawString(painter, String.valueOf(((Actor2) null).stats[0]), rowStep + scale * 16, scale * 20 + rowStep / 2 - TextRenderer.getLineHeight() / 2, 0);
      // Each text line is centered on its icon by subtracting half the line height. The rows show
      // stats[0], stats[2] and stats[3] in that order.
      TextRenderer.defaultFont.drawString(painter, String.valueOf(((Actor2) null).stats[2]), rowStep + scale * 16, scale * 20 + rowStep / 2 + rowStep - TextRenderer.getLineHeight() / 2, 0);
      TextRenderer.defaultFont.drawString(painter, String.valueOf(((Actor2) null).stats[3]), rowStep + scale * 16, scale * 20 + rowStep / 2 + (rowStep << 1) - TextRenderer.getLineHeight() / 2, 0);
      // The fourth row shows the tier plus the percent. For example, tier 3 and 40 give "3+40%".
      String levelText = String.valueOf(((Actor2) null).levelTier) + "+" + ((Actor2) null).levelPercent + "%";
      TextRenderer.defaultFont.drawString(painter, levelText, rowStep + scale * 16, scale * 20 + rowStep / 2 + rowStep * 3 - TextRenderer.getLineHeight() / 2, 0);
      Painter2.drawBitmapAnchored((Bitmap) null, this.panelWidth - ((Bitmap) null).getWidth() - scale * 20, 0, 0);
      ((Actor2) null).paintExtra(painter, this.panelWidth - ((Bitmap) null).getWidth() - scale * 20 + scale * 40, ((Bitmap) null).getHeight() + 0 - scale * 10, true);
      Painter2.drawBitmapAnchored(this.shadow, this.panelWidth - scale * 20 - this.shadow.getWidth() / 2 - scale * 20, ((Bitmap) null).getHeight() + 0 - scale * 10 - this.shadow.getHeight() / 2, 3);
      painter.translate(0, 0);
      // Two one-pixel lines in different colors form a divider, inset by 20*scale at both ends.
      painter.setColor(-16748148);
      painter.fillRect(scale * 20, 0, this.panelWidth - scale * 40, 1);
      painter.setColor(-4521992);
      painter.fillRect(scale * 20, 1, this.panelWidth - scale * 40, 1);
      // The bar row y is half the negated button height, minus 2, with 20 added at scale 1. For
      // example, a buttonHeight of 30 gives -17, then 3 at scale 1.
      int barY = (0 - ShopPanel.buttonHeight) / 2 - 2;
      if(scale == 1) {
         barY += 20;
      }

      // Left labels come from friendLevels[0..2] and right labels from [3..5]. Row 0 on the left
      // appends the tier.
      for(int row = 0; row < 3; ++row) {
         Painter2.drawBitmapAnchored((Bitmap) null, ((Bitmap) null).getWidth() / 2 + margin, row * 0 + barY, 3);
         Painter2.drawBitmapAnchored((Bitmap) null, this.panelWidth - margin - ((Bitmap) null).getWidth() / 2, row * 0 + barY, 3);
         String label = Strings.friendLevels[row] + (row == 0 ? "" + (int) ((Actor2) null).levelTier : "");
         TextRenderer.smallFont.drawString(painter, label, margin - scale * 2, row * 0 + barY - TextRenderer.getLineHeight() / 2 - scale * 2, 1);
         TextRenderer.smallFont.drawString(painter, Strings.friendLevels[row + 3], this.panelWidth - margin - ((Bitmap) null).getWidth() - scale * 2, row * 0 + barY - TextRenderer.getLineHeight() / 2 - scale * 2, 1);
      }

      // The percent beside the first bar is styleFlag when a second tier is set (not -1), and
      // levelPercent otherwise.
      if(((Actor2) null).levelTier2 != -1) {
         String percentText = String.valueOf(((Actor2) null).styleFlag) + "%";
         TextRenderer.smallFont.drawString(painter, percentText, scale * 2 + (((Bitmap) null).getWidth() + margin), barY - TextRenderer.getLineHeight() / 2 - scale * 3, 0);
      } else {
         String percentText = String.valueOf(((Actor2) null).levelPercent) + "%";
         TextRenderer.smallFont.drawString(painter, percentText, scale * 2 + (((Bitmap) null).getWidth() + margin), barY - TextRenderer.getLineHeight() / 2 - scale * 3, 0);
      }

      // Left labels are drawn again here; when a second tier is set, row 0 shows "Lv NT" with that
      // tier instead.
      for(int row = 0; row < 3; ++row) {
         if(row == 0 && ((Actor2) null).levelTier2 != -1) {
            String label = "Lv NT " + (int) ((Actor2) null).levelTier2;
            TextRenderer.smallFont.drawString(painter, label, margin - scale * 2, row * 0 + barY - TextRenderer.getLineHeight() / 2 - scale * 2, 1);
         } else {
            String label = Strings.friendLevels[row] + (row == 0 ? "" + (int) ((Actor2) null).levelTier : "");
            TextRenderer.smallFont.drawString(painter, label, margin - scale * 2, row * 0 + barY - TextRenderer.getLineHeight() / 2 - scale * 2, 1);
         }

         // Right column values come from extraData[row+2], which is indices 2 to 4.
         String valueText = String.valueOf(((Actor2) null).extraData[row + 2]);
         TextRenderer.smallFont.drawString(painter, valueText, scale * 2 + (this.panelWidth - margin), row * 0 + barY - TextRenderer.getLineHeight() / 2 - scale * 2, 0);
      }

      // At scale 2, fill images are drawn one pixel higher.
      int shift = 0;
      if(scale == 2) {
         shift = 1;
      }

      // bar fills, clipped to the percentage of the bar width
      for(int row = 0; row < 3; ++row) {
         // The left fill is clipped to a percent of the bar width. Row 0 uses levelPercent, and
         // rows 1 and 2 use extraData[0] and [1]. For example, 40 percent of a 120-pixel bar clips
         // to 48 pixels.
         Painter2.clipRect(margin + 1, row * 0 + barY, row == 0 ? ((Actor2) null).levelPercent * ((Bitmap) null).getWidth() / 100 : ((Actor2) null).extraData[row - 1] * ((Bitmap) null).getWidth() / 100, 0);
         Painter2.drawBitmapAnchored((Bitmap) null, ((Bitmap) null).getWidth() / 2 + margin + 1, row * 0 + barY - shift, 3);
         // The right fill uses extraData[row+2], the same values shown in the right column text.
         int fillWidth = ((Actor2) null).extraData[row + 2] * ((Bitmap) null).getWidth() / 100;
         Painter2.clipRect(this.panelWidth - margin - ((Bitmap) null).getWidth() + 2, row * 0 + barY, fillWidth, 0);
         Painter2.drawBitmapAnchored((Bitmap) null, this.panelWidth - margin - ((Bitmap) null).getWidth() / 2 + 1, row * 0 + barY - shift, 3);
      }

      // The clip is reset to the panel area before the bar frames are drawn.
      Painter2.clipRect(0, 0, this.panelWidth, 0 - ShopPanel.buttonHeight);

      for(int row = 0; row < 3; ++row) {
         // Frames are drawn after the fills and raised by 2*scale, so they sit over the clipped
         // fills.
         Painter2.drawBitmapAnchored((Bitmap) null, ((Bitmap) null).getWidth() / 2 + margin + 1, row * 0 + barY - scale * 2, 3);
         Painter2.drawBitmapAnchored((Bitmap) null, this.panelWidth - margin - ((Bitmap) null).getWidth() / 2 + 1, row * 0 + barY - scale * 2, 3);
      }

      // BaseScreen's render runs last, so its connection or status text sits above the panel.
      super.render(painter);
   }

   @Override
   public final void update() {
      // The base update runs first; it then calls handleInput, which is empty here.
      super.update();
      // close button area in the top-right corner
      if(CanvasAvatar.pressStarted && CanvasAvatar.isTouchInRect(this.panelWidth + 0 - scale * 20, 0 - scale * 2 - scale * 20, scale * 40, scale * 40)) {
         this.pressed5 = true;
         CanvasAvatar.pressStarted = false;
         this.pressTimer = 5;
      }

      if(this.pressed5) {
         // Moving out while the touch is held sets the timer to 0, which cancels the close on
         // release.
         if(CanvasAvatar.touchDown && !CanvasAvatar.isTouchInRect(this.panelWidth + 0 - scale * 20, 0 - scale * 2 - scale * 20, scale * 40, scale * 40)) {
            this.pressTimer = 0;
         }

         if(CanvasAvatar.tapReleased) {
            CanvasAvatar.tapReleased = false;
            this.pressed5 = false;
            // The panel closes only if the touch never left the area. A press, drag out and
            // release leaves the timer at 0 and keeps the panel open.
            if(this.pressTimer > 0) {
               this.close();
            }

            this.pressTimer = 0;
         }
      }

   }

   @Override
   public final void onEnter() {
      // The current screen must be captured before super.onEnter(), because that call makes this
      // panel the current state.
      this.owner = CanvasAvatar.currentState;
      super.onEnter();
   }

   @Override
   public final void close() {
      // Re-entering the owner makes it current again. The references are then dropped so the
      // singleton keeps no actors or cached bitmaps between openings.
      this.owner.onEnter();
      this.first = null;
      this.playerRef = null;
      this.targetRef = null;
      this.cachedA = null;
      this.cachedB = null;
   }

   @Override
   public final void release() {
      // Release is forwarded to the owner screen.
      this.owner.release();
   }
}
