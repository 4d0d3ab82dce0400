/*
 * Fills the list scroller for the current map: an auto-jewel entry only on level 23 with a
 * positive selection, a teacher-zone entry on every level except 25, and two utility entries with
 * amounts 4 and 5.
 */
package rendaza;

import java.util.Vector;

final class MenuBuilderAction implements Action {
	public final void performAction() {
		Vector items = new Vector();
		if ((GameMap.levelId == 23) && (StatusTask.selectedIndex > 0)) {
			items.addElement(new MenuItem(Labels.autoJewelMessages[0], new StatusTask(true, -1)));
		}
		if (GameMap.levelId != 25) {
			items.addElement(new MenuItem(Labels.teacherZone, new SendCommandAction()));

		}
		items.addElement(new MenuItem(Labels.utilityMenu[1][2]+" 1", new ItemUseCallback(4)));
		items.addElement(new MenuItem(Labels.utilityMenu[1][2]+" 2", new ItemUseCallback(5)));
		ListScroller.getInstance().setItems(items);
	}
}
