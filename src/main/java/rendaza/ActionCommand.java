/*
 * Action that, when performed, sends a target action through PacketSender with its type as a
 * short, its column as a byte and the constant 2.
 */
package rendaza;

final class ActionCommand implements Action
{
    private int type;
    private int row;
    private int column;
    
    public ActionCommand(final int type, final int row, final int column) {
        this.type = type;
        this.row = row;
        this.column = column;
    }
    
    @Override
    public final void performAction() {
        PacketSender.getInstance().sendTargetAction((short)this.type, (byte)this.column, 2);
    }
}
