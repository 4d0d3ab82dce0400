/*
 * Menu entry drawn as frame mode of FarmScreen.toggleSprites: frame 0 with the plain constructor,
 * frame 1 when built with an Action callback.
 */
package rendaza;

final class ToggleMenuItem extends MenuItem {
      private int mode = 0;

      public ToggleMenuItem(String str) {
         super(str, 1);
      }

      public ToggleMenuItem(String str, Action callback) {
         super(str, callback);
         this.mode = 1;
      }

      @Override
      public final void paint(Painter2 painter, int x, int y) {
         FarmScreen.toggleSprites.drawFrameAt(this.mode, x, y, 0, 3);
      }
   }
