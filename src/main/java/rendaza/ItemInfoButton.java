/*
 * A menu cell for one effect slot, drawing frame 7 of the slot's sprite centred in a grid cell.
 * When it is clicked while it is the selected index, it fills the popup with the sprite's label
 * and hours, price, level and yield.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemInfoButton extends MenuItem {
	private int slot;

	public ItemInfoButton(String label, Action action, int slot) {
		super(label, action);
		this.slot = slot;
	}

	public final void paint(Painter2 g, int x, int y) {
		SpriteData sprite = EffectPlayer.effects[this.slot];
		sprite.draw(7, x + ItemGridScreen.cellSize / 2, y + ItemGridScreen.cellSize / 2, 3);
	}
	public final void onClick() {
		if (ItemGridScreen.needsRefresh && this.slot == ItemGridScreen.selectedIndex) {
			ItemGridScreen.clearPopup();
			ItemGridScreen.addPopupItem(EffectPlayer.effects[this.slot].label+"("+EffectPlayer.effects[this.slot].srcX  + Strings.hours + ")");
			ItemGridScreen.addPopupItem(Strings.priceLabel+CanvasAvatar.formatCurrency(EffectPlayer.effects[this.slot].offsets[0], EffectPlayer.effects[this.slot].offsets[1], false));
			ItemGridScreen.addPopupItem(Strings.levelLabels[2] + ": "+ EffectPlayer.effects[this.slot].srcY);
			// When useAtlas is set, srcWidth is looked up as a product id and that product's label
			// follows the formatted yield; otherwise only the number is shown.
			if (EffectPlayer.effects[this.slot].useAtlas) {
				SpriteEntry product = FarmScreen.findProductById(EffectPlayer.effects[this.slot].srcWidth);
				ItemGridScreen.addPopupItem("Sản lượng: " + CanvasAvatar.formatThousands(EffectPlayer.effects[this.slot].srcHeight) + " " + product.label);
			} else {
				ItemGridScreen.addPopupItem("Sản lượng: " + CanvasAvatar.formatThousands(EffectPlayer.effects[this.slot].srcHeight));
			}
		}
	}
}
