/*
 * Draws a SpriteFrame centered in an ItemGridScreen cell. A click counts only when unitIndex
 * equals the grid's selected index. It then makes the frame GameState's current frame and rebuilds
 * the popup with its name, currency text from its first two parts, its cost description and the
 * player's displayText.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

// Grid cell for one SpriteFrame; when its cell is the selected one, it is selected and its details fill the popup.
final class UnitItem extends MenuItem {
	private SpriteFrame unit;
	private int unitIndex;







	public UnitItem(final String label, final LoadAction2 action, final SpriteFrame unit, final int unitIndex) {
		super(label, action);
		this.unit = unit;
		this.unitIndex = unitIndex;
	}

	@Override
	public final void paint(final Painter2 graphics, final int x, final int y) {
		this.unit.drawAt(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
	}

	@Override
	public final void onClick() {
		if (this.unitIndex == ItemGridScreen.selectedIndex) {
			ItemGridScreen.clearPopup();
			GameState.setFrame(this.unit);
			ItemGridScreen.addPopupItem(String.valueOf("") + ItemRegistry.getName(this.unit));
			ItemGridScreen.addPopupItem(
					CanvasAvatar.formatCurrency(this.unit.parts[0], this.unit.parts[1], false));
			ItemGridScreen.addPopupItem(String.valueOf(Strings.costLabel) + ItemRegistry.describe(this.unit));
			ItemGridScreen.addPopupItem(
					String.valueOf(Strings.haveLabel) + GameMidlet.player.displayText);
		}
	}
}
