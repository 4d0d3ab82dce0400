/*
 * Opens a confirmation dialog showing the reset message; confirming runs ResetAction3, which sends
 * the reset request.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class OpenResetDialogAction implements Action {

    private CircleMenuScreen screen;

    OpenResetDialogAction(CircleMenuScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void performAction() {
        CanvasAvatar.showDialog(Strings.messageResetConfirm, new ResetAction3());
    }
}
