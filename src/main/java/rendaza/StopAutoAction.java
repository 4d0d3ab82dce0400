package rendaza;

final class StopAutoAction implements Callback {

    public StopAutoAction() {
    }

    @Override
    public final void performAction() {
        FarmScreen.getInstance().showStorageMenu2();
    }
}
