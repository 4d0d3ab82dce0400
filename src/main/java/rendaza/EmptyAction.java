/*
 * An Action whose performAction has no effect when it is invoked.
 */
package rendaza;

final class EmptyAction implements Action {

   @Override
   public final void performAction() {}
}
