/*
 * Rebuilds the owner map screen's player list when the action runs.
 */
package rendaza;

final class UpdateAction implements Action {
  private TileMapScreen owner;
  
  public UpdateAction(TileMapScreen owner){
    this.owner = owner;
  }
  
  @Override
  public final void performAction() {
    this.owner.buildPlayerList();
  }
}
