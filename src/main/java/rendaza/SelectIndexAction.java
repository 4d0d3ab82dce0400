/*
 * Action that passes its stored index to select on the shared farm screen instance.
 */
package rendaza;

final class SelectIndexAction implements Action {
   public SelectIndexAction(int selectedIndex) {
      this.index = selectedIndex;
   }

   @Override
   public final void performAction() {
      FarmScreen.instance.select(this.index);
   }

   private int index;
}
