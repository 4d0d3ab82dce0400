package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class PeriodicUpdater implements Runnable, Action {
    public static volatile boolean running = false;
    private static volatile Thread worker;
    private final boolean enabled;

    public PeriodicUpdater(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void performAction() {
        if (!this.enabled) {
            PeriodicUpdater.running = false;
            CanvasAvatar.showMessage(Labels.autoChatMenu[1][2]);
        } else if (!PeriodicUpdater.running) {
            PeriodicUpdater.running = true;
            PeriodicUpdater.worker = new Thread(this);
            PeriodicUpdater.worker.start();
            CanvasAvatar.showMessage(Labels.autoChatMenu[1][1]);
        }
    }

    @Override
    public final void run() {
        while (PeriodicUpdater.running && PeriodicUpdater.worker == Thread.currentThread()) {
            GameState.refresh();
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException ex) {
            }
        }
    }
}
