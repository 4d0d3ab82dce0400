/*
 * Opens the pop-up menu behind the list's left softkey. For the friend list it starts with
 * menuDialog, then adds one FriendOptionAction item per name from the packet, then an update item
 * unless loading. The pop-up is centred horizontally at the selected row and kept 20 * scale above
 * the bottom. While refreshPending is set it activates menuDialog instead.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

final class FriendMenuAction
        implements Action {

    private FriendListScreen owner;
    private String[] names;
    private String key;
    /**
     * Per-entry parameter bytes from the packet, passed with the entry's index to
     * FriendOptionAction.
     */
    private byte[] data;
    private int id;
    private byte type;

    public FriendMenuAction(FriendListScreen container, String[] names, String key, byte[] data, int id, byte type) {
        this.owner = container;
        this.names = names;
        this.key = key;
        this.data = data;
        this.id = id;
        this.type = type;
    }

    @Override
    public final void performAction() {
        ItemDef.log("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        if (!FriendListScreen.instance.refreshPending) {
            ItemDef.log("IActionListMenu: " + key.equals(FriendListScreen.listKey));

            Vector list = new Vector();
            if (key.equals(FriendListScreen.listKey)) {
                list.addElement(FriendListScreen.instance.menuDialog);
            }
            for (int i = 0; i < names.length; i++) {
                String item = names[i];
                FriendOptionAction opt = new FriendOptionAction(this.id, this.type, this.data, i);
                list.addElement(new MenuItem(item, opt));
            }

            if (!FriendListScreen.instance.loading && key.equals(FriendListScreen.listKey)) {
                String title = Strings.update;
                FriendListScreen cm = FriendListScreen.instance;
                list.addElement(new MenuItem(title, 3, cm));
            }

            // Centre of the selected row on screen: row top minus camera scroll plus half a row.
            // For example, row 3 with 120 px rows and scrollY 200 gives 220.
            int mappedY = (int) (FriendListScreen.instance.selectedIndex * FriendListScreen.instance.rowHeight4 - MapCamera.getInstance().scrollY + FriendListScreen.instance.rowHeight4 / 2);
            int targetHeight;
            if (GameMidlet.displayHeight != 0) {
                targetHeight = GameMidlet.displayHeight;
            } else {
                targetHeight = CanvasAvatar.viewHeight;
            }
            // A pop-up that would reach past the bottom margin is moved up so that its bottom sits
            // 20 * scale above the screen height.
            if (mappedY + SlidingList.getInstance().height > targetHeight - 20 * GameScreen.scale) {
                mappedY = targetHeight - SlidingList.getInstance().height - 20 * GameScreen.scale;
            }

            SlidingList.getInstance().open(list, CanvasAvatar.screenWidth / 2 - SlidingList.getInstance().width / 2, mappedY);
        } else {
            FriendListScreen.instance.menuDialog.activate();
        }
    }
}
