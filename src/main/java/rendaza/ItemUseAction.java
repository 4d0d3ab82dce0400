/*
 * Sends the input box's current text together with the stored value and the constant 1 as a named
 * request.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemUseAction implements Action {
    private final int value;

    ItemUseAction(int v) {
        value = v;
    }

    @Override
    public final void performAction() {
        GamePacketSender.getInstance().sendNamedRequest(CanvasAvatar.inputBox.getText(), value, 1);
    }
}
