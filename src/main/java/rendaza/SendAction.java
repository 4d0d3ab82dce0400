package rendaza;

/**
 * Input box listener: mode 0 sends through MessageSender, mode 2 through sendInput, mode 1 ignored.
 */
final class SendAction implements Action {
    @Override
    public final void performAction() {
        if (MessageScreen.instance.mode == 0) {
            MessageSender.getInstance().sendText(MessageScreen.instance.inputBox.getText());
            MessageScreen.instance.inputBox.setText("");
        } else if (MessageScreen.instance.mode == 2) {
            MessageScreen.instance.sendInput();
        }
    }
}
