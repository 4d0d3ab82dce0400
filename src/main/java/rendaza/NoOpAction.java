/*
 * Performs no work, for any place where an Action is required but nothing should happen.
 */
package rendaza;

final class NoOpAction
        implements Action {

    @Override
    public final void performAction() {
    }
}
