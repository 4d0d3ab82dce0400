package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class MessageFilter {
    public static boolean flag = false;
    public static int levelId = 0;
    public static int commandCount = 0;

    public static void onLevelChanged(final int n, final int n2) {
        if (n == GameMidlet.player.targetId2 && n2 > 0) {
            if (ScrollTextBox.instance != null) {
                ScrollTextBox.instance.lines.removeAllElements();
                ScrollTextBox.instance.pictures.removeAllElements();
                ScrollTextBox.instance.images.clear();
            }
            CanvasAvatar.overlay = null;
            CanvasAvatar.clearDialogs();
            ScrollTextBox.instance = null;
            if (MessageFilter.levelId == 0) {
                CanvasAvatar.showMessage(Labels.autoFishMessages[2]);
            } else {
                PacketWriter.getInstance().sendIntByteInt(MessageFilter.levelId, (byte) 0, 1);
            }
        }
    }

    public static boolean handleCommand(final String str) {
        boolean b = true;
        if (GameMap.levelId != 24 || (!ItemSyncTask.running && !MenuBuilder.visible && !TabMenuAction.busy) || !str.equals(StringTable.getLabelA())) {
            if (GameMap.levelId == 23 && StatusTask.running) {
                if (str.indexOf(StringTable.getLabelD()) != -1) {
                    return b;
                }
                if (str.indexOf(StringTable.getLabelE()) != -1) {
                    return b;
                }
                if (str.indexOf(StringTable.getLabelF()) != -1) {
                    return b;
                }
                if (str.indexOf(StringTable.getLabelG()) != -1 || str.equals(StringTable.getLabelH()) || str.equals(StringTable.getLabelI()) || str.indexOf(StringTable.getLabelJ()) != -1 || str.equals(StringTable.getLabelK())) {
                    StatusTask.running = false;
                    return false;
                }
            }
            if (MessageFilter.levelId > 0 && (GameMap.levelId == 14 || GameMap.levelId == 15 || GameMap.levelId == 16)) {
                if (str.equals(StringTable.getLabelB())) {
                    GamePacketSender.getInstance().sendPair(448, 1);
                    return b;
                }
                if (str.equals(StringTable.getLabelA())) {
                    BattleScreen3.getInstance().removeEntry(GameMidlet.player.targetId2);
                    BattleScreen3.getInstance().onPointerUp(0, 0);
                    return b;
                }
                if (str.length() > 10 && str.substring(0, 11).equals(StringTable.getLabelC())) {
                    ++MessageFilter.commandCount;
                    MessageSender.getInstance().sendText(String.valueOf(MessageFilter.commandCount) + Labels.autoFishMessages[0]);
                    return b;
                }
            }
            b = false;
        }
        return b;
    }

    public static boolean onItemAction(final BattleScreen3 battleScreen3, final TailChain tailChain, final int n, final short n2) {
        boolean b = true;
        if (tailChain != null && n2 == -1) {
            if (tailChain.owner.actionState == 2 || tailChain.owner.actionState == 13) {
                tailChain.targetIndex = n;
                tailChain.grounded = true;
                tailChain.copyAnchor(0);
                if (tailChain.owner.targetId2 == GameMidlet.player.targetId2) {
                    battleScreen3.onPointerUp(1, 0);
                }
            } else {
                GameState.chains.removeElement(tailChain);
            }
        } else {
            b = false;
        }
        return b;
    }
}
