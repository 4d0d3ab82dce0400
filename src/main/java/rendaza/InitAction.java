package rendaza;

final class InitAction implements Action {
  private TileMapScreen owner;
  private int mode;
  
  public InitAction(TileMapScreen owner, int mode){
    this.owner = owner;
    this.mode = mode;
  }
  
  @Override
  public final void performAction() {
    // editingTiles stays false and currentMode stays -1 during setup; both get their real values
    // only at the end.
    TileMapScreen.editingTiles = false;
    owner.currentMode = -1;
    owner.prepareEdit();
    // The tile codes are copied only once, so later inits keep the first snapshot.
    if (owner.savedTiles == null) {
      owner.savedTiles = new short[GameMap.tileCodes.length];
      for (int i = 0; i < GameMap.tileCodes.length; i++) {
        owner.savedTiles[i] = GameMap.tileCodes[i];
      }
    }
    owner.savedArrowIcon = owner.arrowIcon;
    owner.menuItem = new MenuItem(Strings.editMenuLabel, 5);
    owner.selectedMenu = null;
    // pendingCount is 1 only when selectedIndex is below the static itemCount.
    if (owner.selectedIndex < TileMapScreen.itemCount) {
      owner.pendingCount = 1;
    } else {
      owner.pendingCount = 0;
    }
    owner.currentMode = mode;
    TileMapScreen.editingTiles = true;
  }
}
