package rendaza;

final class RunSowAction implements Callback {

    public RunSowAction() {
    }

    @Override
    public final void performAction() {
        FarmScreen.startActionFor(FarmScreen.getInstance(), (byte) 1, FarmScreen.pendingTarget);
    }
}
