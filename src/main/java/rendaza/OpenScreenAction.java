/*
 * Sends the position request 21, 0 through MessageSender when its action runs.
 */
package rendaza;

final class OpenScreenAction implements Action {
    @Override
    public final void performAction() {
        MessageSender.getInstance().sendPosition(21, 0);
    }
}
