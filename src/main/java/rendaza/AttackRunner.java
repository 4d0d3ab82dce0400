package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class AttackRunner implements Runnable, Action {
    private static boolean busy = false;
    private final int mode;

    public AttackRunner(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void performAction() {
        if (!AttackRunner.busy) {
            if (this.mode == 0) {
                final Vector<ImageMenuItem> vector = new Vector<ImageMenuItem>();
                vector.addElement(new ImageMenuItem(Labels.shopIcons[0][0], Labels.shopIcons[1][0], new AttackRunner(50)));
                vector.addElement(new ImageMenuItem(Labels.shopIcons[0][1], Labels.shopIcons[1][1], new AttackRunner(56)));
                vector.addElement(new ImageMenuItem(Labels.shopIcons[0][2], Labels.shopIcons[1][2], new AttackRunner(54)));
                vector.addElement(new ImageMenuItem(Labels.shopIcons[0][3], Labels.shopIcons[1][3], new AttackRunner(52)));
                vector.addElement(new ImageMenuItem(Labels.shopIcons[0][4], Labels.shopIcons[1][4], new AttackRunner(-1)));
                FarmScreen.showMenu(vector);
            } else {
                AttackRunner.busy = true;
                new Thread(this).start();
            }
        }
    }

    @Override
    public final void run() {
        AttackRunner.busy = true;
        final int farmId = FarmScreen.farmId;
        final Vector animals = FarmScreen.animals;
        int n = 0;
        for (int i = 0; i < animals.size(); ++i) {
            try {
                final Monster monster = (Monster) animals.elementAt(i);
                if (this.mode != -1 && this.mode != monster.type) {
                    continue;
                }
                if (monster.elapsed <= EffectPlayer.findItemDef((int) monster.type).growMinutes * 60) {
                    monster.currentMessage = new SpeechBubble(Labels.sellMessages[3], (byte) 0);
                    monster.currentMessage.setPosition(monster.width, monster.height - 45);
                } else if (monster.hpPercent < 95) {
                    monster.currentMessage = new SpeechBubble(Labels.sellMessages[4], (byte) 0);
                    monster.currentMessage.setPosition(monster.width, monster.height - 45);
                } else {
                    ++n;
                    n = (byte) n;
                    monster.currentMessage = new SpeechBubble(Labels.sellMessages[5], (byte) 0);
                    monster.currentMessage.setPosition(monster.width, monster.height - 45);
                    PacketSender.getInstance().sendIdByte(farmId, (byte) monster.targetId2);
                    try {
                        Thread.sleep(25L);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (Exception ex2) {
            }
        }
        AttackRunner.busy = false;
        if (n > 0) {
            CanvasAvatar.showDialog(String.valueOf(Labels.sellMessages[1]) + n + Labels.sellMessages[2], new CloseAction2());
        } else {
            CanvasAvatar.showMessage(Labels.sellMessages[6]);
        }
    }
}
