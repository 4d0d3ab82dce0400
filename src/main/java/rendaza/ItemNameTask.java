/*
 * Treats the animals of the current farm on a background thread. For each animal showing a mark,
 * it sends item 121 and/or item 120 to the server. When stock is empty, it first buys stock
 * through GameUtils.sendAndWait, but only if the task was built with restock set. Each animal then
 * gets a speech bubble listing what was given or missing. The static running flag, set in
 * performAction and cleared at the end of run, and TabMenuAction.busy bracket the whole pass.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemNameTask
  implements Runnable, Action
{
  /**
   * Shared by every instance, so only one treatment thread can run at a time across all instances.
   */
  private static boolean running = false;
  private final boolean fillStock;

  public ItemNameTask(boolean restock)
  {
    this.fillStock = restock;
  }

  @Override
  public final void performAction()
  {
    // The flag is set before the thread starts, so a second call made before run begins is already
    // refused.
    if (!running)
    {
      running = true;
      new Thread(this).start();
    }
  }

  @Override
  public final void run()
  {
    running = true;
    TabMenuAction.busy = true;

    int farmId = FarmScreen.farmId;
    Vector animals = FarmScreen.animals;
    boolean showMessage1 = false;
    boolean showMessage2 = false;

    for (int i = 0; i < animals.size(); i++)
    {
      Monster animal = (Monster)animals.elementAt(i);
      String message = "";

      // showMarks[0] maps to item 121 and showMarks[1] to item 120; when both apply, the bubble
      // text joins the two results with ", ".
      if (animal.showMarks[0])
      {
        if (GameUtils.findSlotValue(121) > 0)
        {
          PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, 121);

          try
          {
            // The short pause spaces out the packets sent inside the loop.
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

          message = Labels.medicineMessages[1][0];
          showMessage2 = true;
        }
        else if (fillStock)
        {
          // Buys as many units as there are animals, so later animals in this loop usually find
          // stock without another purchase.
          GameUtils.sendAndWait(121, animals.size());
          PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, 121);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

          message = Labels.medicineMessages[1][0];

          showMessage2 = true;
        }
        else
        {
          showMessage1 = true;
          message = Labels.medicineMessages[1][1];
        }
      }

      if (animal.showMarks[1])
      {
        if (GameUtils.findSlotValue(120) > 0)
        {
          PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, 120);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

          if (!message.equals(""))
            message = message + ", ";
          message = message + Labels.medicineMessages[1][2];

          showMessage2 = true;
        }
        else if (fillStock)
        {
          GameUtils.sendAndWait(120, animals.size());

          PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, 120);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

          if (!message.equals(""))
            message = message + ", ";
          message = message + Labels.medicineMessages[1][2];

          showMessage2 = true;
        }
        else
        {
          if (!message.equals(""))
            message = message + ", ";
          message = message + Labels.medicineMessages[1][3];

          showMessage1 = true;
        }
      }

      if (!message.equals(""))
      {
        animal.currentMessage = new SpeechBubble(message, (byte)0);
        animal.currentMessage.setPosition(animal.width, animal.height - 45);
      }

    }

    running = false;
    TabMenuAction.busy = false;

    // showMessage1 wins over showMessage2: if any animal lacked stock, the dialog offers to rerun
    // the whole pass with restocking on, even if other animals were treated.
    if (showMessage1)
      CanvasAvatar.showDialog(Labels.medicineMessages[1][6], new ItemNameTask(true));
    else if (showMessage2)
      CanvasAvatar.showMessage(Labels.medicineMessages[0][1]);
    else
      CanvasAvatar.showMessage(Labels.medicineMessages[0][2]);
  }
}
