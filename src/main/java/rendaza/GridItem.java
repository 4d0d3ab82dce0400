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
        int n = 0;
        int n2 = index;
        // Every index at or past the frame count maps to row 1. With 4 columns, index 6 becomes
        // row 1, column 2.
        if (index >= ScrollableMenu.instance.frameCount) {
            n2 = index % ScrollableMenu.instance.frameCount;
            n = 1;
        }
        ScrollableMenu.instance.drawTile(n, n2, x, y, 3);
    }
}
