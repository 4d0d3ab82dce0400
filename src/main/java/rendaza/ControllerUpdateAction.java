/*
 * Action that, when performed, passes the item definition captured at construction to FarmScreen's
 * static message handler.
 */
package rendaza;

final class ControllerUpdateAction implements Action
{
    private FarmScreen controller;
    private ItemDef message;
    
    public ControllerUpdateAction(final FarmScreen controller, final ItemDef message) {
        super();
        this.controller = controller;
        this.message = message;
    }
    
    @Override
    public final void performAction() {
        FarmScreen.handleMessage(this.message);
    }
}
