/*
 * Clears the game board's hover state when performed.
 */
package rendaza;

final class RunCommandAction
        implements Action {

    @Override
    public final void performAction() {
        GameBoard.clearHover();
    }
}
