/*
 * Selects the item labelled utilityMenu[1][2] in GameState, using the amount fixed at
 * construction.
 */
package rendaza;

final class ItemUseCallback implements Action {
	private final int amount;

	public ItemUseCallback(int amount) {
		this.amount = amount;
	}

	public final void performAction() {
		GameState.getInstance().selectItem(Labels.utilityMenu[1][2], this.amount);
	}
}
