package rendaza;

final class StartAutoAction implements Callback {

    public StartAutoAction() {
    }

    @Override
    public final void performAction() {
        FarmScreen.getInstance().showStorageUpgrade();
    }
}
