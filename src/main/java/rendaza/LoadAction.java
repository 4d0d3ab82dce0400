/*
 * Runs the owner screen's item search with the text fixed when the action was created.
 */
package rendaza;

final class LoadAction implements Action {
  private String text;
  private TileMapScreen owner;
  
  public LoadAction(TileMapScreen owner, String text){
    this.text = text;
    this.owner = owner;
  }
  
  @Override
  public final void performAction() {
    this.owner.searchItems(this.text);
  }
}
