/*
 * Action that, when performed, has FarmScreen drop the item named by the id of its slot.
 */
package rendaza;

final class ItemDropTask implements Action
{
    private ObjectSlot item;
    private FarmScreen game;
    
    public ItemDropTask(final FarmScreen game, final ObjectSlot item) {
        this.game = game;
        this.item = item;
    }
    
    @Override
    public final void performAction() {
        FarmScreen.dropItem(this.item.id);
    }
}
