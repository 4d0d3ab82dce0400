/*
 * Parses the input box as an integer into TableView's quantity and refreshes; non-numeric text
 * leaves quantity unchanged and skips the refresh.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class NumberInputHandler implements Action {
    @Override
    public final void performAction() {
        try {
            TableView.instance.quantity = Integer.parseInt(CanvasAvatar.inputBox.getText());
        } catch (Exception ex) {
            return;
        }
        TableView.refresh();
    }
}
