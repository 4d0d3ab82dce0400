/*
 * A menu item that draws one frame of the current level's sprite sheet, picked by spriteId, one
 * pixel inside its cell.
 */
package rendaza;

final class IconItem extends MenuItem {

    private int spriteId;

    public IconItem(String label, InitAction action, int spriteId) {
        super(label, action);
        this.spriteId = spriteId;
    }

    @Override
    public final void paint(Painter2 painter, int x, int y) {
        GameMap.levelInfo.drawFrameAt(this.spriteId, x + 1, y + 1, 0, 3);
    }
}
