/*
 * Menu item whose face is a SpriteEntry. paint hands the position to that entry's draw, so the
 * item's label is not drawn here.
 */
package rendaza;

final class CallbackMenuItem extends MenuItem {
   public CallbackMenuItem(String label, Action action, SpriteEntry target) {
      super(label, action);
      this.target3 = target;
   }

   @Override
   public final void paint(Painter2 graphics, int x, int y) {
      this.target3.draw(x, y);
   }

   private final SpriteEntry target3;
}
