/*
 * An Action that, when performed, calls the static CanvasAvatar.clearDialogs.
 */
package fennofen.com.TeaM.Avatar;

import rendaza.Action;

final class StopAvatarTask implements Action {

    @Override
    public final void performAction() {
        CanvasAvatar.clearDialogs();
    }
}
