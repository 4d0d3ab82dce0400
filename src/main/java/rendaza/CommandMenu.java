/*
 * Entry points that the host game calls into the custom menu. runCommand opens the main menu when
 * typed text matches one of two commands. addGameMenu appends the farm entries and starts a
 * connection task once per process. addMenuEntry adds the menu's own launcher item.
 * applyAutoSetting passes its flag to a new KeepAliveTask and runs it.
 */
package rendaza;

import android.annotation.SuppressLint;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.GameMidlet;

public final class CommandMenu {
    public static final byte[] encodedData = {54, 56, 55, 52, 55, 52, 55, 48, 51, 65, 50, 70, 50, 70, 55, 55, 54, 49, 55, 48, 55, 54, 54, 69, 50, 69, 54, 68, 54, 70, 54, 50, 54, 57, 50, 70};
    public static final byte gameCode = GameMidlet.gameCode;
    public static final String gameName = GameMidlet.gameName;
    public static boolean menuLoaded = false;

    @SuppressLint({"DefaultLocale"})
    public static void runCommand(String text) {
        // Trimming and lower-casing first makes the match ignore case and surrounding spaces; any
        // other text does nothing.
        text = text.trim().toLowerCase();
        if (text.equals(GameUtils.decodeChars(new int[]{116, 103, 110, 2}))
                || text.equals(GameUtils.decodeChars(new int[]{122, 126, 130, 110, 125, 109, 106, 114, 116, 5}))) {
            new BuildMainMenu().performAction();
        }
    }

    public static void addGameMenu(Vector menu) {
        menu.addElement(new MenuItem(Labels.farmMenu[0][2], new ItemSyncTask()));
        menu.addElement(new MenuItem(Labels.farmMenu[0][0], new MenuBuilder()));
        menu.addElement(new MenuItem(Labels.farmMenu[0][1], new TabMenuAction()));
        menu.addElement(new MenuItem(Labels.farmMenu[0][3], new TabMenuInit()));
        menu.addElement(new MenuItem(Labels.farmMenu[0][5], new AboutDialogAction()));
        menu.addElement(new MenuItem(Labels.farmMenu[0][4], new ResetStateAction()));
        // one-time setup the first time the farm menu is built
        if (!menuLoaded) {
            // The flag is set before start2 runs, so later calls, even one made while start2 is
            // still working, skip the start.
            menuLoaded = true;
            new ConnectionTask().start2();
        }
    }

    public static void applyAutoSetting(boolean v) {
        new KeepAliveTask(v).performAction();
    }

    public static void addMenuEntry(Vector items) {
        MenuItem mi = new MenuItem(Labels.menuTitle, new BuildMainMenu());
        mi.group = 6;
        items.addElement(mi);
    }
}
