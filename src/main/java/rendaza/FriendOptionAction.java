package rendaza;

/**
 * One entry of a friend-list row menu: sends the row's target id and request type, the selected
 * row index and this entry's parameter byte. SendRequestAction sends the same with -1.
 */
final class FriendOptionAction implements Action {
   private final int targetId;
   private final byte type;
   private final byte[] params;
   private final int index;

   public FriendOptionAction(int targetId, byte type, byte[] params, int index) {
      this.targetId = targetId;
      this.type = type;
      this.params = params;
      this.index = index;
   }

   @Override
   public final void performAction() {
      PacketWriter.getInstance().sendIntByteIntByte(this.targetId, this.type,
              FriendListScreen.instance.selectedIndex, this.params[this.index]);
   }
}
