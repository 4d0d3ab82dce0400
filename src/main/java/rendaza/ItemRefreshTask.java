/*
 * Refreshes the tile given at construction on the current FarmScreen instance.
 */
package rendaza;

final class ItemRefreshTask implements Action {
	private CountdownTile target;

	public ItemRefreshTask(CountdownTile tile) {
		this.target = tile;
	}

	@Override
	public final void performAction() {
		FarmScreen.refreshTile(FarmScreen.getInstance(), this.target);
	}
}
