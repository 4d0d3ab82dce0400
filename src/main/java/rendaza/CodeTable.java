package rendaza;

import java.util.Hashtable;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class CodeTable implements Action {
    private static boolean loaded;
    private static int[] keys;
    private static Hashtable table = null;
    private final boolean enabled;

    public CodeTable(final boolean enabled) {
        this.enabled = enabled;
    }

    // Folds the bytes into an int key, rotating each byte through the four byte positions
    private static int checksum(final byte[] array) {
        int n = -1;
        for (int i = 0; i < array.length; ++i) {
            n ^= array[i] << i % 4 * 8;
        }
        return n;
    }

    public static void store(final int n, final int n2) {
        if (!CodeTable.loaded && MessageFilter.levelId != 0 && CodeTable.table != null) {
            CodeTable.table.put(CodeTable.keys[n], (byte) n2);
        }
    }

    public static void load(final byte[][] array) {
        if (CodeTable.table != null && MessageFilter.levelId != 0) {
            CodeTable.loaded = true;
            CodeTable.keys = new int[array.length];
            final byte[] array2 = new byte[array.length];
            for (int i = 0; i < array2.length; ++i) {
                final Integer key = checksum(array[i]);
                if (!CodeTable.table.containsKey(key)) {
                    CodeTable.loaded = false;
                    for (int j = 0; j < CodeTable.keys.length; ++j) {
                        CodeTable.keys[j] = checksum(array[j]);
                    }
                    return;
                }
                array2[i] = (Byte) CodeTable.table.get(key);
            }
            new ByteSender(array2).start3();
        }
    }

    @Override
    public final void performAction() {
        if (this.enabled) {
            if (CodeTable.table == null) {
                CodeTable.table = new Hashtable();
            }
        } else {
            MessageFilter.levelId = 0;
            MessageFilter.commandCount = 0;
            CommandMenu.applyAutoSetting(false);
            CanvasAvatar.showMessage(Labels.autoFishMessages[3]);
        }
    }
}
