/*
 * Action that moves the farm camera, in mode 1, to the cell holding the plot without entering it.
 */
package rendaza;

final class MoveToPlotAction implements Action {
   public MoveToPlotAction(CountdownTile plot) {
      this.plot = plot;
   }

   @Override
   public final void performAction() {
      // With a cellSize of 32, a width of 70 gives column 2 through integer division.
      FarmScreen.viewport.x = this.plot.width / GameMap.cellSize;
      FarmScreen.viewport.y = this.plot.height / GameMap.cellSize;
      FarmScreen.moveCamera(FarmScreen.instance, (byte)1, FarmScreen.viewport);
   }

   private CountdownTile plot;
}
