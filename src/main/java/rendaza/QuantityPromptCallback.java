/*
 * The first step of the quantity prompt: opens the input box under a number label and hands itself
 * to QuantityConfirmCallback, which reads the owner screen and item index from it.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class QuantityPromptCallback implements Action {
	final FarmScreen owner;
	int itemIndex;

	public QuantityPromptCallback(FarmScreen screen, int index) {
		this.owner = screen;
		this.itemIndex = index;
	}

	public final void performAction() {
		MessageBox messageBox = CanvasAvatar.inputBox;
		String str = Strings.numberLabel;
		QuantityConfirmCallback performAction = new QuantityConfirmCallback(this);
		FarmScreen owner = FarmScreen.instance;
		messageBox.show(str, performAction, 1);
	}
}
