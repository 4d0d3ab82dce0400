/*
 * When performed, sends the shared input box's current text as a string packet.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class OpenDialogAction implements Action {

    @Override
    public final void performAction() {
        PacketWriter.getInstance().sendString(CanvasAvatar.inputBox.getText());
    }
}
