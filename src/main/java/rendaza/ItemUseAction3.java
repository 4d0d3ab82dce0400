/*
 * Sends the item code with the selected actor's id, or with -1 when no actor is selected.
 */
package rendaza;

final class ItemUseAction3 implements Action {

    private ItemRef item;

    public ItemUseAction3(ItemRef item) {
        this.item = item;
    }

    @Override
    public final void performAction() {
        PacketWriter.getInstance().sendIntPairB(item.code, GameState.selectedActor != null ? GameState.selectedActor.targetId2 : -1);
    }
}
