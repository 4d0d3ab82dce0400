/*
 * Action that turns every primary item into a preview icon labelled name(count), whose action is a
 * harvest job for that slot. When the list is empty it shows a warehouse message instead.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ShowListMenuAction implements Action {
   @Override
   public final void performAction() {
      Vector items = new Vector();
      Vector objectList = FarmScreen.primaryItems;
      // The size is read once, so the loop covers the entries present when the action started.
      int size = objectList.size();

      for(int i = 0; i < size; ++i) {
         ObjectSlot slotCopy = (ObjectSlot)objectList.elementAt(i);
         items.addElement(new ItemPreviewIcon(new StringBuilder(String.valueOf(slotCopy.label)).append("(").append(slotCopy.value).append(")").toString(), new HarvestThread(slotCopy, false), slotCopy));
      }

      if(items.size() > 0) {
         FarmScreen.showMenu(items);
      } else {
         CanvasAvatar.showDialog(Labels.warehouseMessages[0], new CloseAction2());
      }

   }
}
