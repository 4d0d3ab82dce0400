/*
 * Background job that walks every farm plot and sends the chosen item to each tile that is empty
 * or at frame 6 or later, first clearing an occupied one. A static running flag shared by all
 * instances stops performAction from starting a second thread while one is active.
 * MenuBuilder.visible is held true while the job runs. If the item is out of stock on a first
 * attempt, the job stops and shows a dialog whose accept action is a retry instance. That retry
 * instance refills stock with sendAndWait and carries on.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class HarvestThread implements Runnable, Action {
   public HarvestThread(ObjectSlot item, boolean retry) {
      this.item = item;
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
         int previousValue = this.item.value;
         // The stock check runs at the top of every iteration, before the tile is examined, so
         // even a tile that will be skipped can trigger the prompt or a refill. previousValue is
         // re-read after a refill so the wait below compares against the new count.
         if(GameUtils.findSlotValue(this.item.id) <= 0) {
            if(!this.retry) {
               running = false;
               MenuBuilder.visible = false;
               CanvasAvatar.showDialog(new StringBuilder(String.valueOf(Labels.warehouseMessages[1])).append(this.item.label).append("?").toString(), new HarvestThread(this.item, true));
               return;
            }

            GameUtils.sendAndWait(this.item.id, plots.size());
            previousValue = this.item.value;
         }

         CountdownTile tile = (CountdownTile)plots.elementAt(i);
         // Occupied tiles below frame 6 are left alone. Empty tiles (itemIndex -1) pass at any
         // frame.
         if(tile.frame < 6 && tile.itemIndex != -1) {
            continue;
         }

         // An occupied tile is first sent id -1, and after a 25 ms pause it is sent the item id.
         if(tile.itemIndex != -1) {
            PacketSender.getInstance().sendIdTriple(sessionId, i, -1);

            try {
               Thread.sleep(25L);
            } catch (InterruptedException e) {
               ;
            }
         }

         PacketSender.getInstance().sendIdTriple(sessionId, i, this.item.id);

         try {
            Thread.sleep(25L);
         } catch (InterruptedException e) {
            ;
         }

         // Polls every 25 ms until item.value differs from previousValue, for at most 40 rounds,
         // which is about one second per tile. An interrupted sleep just moves on.
         for(int waitCount = 0; previousValue == this.item.value && waitCount < 40; ++waitCount) {
            try {
               Thread.sleep(25L);
            } catch (InterruptedException e) {
               ;
            }
         }

         // result turns true once any tile has been sent the item, even if the wait ran out with
         // no value change.
         result = true;
      }

      running = false;
      MenuBuilder.visible = false;
      if(result) {
         CanvasAvatar.showMessage(Labels.farmActionMessages[1][2]);
      } else {
         CanvasAvatar.showMessage(Labels.plantMessages[4]);
      }

   }

   /**
    * The flag is volatile so that the worker thread's writes are visible to performAction calls on
    * other threads.
    */
   private static volatile boolean running = false;
   private final ObjectSlot item;
   private final boolean retry;
}
