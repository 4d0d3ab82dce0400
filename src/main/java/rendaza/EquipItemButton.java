/*
 * A menu cell that draws an item's icon centred in a grid cell. When it is clicked while it is the
 * grid's selected cell, it fills the popup with the item's name and duration, its price and its
 * description.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class EquipItemButton extends MenuItem {
	private ItemDef item;
	private int index;

	public EquipItemButton(String label, ControllerUpdateAction action, ItemDef profile, int slotIndex) {
		super(label, action);
		this.item = profile;
		this.index = slotIndex;
	}

	public final void paint(Painter2 g, int x, int y) {
		EffectPlayer.drawImage(this.item.icon, ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
	}
	public final void onClick() {
		// Item cells are indexed after the effect cells, so the effect count is subtracted from
		// the selected index: with 6 effects, selected index 8 matches item slot 2.
		if (ItemGridScreen.needsRefresh && index == ItemGridScreen.selectedIndex - EffectPlayer.effects.length) {
			ItemGridScreen.clearPopup();
			ItemGridScreen.addPopupItem(this.item.name + "(" + this.item.growMinutes + Strings.day + ")");
			ItemGridScreen.addPopupItem(Strings.priceLabel+ CanvasAvatar.formatCurrency(item.costs[0], item.costs[1], true));
			ItemGridScreen.addPopupItem(this.item.description);
		}
	}
}
