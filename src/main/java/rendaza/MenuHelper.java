/*
 * Static helpers for the auto menu. While MenuParam is enabled, checkMessage counts messages equal
 * to one of two labels and flags a message containing a third label. addMenuItems places a toggle
 * entry at index 0 and a third entry at index 1.
 */
package rendaza;

import java.util.Vector;

final class MenuHelper {
	public static int firstMatchCount = 0;
	public static int secondMatchCount = 0;
	public static boolean containsFlag = false;

	public static void sendAction2() {
		BattleScreen.instance.onPointerDrag(2, 0);
	}

	public static void checkMessage(String message) {
		if (MenuParam.enabled) {
			// The checks run in order and only one can match, so a message containing label L is
			// never counted as M or N.
			if (message.indexOf(StringTable.getLabelL()) != -1) {
				containsFlag = true;
			} else if (message.equals(StringTable.getLabelM())) {
				firstMatchCount++;
			} else if (message.equals(StringTable.getLabelN())){
				secondMatchCount++;
			}
		}
	}

	public static void addMenuItems(Vector items) {
		if (MenuParam.enabled) {
			items.insertElementAt(new MenuItem(Labels.autoMenuLabels[0], new MenuParam(2)),0);
		} else {
			items.insertElementAt(new MenuItem(Labels.autoMenuLabels[1], new MenuParam(1)),0);
		}
		items.insertElementAt(new MenuItem(Labels.autoMenuLabels[2], new MenuParam(3)),1);
	}

	public static void sendAction50() {
		BattleScreen.instance.onPointerDrag(50, 0);
	}
}
