/*
 * Feeds the animals of the current farm on a background thread. Each active animal's type picks a
 * feed item, which is sent to the server from stock, or after a bulk purchase when restock is set.
 * Inactive animals, unknown types and missing stock each get their own speech bubble. The static
 * running flag and TabMenuAction.busy bracket the pass, and the closing dialog offers a restocking
 * rerun whenever any animal went unfed for lack of stock.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemSellTask
  implements Runnable, Action
{
  /**
   * Static, so one feeding thread at a time across all instances; performAction sets it before
   * starting the thread.
   */
  private static boolean running = false;
  private final boolean fillStock;

  public ItemSellTask(boolean restock)
  {
    this.fillStock = restock;
  }

  @Override
  public final void performAction()
  {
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
    // CHĂM SÓC ĐỘNG VẬT
    int farmId = FarmScreen.farmId;
    Vector animals = FarmScreen.animals;
    boolean outOfStock = false;
    boolean showMessage = false;

    for (int i = 0; i < animals.size(); i++)
    {
      Monster animal = (Monster)animals.elementAt(i);

      // Inactive animals are skipped for feeding but still get the first feed message as a bubble.
      if (!animal.active2)
      {
        animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][0], (byte)0);
        animal.currentMessage.setPosition(animal.width, animal.height - 45);
      }
      else
      {
        int slotValue;
        // Type to feed item: 54 takes 116, 50 and 56 take 117, 51, 52 and 55 take 118, 53 takes
        // 119; any other type yields -1 and is reported with its own message.
        switch (animal.type)
        {
        case 50:
          slotValue = 117;
          break;
        case 51:
          slotValue = 118;
          break;
        case 52:
          slotValue = 118;
          break;
        case 53:
          slotValue = 119;
          break;
        case 54:
          slotValue = 116;
          break;
        case 55:
          slotValue = 118;
          break;
        case 56:
          slotValue = 117;
          break;
        default:
          slotValue = -1;
        }

        if (slotValue != -1)
        {
          if (GameUtils.findSlotValue(slotValue) > 0)
          {
            PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, slotValue);

            try
            {
              Thread.sleep(25L);
            }
            catch (InterruptedException e) {
            }

            animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][1], (byte)0);
            animal.currentMessage.setPosition(animal.width, animal.height - 45);

            showMessage = true;
          }
          else if (fillStock)
          {
            // Buys twice the animal count once stock is found empty, e.g. 8 units for 4 animals.
            GameUtils.sendAndWait(slotValue, animals.size() * 2);

            PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, slotValue);

            try
            {
              Thread.sleep(25L);
            }
            catch (InterruptedException e) {
            }

            animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][1], (byte)0);
            animal.currentMessage.setPosition(animal.width, animal.height - 45);

            showMessage = true;
          }
          else
          {
            animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][2], (byte)0);
            animal.currentMessage.setPosition(animal.width, animal.height - 45);

            outOfStock = true;
          }
        }
        else
        {
          animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][3], (byte)0);
          animal.currentMessage.setPosition(animal.width, animal.height - 45);
        }
      }
    }

    running = false;
    TabMenuAction.busy = false;

    // outOfStock takes priority, so a single unfed animal turns the result into the restock
    // dialog.
    if (outOfStock)
      CanvasAvatar.showDialog(Labels.feedMessages[1][3], new ItemSellTask(true));
    else if (showMessage)
      CanvasAvatar.showMessage(Labels.feedMessages[1][1]);
    else
      CanvasAvatar.showMessage(Labels.feedMessages[1][2]);
  }
}
