/*
 * With mode 0 it requests the item at the stored index. Otherwise it buys the selected item for
 * the selected actor, or for -1 when none is selected.
 */
package rendaza;

final class SwitchAction implements Action {

   private int index;
   private ShopPanel source;
   private int mode;


   public SwitchAction(int index, ShopPanel source) {
      this.index = index;
      this.source = source;
      this.mode = 0;
   }

   @Override
   public final void performAction() {
      if(this.mode == 0) {
         PacketWriter.getInstance().requestItem(this.index);
      } else {
         PacketWriter.getInstance().buy(GameState.selectedItem, GameState.selectedActor != null?GameState.selectedActor.targetId2:-1);
      }

   }
}
