/*
 * Draws the ItemRegistry part indexed by slot.count, centered in its grid cell. A click rebuilds
 * the popup with the slot's label, a thousands-formatted price from pos[0] and the player's
 * displayText, but only when ItemGridScreen needs a refresh and this entry is the selected one.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

// Grid item for an ObjectSlot; fills the popup with its details when its cell is selected.
final class TargetItem extends MenuItem {
	private ObjectSlot slot;
	private int playerIndex;

	public TargetItem(final String label, final SelectAction action, final ObjectSlot slot, final int playerIndex) {
		super(label, action);
		this.slot = slot;
		this.playerIndex = playerIndex;
	}

	@Override
	public final void paint(final Painter2 g, final int n, final int n2) {
		ItemRegistry.parts[slot.count]
				.draw(ItemGridScreen.cellSize / 2 + n, ItemGridScreen.cellSize / 2 + n2, 3);
	}

	@Override
	public final void onClick() {
		if (ItemGridScreen.needsRefresh && playerIndex == ItemGridScreen.selectedIndex) {
			ItemGridScreen.clearPopup();
			ItemGridScreen.addPopupItem(slot.label);
			ItemGridScreen.addPopupItem(
					String.valueOf(Strings.priceLabel) + CanvasAvatar.formatThousands(slot.pos[0]) + Strings.coin);
			ItemGridScreen.addPopupItem(String.valueOf(Strings.haveLabel) + GameMidlet.player.displayText);
		}
	}
}
