package rendaza;

import java.util.Vector;

/**
 * A door between levels, listed in the level data (GameMap.loadMapData). Each cell is a Position3D:
 * x and y the cell, z the 1-based level number it lies on. A tap on a cell of the current level
 * (command 83) offers to go through; EnterPortalAction takes the player to a cell on another level.
 */
public final class MapPortal {
	public String name;
	/** The marker sprite drawn on the cells (GameMap.addBaseSprite type). */
	public short iconId;
	public Vector cells = new Vector();

	public MapPortal(String name, int iconId) {
		this.name = name;
		this.iconId = (short) iconId;
	}
}
