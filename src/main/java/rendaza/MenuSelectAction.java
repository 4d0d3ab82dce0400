/*
 * When performed, sends its stored level number through the ServerRequestSender singleton.
 */
package rendaza;

final class MenuSelectAction implements Action {

    private int level;

    public MenuSelectAction(int level) {
        this.level = level;
    }

    @Override
    public final void performAction() {
        ServerRequestSender.getInstance().sendLevel(level);
    }
}
