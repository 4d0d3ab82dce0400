/*
 * Menu icon drawn from ScrollableMenu's tile sheet by index.
 */
package rendaza;

final class TileFrameSprite extends MenuItem {

    private int index;

    public TileFrameSprite(String group, int type, int index) {
        super(group, type);
        this.index = index;
    }

    @Override
    public final void paint(Painter2 g, int x, int y) {
        int row = 0;
        int column = index;
        // Indices from frameCount upward wrap into row 1; with frameCount 10, index 13 draws row
        // 1, column 3.
        if (index >= ScrollableMenu.instance.frameCount) {
            row = 1;
            column = index % ScrollableMenu.instance.frameCount;
        }
        ScrollableMenu.instance.drawTile(row, column, x, y, 3);
    }
}
