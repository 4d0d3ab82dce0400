/*
 * Sends the item id, the selected row's type and the input text to the server, then sets
 * panelState back to 0.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class SelectItemHandler implements Action {
    @Override
    public final void performAction() {
        ItemStats selected = (ItemStats) TableView.instance.items.elementAt(TableView.instance.selectedIndex);
        ServerRequestSender.getInstance().sendByteString(TableView.instance.itemId, selected.type, CanvasAvatar.inputBox.getText());
        CanvasAvatar.panelState = (byte) 0;
    }
}
