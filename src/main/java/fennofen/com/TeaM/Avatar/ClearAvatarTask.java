/*
 * An Action that, when performed, sets the static CanvasAvatar.activeDialog to null.
 */
package fennofen.com.TeaM.Avatar;

import rendaza.Action;

final class ClearAvatarTask implements Action {

    @Override
    public final void performAction() {
        CanvasAvatar.activeDialog = null;
    }
}
