/*
 * Action whose performAction has an empty body, so running it changes nothing.
 */
package rendaza;

final class PlaceholderTask implements Action
{
    @Override
    public final void performAction() {
    }
}
