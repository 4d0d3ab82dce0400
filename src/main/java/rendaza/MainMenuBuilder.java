package rendaza;

import java.util.Vector;

final class MainMenuBuilder implements Action {
    @Override
    public final void performAction() {
        final Vector<MenuItem> vector = new Vector<MenuItem>();
        if (!AutoMessenger.running) {
            vector.addElement(new MenuItem(Labels.dialogButtons[5], new AutoMessenger(true)));
        } else {
            vector.addElement(new MenuItem(Labels.dialogButtons[6], new AutoMessenger(false)));
        }
        vector.addElement(new MenuItem(Labels.autoChatMenu[0][2], new ChatMenuAction((byte) 1)));
        vector.addElement(new MenuItem(Labels.autoChatMenu[0][8], new ChatMenuAction((byte) 2)));
        vector.addElement(new MenuItem(Labels.autoChatMenu[0][3], new ShowChatHelp()));
        ListScroller.getInstance().setItems(vector);
    }
}
