/*
 * Sends friendId, actionType, the list's selected row index and -1 in one packet;
 * FriendListScreen.instance must exist when performed.
 */
package rendaza;

final class SendRequestAction
        implements Action {

    private int friendId;
    private byte actionType;

    public SendRequestAction(int friendId, byte actionType) {
        this.friendId = friendId;
        this.actionType = actionType;
    }

    @Override
    public final void performAction() {
        PacketWriter.getInstance().sendIntByteIntByte(friendId, actionType,
                FriendListScreen.instance.selectedIndex, (byte) -1);
    }
}
