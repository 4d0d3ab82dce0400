/*
 * Action that passes a stored item id and slot to PacketSender.sendTargetAction with a fixed third
 * argument of 1.
 */
package rendaza;

final class SendRequestAction2 implements Action
{
    private int itemId;
    private int count;
    private int slot;
    
    public SendRequestAction2(final int itemId, final int count, final int slot) {
        super();
        this.itemId = itemId;
        this.count = count;
        this.slot = slot;
    }
    
    @Override
    public final void performAction() {
        final PacketSender sender = PacketSender.getInstance();
        // The casts keep only the low 16 and 8 bits, so itemId 70000 becomes 4464 and slot 300
        // becomes 44.
        final short n = (short)this.itemId;
        final byte b = (byte)this.slot;
        sender.sendTargetAction(n, b, 1);
    }
}
