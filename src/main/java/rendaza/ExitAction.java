/*
 * Drops the item in the slot when the flag is nonzero or no map focus transform is set (-1), then
 * always closes the item grid.
 */
package rendaza;

final class ExitAction implements Action {

   private int flag;
   private short slot;


   public ExitAction(int flag, short slot) {
      this.flag = flag;
      this.slot = slot;
   }

   @Override
   public final void performAction() {
      if(this.flag != 0 || GameMap.focusTransform == -1) {
         GameState.dropItem(this.slot);
      }

      ItemGridScreen.getInstance().close();
   }
}
