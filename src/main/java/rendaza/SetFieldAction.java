/*
 * Action that copies the source slot's id into Portal.portalId when type is 2, and into
 * Checkpoint.checkpointId for any other type.
 */
package rendaza;

final class SetFieldAction implements Action
{
    private byte type;
    private ObjectSlot source;
    
    public SetFieldAction(final byte type, final ObjectSlot source) {
        super();
        this.type = type;
        this.source = source;
    }
    
    @Override
    public final void performAction() {
        if (this.type == 2) {
            Portal.portalId = this.source.id;
        }
        else {
            Checkpoint.checkpointId = this.source.id;
        }
    }
}
