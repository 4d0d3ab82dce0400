/*
 * Action that builds a menu of inventory slots with ids 111 to 115 inclusive. Each entry is
 * labelled with its product name and count and is bound to a gather task with the sprite entry as
 * its face. When no such slot exists, it shows a warehouse message whose action closes it.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ShowItemMenuAction implements Action {
   @Override
   public final void performAction() {
      Vector menuItems = new Vector();
      Vector inventory = FarmScreen.slots;
      // Items 111 and 112 are requested one unit each when out of stock, before the inventory is
      // scanned.
      if(GameUtils.findSlotValue(111) <= 0) {
         GameUtils.sendAndWait(111, 1);
      }
      
      if(GameUtils.findSlotValue(112) <= 0) {
         GameUtils.sendAndWait(112, 1);
      }

      for(int i = 0; i < inventory.size(); ++i) {
         ObjectSlot slot = (ObjectSlot)inventory.elementAt(i);
         if(slot.id >= 111 && slot.id <= 115) {
            SpriteEntry entry = FarmScreen.findProductById(slot.id);
            // Example: a product labelled X with a slot value of 4 appears as X(4).
            menuItems.addElement(new CallbackMenuItem(new StringBuilder(String.valueOf(entry.label)).append("(").append(slot.value).append(")").toString(), new GatherTask(slot.id, false), entry));
         }
      }

      if(menuItems.size() > 0) {
         FarmScreen.showMenu(menuItems);
      } else {
         CanvasAvatar.showDialog(Labels.warehouseMessages[4], new CloseAction2());
      }

   }
}
