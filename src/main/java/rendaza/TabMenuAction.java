/*
 * Shows a four-entry image menu on FarmScreen, linking each icon and label pair to a task built
 * with its flag off or its mode set to zero.
 */
package rendaza;

import java.util.Vector;

public final class TabMenuAction implements Action {
	/**
	 * AutoFarmTask sets this at the start of its run and clears it whenever the run stops.
	 */
	public static boolean busy = false;
	public final void performAction() {
		Vector items = new Vector();
		items.addElement(new ImageMenuItem(Labels.feedIcons[0][0],Labels.feedIcons[1][0], new ItemSellTask(false)));
		items.addElement(new ImageMenuItem(Labels.feedIcons[0][1],Labels.feedIcons[1][1], new ItemNameTask(false)));
		items.addElement(new ImageMenuItem(Labels.feedIcons[0][2],Labels.feedIcons[1][2], new AutoFarmTask(false)));
		items.addElement(new ImageMenuItem(Labels.feedIcons[0][3],Labels.feedIcons[1][3], new AttackRunner(0)));
		FarmScreen.showMenu(items);
	}
}
