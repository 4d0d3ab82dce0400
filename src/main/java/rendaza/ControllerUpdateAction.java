package rendaza;

final class ControllerUpdateAction implements Action
{
    private FarmScreen controller;
    private UserProfile message;
    
    public ControllerUpdateAction(final FarmScreen controller, final UserProfile message) {
        super();
        this.controller = controller;
        this.message = message;
    }
    
    @Override
    public final void performAction() {
        // Delegates to the static FarmScreen.handleMessage with the stored message.
        FarmScreen.handleMessage(this.message);
    }
}
