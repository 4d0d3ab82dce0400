package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class AutoMessenger implements Runnable, Action {
    public static boolean running = false;
    public static int intervalSeconds = 5;
    private static volatile Thread worker;
    private final boolean enabled;
    private String[] messages;

    public AutoMessenger(final boolean enabled) {
        this.enabled = enabled;
    }

    public static void setIntervalSeconds(final int n) {
        if (n > 0) {
            AutoMessenger.intervalSeconds = n;
        }
    }

    @Override
    public final void performAction() {
        if (!this.enabled) {
            AutoMessenger.running = false;
            CanvasAvatar.showMessage(Labels.autoChatMenu[0][7]);
        } else if (!AutoMessenger.running) {
            AutoMessenger.worker = new Thread(this);
            AutoMessenger.worker.start();
            CanvasAvatar.showMessage(Labels.autoChatMenu[0][6]);
        }
    }

    @Override
    public final void run() {
        AutoMessenger.running = true;
        final String loadText = GameUtil.loadText(Labels.autoChatMenu[0][0], CanvasAvatar.activity);
        if (loadText == null || loadText.length() <= 0) {
            this.messages = GameUtils.splitString(Labels.autoChatMenu[0][5], "/n");
        } else {
            this.messages = GameUtils.splitString(loadText, "/n");
        }
        int i = 0;
        while (AutoMessenger.running && AutoMessenger.worker == Thread.currentThread()) {
            if (i >= this.messages.length) {
                i = 0;
            }
            MessageSender.getInstance().sendText(this.messages[i]);
            i += 1;
            final long n = AutoMessenger.intervalSeconds * 1000;
            try {
                Thread.sleep(n);
            } catch (InterruptedException ex) {
            }
        }
    }
}
