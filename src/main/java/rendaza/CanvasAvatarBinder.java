/*
 * Puts a screen into, or clears, the single static CanvasAvatar.overlay slot; binding replaces any
 * overlay set before.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public abstract class CanvasAvatarBinder extends GameScreen {

    public static void clearAvatar() {
        CanvasAvatar.overlay = null;
    }

    public final void bindAvatar() {
        CanvasAvatar.overlay = this;
    }
}
