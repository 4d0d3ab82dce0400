/*
 * An action that, when performed, asks the farm screen singleton to refresh.
 */
package rendaza;

final class CloseAction2
  implements Action
{
  @Override
  public final void performAction()
  {
    FarmScreen.getInstance().refresh();
  }
}
