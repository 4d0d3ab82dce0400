/*
 * Action that selects the farm cell at the tile coordinates stored when it was built.
 */
package rendaza;

final class ResetAndSelectAction implements Action {
   public ResetAndSelectAction(int tileX, int tileY) {
      this.tileX = tileX;
      this.tileY = tileY;
   }

   @Override
   public final void performAction() {
      // The returned instance is discarded; only the call itself happens before selectCell.
      FarmScreen.getInstance();
      FarmScreen.selectCell(this.tileX, this.tileY);
   }

   private int tileX;
   private int tileY;
}
