/*
 * Arc menu entry for an inventory item. It draws the registry graphic when findItem knows the
 * code, else a loading animation stepped by onClick, which CircleMenuScreen.release calls for
 * every item.
 */
package rendaza;

final class AnimatedItemSprite extends MenuItem {

    private ItemRef item;
    private byte frame;

    public AnimatedItemSprite(String tribe, ItemUseAction3 action, ItemRef item) {
        super(tribe, action);
        this.item = item;
    }

    @Override
    public final void paint(Painter2 g, int x, int y) {
        if (ItemRegistry.findItem(item.code).index != -1) {
            ItemRegistry.drawItem(item.code, x, y, 3);
        } else {
            CircleMenuScreen.loadingImage.drawFrameAt(frame / 3, x, y, 0, 3);
        }
    }

    @Override
    public final void onClick() {
        frame++;
        // Frames 0 to 8 map to loading frames 0 to 2, each shown for three calls.
        if (frame >= 9) {
            frame = 0;
        }
    }
}
