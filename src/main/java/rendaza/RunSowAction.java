/*
 * Starts farm action type 1 on the shared farm screen, aimed at its pending target.
 */
package rendaza;

final class RunSowAction implements Action {

    public RunSowAction() {
    }

    @Override
    public final void performAction() {
        FarmScreen.startActionFor(FarmScreen.getInstance(), (byte) 1, FarmScreen.pendingTarget);
    }
}
