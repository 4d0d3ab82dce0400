/*
 * While enabled, a single worker thread sends a fixed text message once a minute when
 * GameMap.levelId is 14, 15 or 16. Performing an instance built with false clears the running
 * flag, and the loop then ends after its current sleep.
 */
package rendaza;

final class KeepAliveTask
  implements Runnable, Action
{
  public static boolean running = false;
  private final boolean enabled;
  private static volatile Thread worker;

  public KeepAliveTask(boolean state)
  {
    this.enabled = state;
  }

  @Override
  public final void performAction()
  {
    if (!this.enabled) {
      running = false;
    } else {
      if (!running) {
        worker = new Thread(this);
        worker.start();
      }
    }
  }

  @Override
  public final void run()
  {
    // The worker comparison ends an older thread once a newer one has replaced it.
    for (running = true; running && worker == Thread.currentThread(); )
    {
      if ((GameMap.levelId == 14) || (GameMap.levelId == 15) || (GameMap.levelId == 16))
        MessageSender.getInstance().sendText("emga9xkc");
      try
      {
        Thread.sleep(60000L);
      }
      catch (InterruptedException e) {
      }
    }
  }
}
