package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class GatherTask implements Runnable, Action {
    private static boolean running = false;
    private final int slot;
    private final boolean retry;

    public GatherTask(final int slot, final boolean retry) {
        this.slot = slot;
        this.retry = retry;
    }

    @Override
    public final void performAction() {
        if (!GatherTask.running) {
            GatherTask.running = true;
            new Thread(this).start();
        }
    }

    @Override
    public final void run() {
        GatherTask.running = true;
        MenuBuilder.visible = true;
        final int farmId = FarmScreen.farmId;
        final Vector plots = FarmScreen.plots;
        boolean b = false;
        boolean b2 = false;
        for (int i = 0; i < plots.size(); ++i) {
            final CountdownTile countdownTile = (CountdownTile) plots.elementAt(i);
            if (countdownTile.frame < 6) {
                if (countdownTile.frame == 5) {
                    b = true;
                } else if (this.slot <= 112 && countdownTile.gauge > 0 && countdownTile.gauge < 95) {
                    int j = 0;
                    while (countdownTile.gauge < 95) {
                        if (j >= 40) {
                            break;
                        }
                        final byte gauge = countdownTile.gauge;
                        if (GameUtils.findSlotValue(this.slot) <= 0) {
                            if (!this.retry) {
                                GatherTask.running = false;
                                MenuBuilder.visible = false;
                                CanvasAvatar.showDialog(Labels.warehouseMessages[4], new GatherTask(this.slot, true));
                                return;
                            }
                            GameUtils.sendAndWait(this.slot, plots.size());
                        }
                        PacketSender.getInstance().sendValueTriple(farmId, i, this.slot);
                        try {
                            Thread.sleep(25L);
                        } catch (InterruptedException ex) {
                        }
                        // Wait up to 40 ticks for the server to update the gauge
                        int n = 0;
                        while (gauge == countdownTile.gauge) {
                            if (n >= 40) {
                                break;
                            }
                            try {
                                Thread.sleep(25L);
                            } catch (InterruptedException ex2) {
                            }
                            ++n;
                        }
                        ++j;
                        b2 = true;
                    }
                }
            }
        }
        GatherTask.running = false;
        MenuBuilder.visible = false;
        if (b) {
            CanvasAvatar.showDialog(Labels.plantMessages[2], new CheckStateTask());
        } else if (b2) {
            CanvasAvatar.showMessage(Labels.farmActionMessages[1][5]);
        } else {
            CanvasAvatar.showMessage(Labels.plantMessages[1]);
        }
    }
}
