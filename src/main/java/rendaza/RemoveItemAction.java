package rendaza;

import java.util.Vector;

final class RemoveItemAction implements Action {

   private GameState state;
   private ItemRef itemRef;
   private SpriteFrame item;
   private Vector items;
   private Vector list;
   private int code;
   private int mode;


   public RemoveItemAction(Vector list, int code, int mode, SpriteFrame item, Vector items, ItemRef itemRef, GameState state) {
      this.state = state;
      this.itemRef = itemRef;
      this.item = item;
      this.items = items;
      this.list = list;
      this.code = code;
      this.mode = mode;
   }

   @Override
   public final void performAction() {
      PacketWriter.getInstance().removeItem((int)this.item.index, this.code);
      this.items.removeElementAt(ItemGridScreen.selectedIndex);
      this.list.removeElement(this.itemRef);
      // Mode 0 is the bag: the ring's grid (wearing / container) gets its lists again. Otherwise
      // it is the house storage: the house's grid (mine / storage) is rebuilt from its lists.
      if(this.mode == 0) {
         this.state.refreshItems();
      } else {
         TileMapScreen.getInstance().refreshItems();
      }
   }
}
