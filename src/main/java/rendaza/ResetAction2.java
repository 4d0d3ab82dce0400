/*
 * Obtains the farm screen singleton, then shows its animal menu through the static call.
 */
package rendaza;

final class ResetAction2
  implements Action
{
  @Override
  public final void performAction()
  {
    FarmScreen.getInstance();
    FarmScreen.showAnimalMenu();
  }
}
