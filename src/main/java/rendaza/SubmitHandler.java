/*
 * Sends item id, quantity and input text, then clears dialogs; quantity is truncated to a byte, so
 * 200 is sent as -56.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class SubmitHandler implements Action {
    @Override
    public final void performAction() {
        ServerRequestSender.getInstance().sendByteString(TableView.instance.itemId, (byte) TableView.instance.quantity, CanvasAvatar.inputBox.getText());
        CanvasAvatar.clearDialogs();
    }
}
