/*
 * Action that resets the player's action state to 0, points the farm viewport at the plot's cell
 * and enters that plot.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.GameMidlet;

final class EnterPlotAction implements Action {
   public EnterPlotAction(CountdownTile plot) {
      this.plot = plot;
   }

   @Override
   public final void performAction() {
      GameMidlet.player.actionState = 0;
      // Integer division turns the plot's width and height into cell indices. For example, 100
      // with a cellSize of 24 gives cell 4.
      FarmScreen.viewport.x = this.plot.width / GameMap.cellSize;
      FarmScreen.viewport.y = this.plot.height / GameMap.cellSize;
      FarmScreen.enterPlot(FarmScreen.instance, this.plot);
   }

   private CountdownTile plot;
}
