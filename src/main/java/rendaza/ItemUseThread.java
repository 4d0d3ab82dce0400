/*
 * Background job that goes over each plot below frame 6. It sends item 123 when the tile shows its
 * flag and item 124 when it shows its badge, so a tile with both gets two sends. A static running
 * flag allows one thread at a time, and MenuBuilder.visible stays true while it works. On missing
 * stock it either stops with a dialog offering a retry instance or, as that retry, calls
 * sendAndWait for the item before sending. It waits for no value change; it only pauses 25 ms
 * after each send.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemUseThread implements Runnable, Action {
   public ItemUseThread(boolean retry) {
      this.retry = retry;
   }

   @Override
   public final void performAction() {
      if(!running) {
         running = true;
         (new Thread(this)).start();
      }

   }

   @Override
   public final void run() {
      running = true;
      MenuBuilder.visible = true;
      int sessionId = FarmScreen.farmId;
      Vector plots = FarmScreen.plots;
      boolean result = false;

      for(int i = 0; i < plots.size(); ++i) {
         CountdownTile tile = (CountdownTile)plots.elementAt(i);
         // Tiles at frame 6 or later, and tiles with neither marker, are skipped without any stock
         // check.
         if(tile.frame < 6 && (tile.showFlag || tile.showBadge)) {
            int slotId;
            if(tile.showFlag) {
               // slotId holds the stock count from findSlotValue, and zero or less means none is
               // in stock.
               slotId = GameUtils.findSlotValue(123);
               if(slotId <= 0) {
                  if(!this.retry) {
                     running = false;
                     MenuBuilder.visible = false;
                     CanvasAvatar.showDialog(Labels.warehouseMessages[2], new ItemUseThread(true));
                     return;
                  }

                  // On the retry pass, stock is requested with the plot count as the quantity
                  // argument. The send then goes ahead without checking the count again.
                  GameUtils.sendAndWait(123, plots.size());
               }

               PacketSender.getInstance().sendValueTriple(sessionId, i, 123);

               try {
                  Thread.sleep(25L);
               } catch (InterruptedException e) {
                  ;
               }

               // result records that at least one send happened, and it picks the success message
               // at the end.
               result = true;
            }

            if(tile.showBadge) {
               slotId = GameUtils.findSlotValue(124);
               if(slotId <= 0) {
                  if(!this.retry) {
                     running = false;
                     MenuBuilder.visible = false;
                     CanvasAvatar.showDialog(Labels.warehouseMessages[3], new ItemUseThread(true));
                     return;
                  }

                  GameUtils.sendAndWait(124, plots.size());
               }

               PacketSender.getInstance().sendValueTriple(sessionId, i, 124);

               try {
                  Thread.sleep(25L);
               } catch (InterruptedException e) {
                  ;
               }

               result = true;
            }
         }
      }

      running = false;
      MenuBuilder.visible = false;
      if(result) {
         CanvasAvatar.showMessage(Labels.farmActionMessages[1][3]);
      } else {
         CanvasAvatar.showMessage(Labels.plantMessages[0]);
      }

   }

   /**
    * Shared by all instances. It is reset on every early return so a later tap can start the job
    * again.
    */
   private static boolean running = false;
   private final boolean retry;
}
