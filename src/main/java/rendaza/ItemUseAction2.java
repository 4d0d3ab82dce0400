/*
 * Uses an item on a walker and reports the use to the server. When the item's frame is 4, the
 * current map target also becomes the screen's frozen last action.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemUseAction2 implements Action {

    private SpriteEntry entry;
    private short code;
    private Walker target;

    public ItemUseAction2(SpriteEntry def, short v, Walker obj) {
        this.entry = def;
        this.code = v;
        this.target = obj;
    }

    @Override
    public final void performAction() {
        if (entry.frame == 4) {
            FarmScreen.startActionFor(FarmScreen.instance, (byte) 4, code);
            // GameMap.target must be a Walker here, or the cast throws; it is stamped with the
            // time in seconds so its freeze start is known.
            FarmScreen.instance.lastAction = (Walker) GameMap.target;
            FarmScreen.instance.lastAction.frozen = true;
            FarmScreen.instance.lastAction.lastTime = CanvasAvatar.getTimeSeconds();
        }
        // The packet is sent whether or not the frame-4 branch ran, carrying the farm id, the
        // walker's targetId2 and the item code.
        PacketSender.getInstance().sendValueTriple(FarmScreen.farmId, target.targetId2, code);
    }
}
