/*
 * An Action with an empty performAction; invoking it changes nothing.
 */
package rendaza;

final class IdleAction implements Action {

   @Override
   public final void performAction() {}
}
