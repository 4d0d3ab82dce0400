/*
 * Action that spawns workers for the stored item, but only while GameMap.target is set.
 */
package rendaza;

final class ShowPanelAction implements Action {
   public ShowPanelAction(ItemDef targetUser, ObjectSlot item) {
      this.target = targetUser;
      this.item = item;
   }

   @Override
   public final void performAction() {
      int placeholder = 1;
      if(GameMap.target != null) {
         FarmScreen.getInstance();
         // The second argument is 0 when the stored ItemDef's flags equal 1, and 1 otherwise.
         FarmScreen.spawnWorkers(this.item, this.target.flags == 1?0:placeholder);
      }

   }

   private ItemDef target;
   private ObjectSlot item;
}
