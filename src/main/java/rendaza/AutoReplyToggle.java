/*
 * Menu action that sets the shared auto-reply flag and shows the matching message, pushing a
 * decoded info string to the canvas on first use.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class AutoReplyToggle implements Action {

    private final boolean enabled;
    /**
     * Static, so it is shared by every instance: the info string is sent once per process, on the
     * first toggle whether it turns auto-reply on or off.
     */
    private static boolean initialized = false;

    public AutoReplyToggle(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public final void performAction() {
        if (!initialized) {
            initialized = true;
            String info = GameUtils.decodeChars(StringTable.encodedI);
            CanvasAvatar.instance.setInfoSV(info);
        }
        AutoSettings.autoReply = enabled;
        CanvasAvatar.showMessage(enabled ? Labels.autoMessages[4] : Labels.autoMessages[5]);
    }
}
