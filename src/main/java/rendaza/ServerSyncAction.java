/*
 * Action that calls FarmScreen's startAction with 3 and the owner sprite's startX, then sends the
 * farm id, the stored index and that same startX through PacketSender.sendValueTriple.
 */
package rendaza;

final class ServerSyncAction implements Action
{
    private int index;
    private SpriteEntry owner;
    
    public ServerSyncAction(final int index, final SpriteEntry owner) {
        super();
        this.index = index;
        this.owner = owner;
    }
    
    @Override
    public final void performAction() {
        FarmScreen.instance.startAction((byte)3, this.owner.startX);
        PacketSender.getInstance().sendValueTriple(FarmScreen.farmId, this.index, this.owner.startX);
    }
}
