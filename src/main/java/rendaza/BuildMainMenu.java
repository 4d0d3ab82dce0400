/*
 * Builds the top-level list of the custom menu and hands it to the shared list scroller. Which
 * entries appear depends on shared state read at build time. These are the keep-alive task's
 * running flag and the current map level. A fixed tail of utility, about and reset entries is
 * always added.
 */
package rendaza;

import java.util.Vector;

final class BuildMainMenu implements Action {

    @Override
    public final void performAction() {
        Vector items = new Vector();
        // The stop entry for the keep-alive task is offered only while that task reports it is
        // running.
        if (KeepAliveTask.running) {
            items.addElement(new MenuItem(Labels.autoFishMessages[4], new CodeTable(false)));
        }
        if (GameMap.levelId == 6) {
            // Label and action both use the negated current flag, so each item offers the opposite
            // state: with autoReply false the label is autoMessages[0] and the action is
            // AutoReplyToggle(true).
            items.addElement(new MenuItem(!AutoSettings.autoReply ? Labels.autoMessages[0] : Labels.autoMessages[1], new AutoReplyToggle(!AutoSettings.autoReply)));
            items.addElement(new MenuItem(!AutoSettings.autoHelp ? Labels.autoMessages[2] : Labels.autoMessages[3], new AutoHelpToggle(!AutoSettings.autoHelp)));
        }
        if (GameMap.levelId == 25) {
            items.addElement(new MenuItem(Labels.farmMenu[1][0], new CloseAction2()));
        }
        items.addElement(new MenuItem(Labels.utilityMenu[0][0], new MenuBuilderAction()));
        items.addElement(new MenuItem(Labels.utilityMenu[0][1], new MainMenuBuilder()));
        items.addElement(new MenuItem(Labels.utilityMenu[0][2], new UpdaterMenuItem()));
        items.addElement(new MenuItem(Labels.farmMenu[0][5], new AboutDialogAction()));
        items.addElement(new MenuItem(Labels.farmMenu[0][4], new ResetStateAction()));
        ListScroller.getInstance().setItems(items);
    }
}
