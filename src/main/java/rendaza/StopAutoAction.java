/*
 * Asks the shared farm screen to show its second storage menu.
 */
package rendaza;

final class StopAutoAction implements Action {

    public StopAutoAction() {
    }

    @Override
    public final void performAction() {
        FarmScreen.getInstance().showStorageMenu2();
    }
}
