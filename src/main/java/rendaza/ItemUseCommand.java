package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Menu entry for one item. When the held frame has id -1, the frame is looked up in ItemRegistry
 * by itemId.
 */
final class ItemUseCommand extends MenuItem {

   private SpriteFrame item;
   private short itemId;
   private int mapId;
   private int count;


   public ItemUseCommand(String label, ActionDispatcher action, SpriteFrame item, short itemId, int mapId, int count) {
      super(label, action);
      this.item = item;
      this.itemId = itemId;
      this.mapId = mapId;
      this.count = count;
   }

   @Override
   public final void paintIcon(Painter2 painter, int x, int y) {
      SpriteFrame frame = this.item;
      if(this.item.id == -1) {
         frame = ItemRegistry.findItem(this.itemId);
      }

      if(frame.id != -1) {
         frame.draw(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
      }
   }

   @Override
   public final void onFocus() {
      if(ItemGridScreen.focused && this.mapId == ItemGridScreen.selectedIndex) {
         SpriteFrame frame = this.item;
         if(this.item.id == -1) {
            frame = ItemRegistry.findItem(this.itemId);
         }

         if(frame.id != -1) {
            GameState.setFrame(frame);
            ItemGridScreen.clearInfo();
            ItemGridScreen.addInfo(frame.name);
            if(this.count == -1) {
               ItemGridScreen.addInfo(CanvasAvatar.formatPrice(frame.prices[0], frame.prices[1], false));
            }

            if(frame.category == -1) {
               ItemGridScreen.addInfo(Strings.levelLabels[0] + ((SpriteLayer) frame).info);
            }
         }

      }
   }
}
