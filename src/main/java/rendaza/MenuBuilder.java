/*
 * Builds the farm action menu of five image items, each pairing an icon and label from
 * Labels.farmActionIcons with an action, and hands the list to FarmScreen.showMenu. The
 * reset-positions entry, at label index 4, comes first, so row order differs from label index
 * order.
 */
package rendaza;

import java.util.Vector;

public final class MenuBuilder
  implements Action
{
  public static boolean visible = false;

  @Override
  public final void performAction()
  {
    Vector commands = new Vector();
    commands.addElement(new ImageMenuItem(Labels.farmActionIcons[0][4], Labels.farmActionIcons[1][4], new ResetPositionsTask()));
    commands.addElement(new ImageMenuItem(Labels.farmActionIcons[0][0], Labels.farmActionIcons[1][0], new ItemUseThread(false)));
    commands.addElement(new ImageMenuItem(Labels.farmActionIcons[0][1], Labels.farmActionIcons[1][1], new ShowItemMenuAction()));
    commands.addElement(new ImageMenuItem(Labels.farmActionIcons[0][2], Labels.farmActionIcons[1][2], new CheckStateTask()));
    commands.addElement(new ImageMenuItem(Labels.farmActionIcons[0][3], Labels.farmActionIcons[1][3], new ShowListMenuAction()));

    FarmScreen.showMenu(commands);
  }
}
