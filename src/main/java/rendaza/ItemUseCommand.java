/*
 * A menu entry that draws an item frame centered in a grid cell. When it is clicked while it is
 * the selected cell and the grid needs a refresh, it fills the grid popup with the item's label
 * and details.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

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
   public final void paint(Painter2 painter, int x, int y) {
      SpriteFrame frame = this.item;
      // An index of -1 marks a placeholder frame, so the frame is resolved by itemId.
      if(this.item.index == -1) {
         frame = ItemRegistry.findItem(this.itemId);
      }

      // If the frame is still -1 after the lookup, nothing is drawn.
      if(frame.index != -1) {
         // Anchor 3 centers the frame in the cell. For example, a cellSize of 40 places it at
         // x+20, y+20.
         frame.drawAt(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
      }
   }

   @Override
   public final void onClick() {
      // The click acts only when this entry's mapId matches the grid's selected index and a
      // refresh is pending.
      if(ItemGridScreen.needsRefresh && this.mapId == ItemGridScreen.selectedIndex) {
         SpriteFrame frame = this.item;
         if(this.item.index == -1) {
            frame = ItemRegistry.findItem(this.itemId);
         }

         if(frame.index != -1) {
            GameState.setFrame(frame);
            ItemGridScreen.clearPopup();
            ItemGridScreen.addPopupItem(frame.label);
            // A count of -1 adds a currency line built from the frame's first two parts.
            if(this.count == -1) {
               ItemGridScreen.addPopupItem(CanvasAvatar.formatCurrency(frame.parts[0], frame.parts[1], false));
            }

            // Frames of kind -1 are read as SpriteLayer and show their mode after the first level
            // label.
            if(frame.kind == -1) {
               ItemGridScreen.addPopupItem(Strings.levelLabels[0] + ((SpriteLayer) frame).mode);
            }
         }

      }
   }
}
