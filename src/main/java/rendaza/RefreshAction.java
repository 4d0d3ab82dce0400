/*
 * Applies the effect of the currently selected item at the z value of the stored position. It then
 * sends the farm screen walking to its first plot.
 */
package rendaza;

final class RefreshAction implements Action {

    private Position3D position;

    public RefreshAction(Position3D loc) {
        this.position = loc;
    }

    @Override
    public final void performAction() {
        FarmScreen screen = FarmScreen.instance;
        FarmScreen.applyEffectFor(FarmScreen.selectedItem, position.z);
        FarmScreen.instance.walkToFirstPlot();
    }
}
