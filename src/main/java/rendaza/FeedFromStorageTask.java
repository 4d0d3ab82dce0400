/*
 * Feeds a monster from storage. It looks up the item definition for the monster's type and scans
 * the storage slots for one whose product matches. On a match it asks FarmScreen to feed from that
 * product and moves the panel to state 27. With no match it shows a message and moves the panel to
 * state 8.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class FeedFromStorageTask implements Action
{
    private Monster player;
    private FarmScreen game;
    
    public FeedFromStorageTask(final FarmScreen game, final Monster player) {
        this.game = game;
        this.player = player;
    }
    
    @Override
    public final void performAction() {
        final ItemDef item = EffectPlayer.findItemDef(this.player.type);
        boolean found = false;
        // The loop stops at the first matching slot with stock, which triggers a
        // feed and a notify.
        for (int i = 0; i < FarmScreen.slots.size(); ++i) {
            final ObjectSlot objectSlot = (ObjectSlot)FarmScreen.slots.elementAt(i);
            final SpriteEntry productById = FarmScreen.findProductById(objectSlot.id);
            // A slot qualifies only when its product's layer equals the item's flags, the
            // product's frame is 5 and the slot's value is above zero.
            if (productById.layer == item.flags && productById.frame == 5 && objectSlot.value > 0) {
                found = true;
                // Marks the monster's active2 as false before feeding with the product's startX
                // and the monster's targetId2.
                this.player.active2 = false;
                FarmScreen.getInstance();
                FarmScreen.feedFromStore(productById.startX, this.player.targetId2);
                this.game.setPanelState(27, -1);
                break;
            }
        }
        // Reached when no slot qualified, including when slots is empty.
        if (!found) {
            CanvasAvatar.showMessage("Kho c\u1ee7a b\u1ea1n \u0111\u00e3 h\u1ebft th\u1ee9c \u0103n, xin v\u00e0o c\u1eeda h\u00e0ng \u0111\u1ec3 mua.");
            FarmScreen.getInstance().setPanelState(8, -1);
        }
    }
}
