/*
 * Works like the cough action, except that it matches startX 120 and words its out-of-stock
 * message for diarrhea medicine. The first matching slot is used on the target, and the panel is
 * set to state 27. Every slot id must resolve to a product, or the startX read throws. When no
 * slot matches, state 8 is set and a message is shown.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class TakeDiarrheaMedicineAction implements Action {

    private FarmScreen gameScreen;
    private Walker target;

    public TakeDiarrheaMedicineAction(FarmScreen gs, Walker obj) {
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
            if (type.startX == 120) {
                FarmScreen.useInventoryItemFor(FarmScreen.getInstance(), type, slot.id, target);
                medicine = 1;
                gameScreen.setPanelState(27, -1);
                // Stopping at the first match means a single dose per call, even if several slots
                // hold this medicine.
                break;
            }
        }
        if (medicine == 0) {
            CanvasAvatar.showMessage("Kho của bạn đã hết thuốc tiêu chảy, xin vào cửa hàng để mua.");
            FarmScreen.getInstance().setPanelState(8, -1);
        }
    }
}
