/*
 * An Action with an empty performAction; running it has no effect.
 */
package rendaza;

final class NoOpAction2 implements Action {

   @Override
   public final void performAction() {}
}
