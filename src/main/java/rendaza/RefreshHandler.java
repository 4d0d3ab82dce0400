/*
 * Reopens the shared MoneyTransferMenu instance when this action fires.
 */
package rendaza;

final class RefreshHandler implements Action {
    @Override
    public final void performAction() {
        MoneyTransferMenu.getInstance().open();
    }
}
