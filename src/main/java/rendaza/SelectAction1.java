/*
 * Dialog action that calls PacketSender.sendFlagPair(1, index); packet 81 uses index 0 for coin
 * and 1 for gold.
 */
package rendaza;

final class SelectAction1 implements Action
{
    private int index = 0;

    public SelectAction1(int index)
    {
        this.index = index;
    }

    @Override
    public final void performAction()
    {
        PacketSender.getInstance().sendFlagPair(1, this.index);
    }
}
