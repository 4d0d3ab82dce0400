/*
 * Action that calls startAction on the held FarmScreen with 0 and -1, then calls
 * CanvasAvatar.clearDialogs.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ResetControllerAction implements Action
{
    private FarmScreen controller;
    
    public ResetControllerAction(final FarmScreen controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void performAction() {
        this.controller.startAction((byte)0, -1);
        CanvasAvatar.clearDialogs();
    }
}
