/*
 * The second step of the quantity prompt: parses the typed count, reads the two unit costs from
 * the sprite at the prompt's item index, and opens a confirm dialog with the totals and two
 * options.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class QuantityConfirmCallback implements Action {
	private QuantityPromptCallback parent;

	QuantityConfirmCallback(QuantityPromptCallback prompt) {
		this.parent = prompt;
	}

	public final void performAction() {
		// Non-numeric input is ignored: no dialog is shown.
		int i;
		try {
			i = Integer.parseInt(CanvasAvatar.inputBox.getText());
		} catch (NumberFormatException e) {
			return;
		}
		SpriteData sprite = EffectPlayer.getSprite(this.parent.itemIndex);
		int j = sprite.offsets[0];
		int k = sprite.offsets[1];
		FarmScreen screen1 = this.parent.owner;
		QuantityOption option1 = new QuantityOption(this.parent.itemIndex, i,j, 1);
		FarmScreen screen2 = this.parent.owner;
		QuantityOption option2 = new QuantityOption(this.parent.itemIndex, i,j, 2);
		FarmScreen screen3 = this.parent.owner;
		// Each total is a unit cost times the count: offsets {20, 3} with 5 typed give 100 and 15.
		// Both options carry the first unit cost and differ only in their last argument.
		CanvasAvatar.showConfirmDialog(j * i, k * i,option1, option2, new PlaceholderTask());
	}
}
