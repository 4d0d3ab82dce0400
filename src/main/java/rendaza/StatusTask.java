package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class StatusTask implements Runnable, Action {
    public static volatile boolean running = false;
    private static volatile Thread worker = null;
    public static int selectedIndex = 0;
    public static int currentChoice = -1;
    private final boolean silent;
    private final int mode;

    public StatusTask(final boolean silent, final int mode) {
        this.silent = silent;
        this.mode = mode;
    }

    private static String currentLabel() {
        switch (currentChoice) {
            case 0:
                return Labels.autoJewelMessages[5];
            case 1:
                return Labels.autoJewelMessages[6];
            case 2:
                return Labels.autoJewelMessages[7];
            case 3:
                return Labels.autoJewelMessages[8];
            case 4:
                return Labels.autoJewelMessages[9];
            case 5:
                return Labels.autoJewelMessages[1];
            case 6:
                return Labels.autoJewelMessages[2];
            case 7:
                return Labels.autoJewelMessages[3];
            case 8:
                return Labels.autoJewelMessages[4];
            default:
                return Labels.autoJewelMessages[10];
        }
    }

    private static String[] loadMessages() {
        final String loadText = GameUtil.loadText(Labels.autoChatMenu[0][0], CanvasAvatar.activity);
        if (loadText == null || loadText.length() <= 0) {
            return GameUtils.splitString(Labels.autoChatMenu[0][5], "/n");
        }
        return GameUtils.splitString(loadText, "/n");
    }

    @Override
    public final void performAction() {
        if (!this.silent) {
            StatusTask.running = false;
        }
        if (StatusTask.running) {
            CanvasAvatar.showDialog(Labels.autoJewelMessages[12] + currentLabel() + Labels.autoJewelMessages[13], new StatusTask(false, -1));
            return;
        }
        if (this.mode == -1) {
            final Vector<MenuItem> vector = new Vector<MenuItem>();
            vector.addElement(new MenuItem(Labels.autoJewelMessages[14], new StatusTask(true, 5)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[15], new StatusTask(true, 6)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[16], new StatusTask(true, 7)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[17], new StatusTask(true, 8)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[18], new StatusTask(true, 0)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[19], new StatusTask(true, 1)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[20], new StatusTask(true, 2)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[21], new StatusTask(true, 3)));
            vector.addElement(new MenuItem(Labels.autoJewelMessages[22], new StatusTask(true, 4)));
            ListScroller.getInstance().setItems(vector);
            return;
        }
        StatusTask.currentChoice = this.mode;
        StatusTask.running = true;
        final Thread thread = new Thread(this);
        StatusTask.worker = thread;
        thread.start();
    }

    @Override
    public final void run() {
        CanvasAvatar.showMessage(Labels.autoJewelMessages[23] + currentLabel() + Labels.autoJewelMessages[24]);
        final String[] loadMessages = loadMessages();
        int i = 0;
        int j = 0;
        while (StatusTask.running && StatusTask.worker == Thread.currentThread()) {
            ++i;
            MessageSender.getInstance().sendByteShortInt(StatusTask.selectedIndex, 0, this.mode);
            if (!AutoMessenger.running && i >= 200) {
                if (j >= loadMessages.length) {
                    j = 0;
                }
                MessageSender.getInstance().sendText(loadMessages[j]);
                ++j;
                i = 0;
            }
            if (GameMap.levelId != 23) {
                StatusTask.running = false;
            }
            try {
                Thread.sleep(300L);
            } catch (InterruptedException ex) {
            }
        }
    }
}
