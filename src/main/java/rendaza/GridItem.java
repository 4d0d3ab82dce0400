package rendaza;

// Menu item that draws one cell of ScrollableMenu's grid.
final class GridItem extends MenuItem {
    private int index;

    public GridItem(final String label, final ToggleAction action, final int index) {
        super(label, action);
        this.index = index;
    }

    @Override
    public final void paint(final Painter2 g, final int x, final int y) {
        int row = 0;
        int column = index;
        // Every index at or past the frame count maps to row 1. With 4 columns, index 6 becomes
        // row 1, column 2.
        if (index >= ScrollableMenu.instance.frameCount) {
            column = index % ScrollableMenu.instance.frameCount;
            row = 1;
        }
        ScrollableMenu.instance.drawTile(row, column, x, y, 3);
    }
}
