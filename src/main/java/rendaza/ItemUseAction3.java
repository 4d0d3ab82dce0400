package rendaza;

/**
 * Uses this item on whoever is selected when the action runs, or sends -1 if no actor is selected.
 */
final class ItemUseAction3 implements Action {

    private ItemRecord item;

    public ItemUseAction3(ItemRecord item) {
        this.item = item;
    }

    @Override
    public final void performAction() {
        PacketWriter.getInstance().sendIntPairB(item.itemId, GameState.selectedActor != null ? GameState.selectedActor.playerId : -1);
    }
}
