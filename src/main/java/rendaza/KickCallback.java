/*
 * Holds the actor picked in the kick menu and passes it to GameState.selectActor when chosen.
 */
package rendaza;

final class KickCallback implements Action {
	private final Actor player;

	KickCallback(Actor player) {
		this.player = player;
	}

	@Override
	public final void performAction() {
		GameState.getInstance();
		GameState.selectActor(player);
	}
	
}
