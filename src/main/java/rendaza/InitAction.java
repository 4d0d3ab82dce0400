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
    // upgradeMode stays false and paintTile stays -1 during setup; both get their real values
    // only at the end.
    TileMapScreen.upgradeMode = false;
    owner.paintTile = -1;
    owner.initDialogs();
    // The tile codes are copied only once, so later inits keep the first snapshot.
    if (owner.savedTiles == null) {
      owner.savedTiles = new short[GameMap.tileCodes.length];
      for (int i = 0; i < GameMap.tileCodes.length; i++) {
        owner.savedTiles[i] = GameMap.tileCodes[i];
      }
    }
    owner.second = owner.arrowIcon;
    owner.first = new MenuItem(Strings.editMenuLabel, 5);
    owner.third = null;
    // selection is 1 only when selectedIndex is below the static tileThreshold.
    if (owner.selectedIndex < TileMapScreen.tileThreshold) {
      owner.selection = 1;
    } else {
      owner.selection = 0;
    }
    owner.paintTile = mode;
    TileMapScreen.upgradeMode = true;
  }
}
