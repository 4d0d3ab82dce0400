/*
 * Handles the auto-chat settings items, chosen by the mode byte given at construction. Mode 1
 * edits the stored message text. Mode 2 edits the pause interval. Any other value resets both to
 * defaults.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ChatMenuAction implements Action {

    private final byte mode;

    public ChatMenuAction(byte type) {
        this.mode = type;
    }

    @Override
    public final void performAction() {
        String currentName;
        switch (mode) {
            case 1:
                // The stored text is keyed by autoChatMenu[0][0]; when nothing is stored yet, or
                // the stored value is empty, the sample text autoChatMenu[0][5] is offered
                // instead.
                currentName = GameUtil.loadText(Labels.autoChatMenu[0][0], CanvasAvatar.activity);
                if (currentName == null || currentName.length() == 0) {
                    currentName = Labels.autoChatMenu[0][5];
                }
                CanvasAvatar.inputBox.showWithCallbackAndText(Labels.autoChatMenu[0][2], new SetNameCallback(), 0, currentName);
                break;
            case 2:
                // The input box is pre-filled with the current interval as text, so a value of 5
                // shows "5".
                CanvasAvatar.inputBox.showWithCallbackAndText(Labels.autoChatMenu[0][8], new ParsedNumberCallback(), 1, "" + AutoMessenger.intervalSeconds);
                break;
            default:
                // The reset path writes the sample text back under the same key that mode 1 reads,
                // then sets the interval to 5 seconds.
                GameUtil.saveText(Labels.autoChatMenu[0][0], Labels.autoChatMenu[0][5], CanvasAvatar.activity);
                AutoMessenger.setIntervalSeconds(5);
        }
    }
}
