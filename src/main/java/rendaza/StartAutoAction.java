/*
 * Asks the shared farm screen to show its storage upgrade view.
 */
package rendaza;

final class StartAutoAction implements Action {

    public StartAutoAction() {
    }

    @Override
    public final void performAction() {
        FarmScreen.getInstance().showStorageUpgrade();
    }
}
