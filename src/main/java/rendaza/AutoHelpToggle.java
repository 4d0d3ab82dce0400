/*
 * Menu action that writes its fixed on or off value into the shared auto-help setting and shows
 * the matching started or stopped message.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class AutoHelpToggle implements Action {

    private final boolean enabled;

    public AutoHelpToggle(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public final void performAction() {
        AutoSettings.autoHelp = enabled;
        CanvasAvatar.showMessage(enabled ? Labels.autoMessages[6] : Labels.autoMessages[7]);
    }
}
