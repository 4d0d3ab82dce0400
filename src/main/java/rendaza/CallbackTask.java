/*
 * Menu item that delegates painting to a held sprite entry at the given coordinates, ignoring the
 * painter passed in.
 */
package rendaza;

final class CallbackTask extends MenuItem {
    private SpriteEntry listener;
    
    public CallbackTask(final String id, final ItemUseTask action, final SpriteEntry handler) {
        super(id, action);
        this.listener = handler;
    }
    
    @Override
    public final void paint(final Painter2 graphics, final int value2, final int value3) {
        this.listener.draw(value2, value3);
    }
}
