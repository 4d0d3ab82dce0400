/*
 * Input view that hands every touch event to the shared canvas instance and returns that canvas's
 * result as its own handled flag.
 */
package rendaza;

import android.content.Context;
import android.view.MotionEvent;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class TouchCanvas extends InputField {
    public TouchCanvas(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return CanvasAvatar.instance.onTouchEvent(event);
    }
}
