package rendaza;

final class TileFrameSprite extends MenuItem {

    private int index;

    public TileFrameSprite(String group, int type, int index) {
        super(group, type);
        this.index = index;
    }

    @Override
    public final void paint(Painter2 g, int x, int y) {
        int idx = 0;
        int idx2 = index;
        // Indices past the first tile row move to row 1. With 10 frames per row, index 13 draws
        // row 1, column 3.
        if (index >= ScrollableMenu.instance.frameCount) {
            idx = 1;
            idx2 = index % ScrollableMenu.instance.frameCount;
        }
        ScrollableMenu.instance.drawTile(idx, idx2, x, y, 3);
    }
}
