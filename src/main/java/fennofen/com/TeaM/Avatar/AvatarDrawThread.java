/*
 * Runs the avatar's render loop on its own thread. While the running flag stays set, it locks the
 * surface of the given view, lets the view draw into the canvas, posts it, stores the frame's
 * duration in the owner's lastTick, then sleeps. Call setRunning(true) before start() and
 * setRunning(false) to end the loop.
 */
package fennofen.com.TeaM.Avatar;

import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;

public final class AvatarDrawThread extends Thread {

    private SurfaceHolder holder;
    private CanvasAvatar view;
    /**
     * Volatile so that a write from another thread is seen at the loop's next check.
     */
    private volatile boolean running = false;
    private CanvasAvatar owner;

    public AvatarDrawThread(CanvasAvatar owner, CanvasAvatar view) {
        this.owner = owner;
        this.view = view;
        holder = view.getHolder();

    }

    public final void setRunning(boolean run) {
        running = run;
    }

    @Override
    public final void run() {
        Looper.prepare();
        long start;
        Canvas c;

        while (running) {
            start = System.currentTimeMillis();
            c = holder.lockCanvas();
            // lockCanvas gives null while the surface is unavailable; that frame is skipped but
            // still timed.
            if (c != null) {
                view.onDraw(c);
                holder.unlockCanvasAndPost(c);
            }
            owner.lastTick = System.currentTimeMillis() - start;
            // Aim for a frame every 20 ms; always yield at least 1 ms.
            try {
                // A 7 ms frame sleeps 13 ms, while a 25 ms frame sleeps only 1 ms.
                if (owner.lastTick < 20) {
                    Thread.sleep(20 - owner.lastTick);
                } else {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
            }

        }
    }
}
