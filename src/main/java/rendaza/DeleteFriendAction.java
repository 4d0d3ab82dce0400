/*
 * Removes one row from the friend list. It turns delete mode off, sends the row's targetId2
 * through PacketWriter, drops the row from the shared items and lays the list out again.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

final class DeleteFriendAction
        implements Action {

    private int index;

    public DeleteFriendAction(int index) {
        this.index = index;
    }

    @Override
    public final void performAction() {
        FriendListScreen.instance.deleteMode = false;
        Actor2 actor = (Actor2) FriendListScreen.items.elementAt(index);
        PacketWriter.getInstance().sendIntJ(actor.targetId2);
        FriendListScreen.items.removeElement(actor);
        FriendListScreen.instance.showList(GameMidlet.displayHeight != -1 ? GameMidlet.displayHeight : CanvasAvatar.viewHeight);
    }
}
