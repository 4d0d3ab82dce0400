/*
 * Checks that each required item in a record is in stock, then passes the record's id to
 * PacketSender.sendIndex and pauses the item grid. For each index, frames gives an item id and
 * delays the minimum count needed; ids below 100 are looked up in inventory and others in storage.
 * The first shortfall or missing item shows a "not enough" message naming the item and returns, so
 * nothing is sent.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class PurchaseCheckAction implements Action
{
    private RecordInfo packet;
    
    public PurchaseCheckAction(final RecordInfo packet) {
        super();
        this.packet = packet;
    }
    
    @Override
    public final void performAction() {
        for (int i = 0; i < this.packet.frames.length; ++i) {
            ObjectSlot stock = null;
            String itemName = "";
            if (this.packet.frames[i] < 100) {
                stock = FarmScreen.findInventoryItem(this.packet.frames[i]);
                // Ids below 50 use the sprite's name; ids from 50 to 99 get a seeds or food prefix
                // for sprite scale 1 or 2, and any other scale leaves the name empty.
                if (this.packet.frames[i] < 50) {
                    itemName = EffectPlayer.getSprite((int)this.packet.frames[i]).name;
                }
                else if (EffectPlayer.getSprite((int)this.packet.frames[i]).scale == 1) {
                    itemName = new StringBuilder(String.valueOf(Strings.seeds)).append(" ").append(EffectPlayer.getSprite((int)this.packet.frames[i]).label).toString();
                }
                else if (EffectPlayer.getSprite((int)this.packet.frames[i]).scale == 2) {
                    itemName = new StringBuilder(String.valueOf(Strings.food)).append(" ").append(EffectPlayer.getSprite((int)this.packet.frames[i]).label).toString();
                }
            }
            else {
                stock = FarmScreen.findStoredItem(this.packet.frames[i]);
                itemName = FarmScreen.findProductById(this.packet.frames[i]).label;
            }
            if (stock == null || stock.value < this.packet.delays[i]) {
                CanvasAvatar.showMessage(new StringBuilder(String.valueOf(Strings.notEnough)).append(itemName).toString());
                return;
            }
        }
        PacketSender.getInstance().sendIndex(this.packet.id);
        ItemGridScreen.getInstance().setPaused(true);
    }
}
