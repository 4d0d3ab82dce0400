/*
 * Action that clears FarmScreen's pending request, then sends the stored item definition through
 * PacketSender.sendSlot with second argument 1.
 */
package rendaza;

final class ResendMessageAction implements Action
{
    private ItemDef message;
    
    public ResendMessageAction(final ItemDef message) {
        super();
        this.message = message;
    }
    
    @Override
    public final void performAction() {
        FarmScreen.pendingRequest = null;
        PacketSender.getInstance().sendSlot(this.message, 1);
    }
}
