/*
 * On a background thread, hides each farm plot, sets its map tile to code 37 and sends a value-100
 * request for the plot's index, pausing 25 ms between plots, then shows a done message.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ResetPositionsTask implements Runnable, Action {
	public final void performAction() {
		new Thread(this).start();
	}

	public final void run() {
		int couItem = FarmScreen.farmId;
		Vector plots = FarmScreen.plots;
		for (int i = 0; i < plots.size(); ++i) {
			CountdownTile tile = (CountdownTile) plots.elementAt(i);
			tile.visible = false;
			short[] tileCodes = GameMap.tileCodes;
			// Map codes are stored row by row, so the cell index is row times column count plus
			// column.
			int j = (tile.tileY * GameMap.mapCols);
			tileCodes[(j + tile.tileX)] = 37;
			PacketSender.getInstance().sendValueTriple(couItem, i, 100);
			try {
				Thread.sleep(25L);
			} catch (InterruptedException e) {
			}
		}
		CanvasAvatar.showMessage(Labels.farmActionMessages[1][0]);
	}
}
