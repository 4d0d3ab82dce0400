/*
 * A Handler that ignores each message's content and calls the static GameMidlet.onHandlerMessage
 * on the thread whose Looper it is bound to.
 */
package fennofen.com.TeaM.Avatar;

import android.os.Handler;
import android.os.Message;

final class MidletHandler extends Handler {

    private GameMidlet midlet;

    MidletHandler(GameMidlet mdl) {
        midlet = mdl;
    }

    @Override
    public final void handleMessage(Message msg) {
        GameMidlet.onHandlerMessage();
    }
}
