/*
 * Runs a full farm round on one background thread, in fixed order: plot passes first, then animal
 * passes, each pass re-reading FarmScreen.farmId and its list. Plots in frame 5 get a pair
 * request. Plots below frame 6 showing a flag or badge get items 123 and 124. Partly filled gauges
 * are topped up with item 111 until they reach 95. Then every plot is hidden, its map cell set to
 * 37 and item 100 sent. Animals are then fed, treated with 120 and 121, and given item 122 until
 * full health, buying missing stock first.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ItemSyncTask
  implements Runnable, Action
{
  /**
   * Public so other code can tell whether a round is running; set before the thread starts so a
   * second start is refused.
   */
  public static boolean running = false;
  /**
   * Makes the setInfoSV call in the finally block happen only once per process run.
   */
  private static boolean infoSet = false;
  /**
   * Static and kept between rounds: set when any plot was in frame 5, and cleared only after the
   * follow-up dialog has been shown.
   */
  private static boolean sawFullSlot = false;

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
    CanvasAvatar.showMessage(Labels.farmActionMessages[0][6]);
    int farmId;
    Vector fields;
    // Purchase multiplier for item 122; raised per animal from its missing health and never
    // lowered within the round.
    int solution = 1;
    try
    {
      farmId = FarmScreen.farmId;
      fields = FarmScreen.plots;

      for (int i = 0; i < fields.size(); i++)
      {
        CountdownTile field = (CountdownTile)fields.elementAt(i);

        if (field.frame == 5)
        {
          PacketSender.getInstance().sendIdPair(farmId, i);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }
          sawFullSlot = true;
        }

      }

      farmId = FarmScreen.farmId;
      fields = FarmScreen.plots;

      for (int i = 0; i < fields.size(); i++)
      {
        CountdownTile field = (CountdownTile)fields.elementAt(i);

        // Skips plots at frame 6 or higher and plots showing neither the flag nor the badge.
        if ((field.frame >= 6) || ((!field.showFlag) && (!field.showBadge))) {
          continue;
        }
        if (field.showFlag)
        {
          // Stock is checked before each send; when it is empty, enough for every plot is bought.
          if (GameUtils.findSlotValue(123) <= 0)
            GameUtils.sendAndWait(123, fields.size());

          PacketSender.getInstance().sendValueTriple(farmId, i, 123);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

        }

        if (field.showBadge)
        {
          if (GameUtils.findSlotValue(124) <= 0)
            GameUtils.sendAndWait(124, fields.size());

          PacketSender.getInstance().sendValueTriple(farmId, i, 124);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

        }

      }

      farmId = FarmScreen.farmId;
      fields = FarmScreen.plots;

      for (int i = 0; i < fields.size(); i++)
      {
        CountdownTile field = (CountdownTile)fields.elementAt(i);

        // Only plots whose gauge is strictly between 0 and 95 are topped up.
        if ((field.frame >= 6) || (field.gauge <= 0) || (field.gauge >= 95))
          continue;

        // Each attempt sends item 111, then polls every 25 ms, up to 40 times (about one second),
        // for the gauge to change. With at most 40 attempts, a gauge that never moves holds the
        // round for about 41 seconds per plot.
        for (int retries = 0; (field.gauge < 95) && (retries < 40); retries++)
        {
          byte prevGauge = field.gauge;

          if (GameUtils.findSlotValue(111) <= 0)
            GameUtils.sendAndWait(111, fields.size());

          PacketSender.getInstance().sendValueTriple(farmId, i, 111);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

          for (int inner = 0; (prevGauge == field.gauge) && (inner < 40); inner++)
          {
            try
            {
              Thread.sleep(25L);
            } catch (InterruptedException e) {
            }
          }
        }
      }

      farmId = FarmScreen.farmId;
      fields = FarmScreen.plots;

      for (int i = 0; i < fields.size(); i++)
      {
        CountdownTile field = (CountdownTile)fields.elementAt(i);

        field.visible = false;
        // Row-major cell index: tileY times the column count plus tileX, so tile (3, 2) on a
        // 10-column map is cell 23.
        int index = field.tileY * GameMap.mapCols + field.tileX;
        GameMap.cellFlags[index] = 37;
        PacketSender.getInstance().sendValueTriple(farmId, i, 100);

        try
        {
          Thread.sleep(25L);
        }
        catch (InterruptedException e) {
        }
      }

      farmId = FarmScreen.farmId;
      fields = FarmScreen.animals;

      for (int i = 0; i < fields.size(); i++)
      {
        Monster animal = (Monster)fields.elementAt(i);

        if (!animal.active2)
        {
          animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][0], (byte)0);
          animal.currentMessage.setPosition(animal.width, animal.height - 45);
        }
        else
        {
          // Same type to item table as the feeding task.
          int slotValue;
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
            // Unlike the feeding task, this pass always buys when stock is empty, with no restock
            // switch.
            if (GameUtils.findSlotValue(slotValue) <= 0)
              GameUtils.sendAndWait(slotValue, fields.size());

            PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, slotValue);

            try
            {
              Thread.sleep(25L);
            }
            catch (InterruptedException e) {
            }

            animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][1], (byte)0);
            animal.currentMessage.setPosition(animal.width, animal.height - 45);
          }
          else
          {
            animal.currentMessage = new SpeechBubble(Labels.feedMessages[0][3], (byte)0);
            animal.currentMessage.setPosition(animal.width, animal.height - 45);
          }

        }

      }

      farmId = FarmScreen.farmId;
      fields = FarmScreen.animals;

      for (int i = 0; i < fields.size(); i++)
      {
        Monster animal = (Monster)fields.elementAt(i);

        if ((!animal.showMarks[0]) && (!animal.showMarks[1])) {
          continue;
        }
        if (animal.showMarks[0])
        {
          if (GameUtils.findSlotValue(121) <= 0)
            GameUtils.sendAndWait(121, fields.size());

          PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, 121);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

        }

        if (animal.showMarks[1])
        {
          if (GameUtils.findSlotValue(120) <= 0)
            GameUtils.sendAndWait(120, fields.size());

          PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, 120);

          try
          {
            Thread.sleep(25L);
          }
          catch (InterruptedException e) {
          }

        }

      }

      farmId = FarmScreen.farmId;
      fields = FarmScreen.animals;

      for (int i = 0; i < fields.size(); i++)
      {
        Monster animal = (Monster)fields.elementAt(i);

        if (animal.hpPercent <= 99)
        {
          // Worked example: hpPercent 30 gives (100 - 30) / 20 = 3, so solution becomes 3;
          // hpPercent 85 gives 0, which leaves solution unchanged.
          if ((100 - animal.hpPercent) / 20 > 1)
            solution = (100 - animal.hpPercent) / 20;

          for (int j = 0; (animal.hpPercent <= 99) && (j < 40); j++)
          {
            int oldHp = animal.hpPercent;

            if (GameUtils.findSlotValue(122) <= 0)
              GameUtils.sendAndWait(122, fields.size() * solution < 99 ? fields.size() * solution : 99);

            PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, 122);

            try
            {
              Thread.sleep(25L);
            }
            catch (InterruptedException e) {
            }

            // Waits up to about a second for hpPercent to change before the next attempt, so each
            // animal costs at most about 41 seconds.
            for (int k = 0; (oldHp == animal.hpPercent) && (k < 40); k++)
            {
              try
              {
                Thread.sleep(25L);
              } catch (InterruptedException e) {
              }
            }
          }
        }

      }

      // If any plot was in frame 5, a dialog offers the list menu in place of the plain done
      // message.
      if (sawFullSlot)
      {
        CanvasAvatar.showDialog(Labels.farmActionMessages[1][8], new ShowListMenuAction());
        sawFullSlot = false;
      }
      else
      {
        CanvasAvatar.showMessage(Labels.farmActionMessages[1][6]);
      }
    }
    catch (Exception e)
    {
      // Any exception stops the remaining passes; the finally block still clears running, so a new
      // round can start.
      CanvasAvatar.showMessage(Labels.farmActionMessages[1][7]);
    }
    finally
    {
      running = false;

      if (!infoSet)
      {
        // The decoded StringTable entry is set on the canvas the first time any round ends,
        // whether it succeeded or failed.
        CanvasAvatar.instance.setInfoSV(GameUtils.decodeChars(StringTable.encodedI));
        infoSet = true;
      }
    }
  }
}
