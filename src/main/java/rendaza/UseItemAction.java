/*
 * Uses an inventory slot's item on the current map target, but only when a target exists. A
 * frame-4 item also starts action type 4 and freezes that target as the screen's last action.
 */
package rendaza;

final class UseItemAction implements Action {

    private SpriteEntry entry;
    private ObjectSlot slot;

    public UseItemAction(SpriteEntry def, ObjectSlot slot) {
        this.entry = def;
        this.slot = slot;
    }

    @Override
    public final void performAction() {
        // With no map target, the method returns without starting an action or sending anything.
        if (GameMap.target != null) {
            if (entry.frame == 4) {
                FarmScreen.startActionFor(FarmScreen.getInstance(), (byte) 4, slot.id);
                FarmScreen.getInstance().lastAction = (Walker) GameMap.target;
                FarmScreen.getInstance().lastAction.frozen = true;
                // The freeze time is taken from the system clock in whole seconds, so 12500 ms
                // gives 12.
                FarmScreen.getInstance().lastAction.lastTime = (int) (System.currentTimeMillis() / 1000);
            }
            // The target is cast to Actor only to read targetId2, sent with the farm id and the
            // slot id.
            PacketSender.getInstance().sendValueTriple(FarmScreen.farmId, ((Actor) GameMap.target).targetId2, slot.id);
        }
    }
}
