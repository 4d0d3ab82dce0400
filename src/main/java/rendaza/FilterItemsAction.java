/*
 * Asks to confirm deleting the item at the grid's selected index. That index counts only items
 * that resolve to a registry frame whose kind is not 30 or 40.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class FilterItemsAction implements Action {

   private GameState state;
   private Vector items;
   private int mode;
   private int code;


   public FilterItemsAction(GameState state, Vector items, int mode, int code) {
      this.state = state;
      this.items = items;
      this.code = code;
      this.mode = mode;
   }

   @Override
   public final void performAction() {
      // Only the filtered list is indexed by selectedIndex, so left-out kinds never shift the
      // selection.
      Vector filtered = new Vector();

      // kinds 30 and 40 are left out of the selectable list
      for(int i = 0; i < this.items.size(); ++i) {
         ItemRef ref = (ItemRef)this.items.elementAt(i);
         SpriteFrame frame = ItemRegistry.findItem(ref.code);
         if(frame != null && frame.kind != 30 && frame.kind != 40) {
            filtered.addElement(ref);
         }
      }

      // The selected index is checked against the filtered size. For example, index 3 with three
      // kept items shows nothing.
      if(ItemGridScreen.selectedIndex < filtered.size()) {
         ItemRef ref = (ItemRef)filtered.elementAt(ItemGridScreen.selectedIndex);
         SpriteFrame frame = ItemRegistry.findItem(ref.code);
         // Special item kinds can be deleted only in mode 1. Other items can be deleted in any
         // mode.
         if(!ItemRegistry.isSpecialItem((int)frame.kind) || this.mode == 1) {
            // Passes both the full list and the filtered list, along with the chosen ref and
            // frame, so the removal can update both lists.
            CanvasAvatar.showDialog(Strings.confirmDelete, new RemoveItemAction(this.items, this.mode, this.code, frame, filtered, ref, GameState.instance));
         }
      }

   }
}
