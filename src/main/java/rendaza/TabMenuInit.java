/*
 * Fills the shared list scroller with four entries labelled from Labels.farmMenu[1], wired in
 * order to a farm screen refresh, StopAutoAction, StartAutoAction and the animal menu.
 */
package rendaza;

import java.util.Vector;

final class TabMenuInit
  implements Action
{
  @Override
  public final void performAction()
  {
    Vector items = new Vector();
    items.addElement(new MenuItem(Labels.farmMenu[1][0], new CloseAction2()));
    items.addElement(new MenuItem(Labels.farmMenu[1][1], new StopAutoAction()));
    items.addElement(new MenuItem(Labels.farmMenu[1][2], new StartAutoAction()));
    items.addElement(new MenuItem(Labels.farmMenu[1][3], new ResetAction2()));

    ListScroller.getInstance().setItems(items);
  }
}
