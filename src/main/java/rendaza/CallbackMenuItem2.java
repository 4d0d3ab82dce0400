/*
 * Menu entry whose painting is handed to a SpriteEntry given at construction; the painter argument
 * is not used.
 */
package rendaza;

final class CallbackMenuItem2 extends MenuItem {
      private SpriteEntry callback;

      public CallbackMenuItem2(String str, int kind, SpriteEntry callback) {
         super(str, kind, (byte)0);
         this.callback = callback;
      }

      @Override
      public final void paint(Painter2 painter, int x, int y) {
         this.callback.draw(x, y);
      }
   }
