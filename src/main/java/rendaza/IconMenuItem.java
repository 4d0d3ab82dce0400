/*
 * Menu entry drawn as EffectPlayer image 65 at the given position; the painter is unused.
 */
package rendaza;

final class IconMenuItem extends MenuItem {
      public IconMenuItem(String str) {
         super(str, 11);
      }

      @Override
      public final void paint(Painter2 painter, int x, int y) {
         EffectPlayer.drawImage(65, x, y, 3);
      }
   }
