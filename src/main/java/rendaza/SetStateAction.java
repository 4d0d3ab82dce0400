/*
 * Enters move mode on the owner map screen for the stored index, after rebuilding its dialogs and
 * setting its origin to the screen width and view height.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class SetStateAction implements Action {
  private TileMapScreen owner;
  private int state;

  public SetStateAction(TileMapScreen owner, int state) {
    this.owner = owner;
    this.state = state;
  }

  @Override
  public final void performAction() {
    this.owner.initDialogs();
    this.owner.originX = CanvasAvatar.screenWidth;
    this.owner.originY = CanvasAvatar.viewHeight;
    TileMapScreen.moveMode = true;
    this.owner.movingIndex = this.state;
  }
}
