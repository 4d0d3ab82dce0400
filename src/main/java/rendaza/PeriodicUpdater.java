package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class PeriodicUpdater implements Runnable, Action {
    public static volatile boolean running = false;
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
            new Thread(this).start();
            CanvasAvatar.showMessage(Labels.autoChatMenu[1][1]);
        }
    }

    @Override
    public final void run() {
        while (PeriodicUpdater.running) {
            GameState.refresh();
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException ex) {
            }
        }
    }
}
