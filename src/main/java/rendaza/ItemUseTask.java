/*
 * Action that, when performed, passes its slot to FarmScreen.spawnWorkers along with the argument
 * 1.
 */
package rendaza;

final class ItemUseTask implements Action
{
    private ObjectSlot item;
    private FarmScreen game;
    
    public ItemUseTask(final FarmScreen game, final ObjectSlot item) {
        this.game = game;
        this.item = item;
    }
    
    @Override
    public final void performAction() {
        FarmScreen.spawnWorkers(this.item, 1);
    }
}
