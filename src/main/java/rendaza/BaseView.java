/*
 * Base for views, with empty update and draw hooks that subclasses override as needed.
 */
package rendaza;

public class BaseView {
   public void update() {
   }

   public void draw(Painter2 painter) {
   }
}
