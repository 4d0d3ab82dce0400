/*
 * Gives a tonic to the target walker using the first inventory slot whose product has frame 6.
 * Unlike the two medicine actions, it sends the use packet itself instead of going through
 * useInventoryItemFor. A match sets panel state 27; no match sets state 8 before showing the
 * out-of-stock message.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class TonicAction implements Action {

    private FarmScreen gameScreen;
    private Walker target;

    public TonicAction(FarmScreen gs, Walker obj) {
        this.gameScreen = gs;
        this.target = obj;
    }

    @Override
    public final void performAction() {
        byte medicine = 0;
        ObjectSlot slot;
        SpriteEntry type;
        for (int i = 0; i < FarmScreen.slots.size(); i++) {
            slot = (ObjectSlot) FarmScreen.slots.elementAt(i);
            type = FarmScreen.findProductById(slot.id);
            if (type.frame == 6) {
                // The packet carries the farm id, the walker's targetId2 and the slot id, the same
                // triple the item-use actions send.
                PacketSender.getInstance().sendValueTriple(FarmScreen.farmId, target.targetId2, slot.id);
                medicine = 1;
                gameScreen.setPanelState(27, -1);
                break;
            }
        }
        if (medicine == 0) {
            FarmScreen.getInstance().setPanelState(8, -1);
            CanvasAvatar.showMessage("Kho của bạn đã hết thuốc bổ, xin vào cửa hàng để mua.");
        }
    }
}
