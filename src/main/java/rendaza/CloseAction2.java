package rendaza;

/**
 * Menu action that refreshes the farm screen.
 */
final class CloseAction2
  implements Callback
{
  @Override
  public final void performAction()
  {
    FarmScreen.getInstance().refresh();
  }
}
