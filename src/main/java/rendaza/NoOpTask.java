/*
 * Action whose performAction does nothing at all.
 */
package rendaza;

final class NoOpTask implements Action
{
    @Override
    public final void performAction() {
    }
}
