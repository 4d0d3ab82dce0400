package fennofen.com.TeaM.Avatar.show;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A SurfaceHolder backed by a Bitmap, for tests: lockCanvas() hands out a Canvas over the Bitmap,
 * unlockCanvasAndPost() publishes the frame. Robolectric's own holder returns null from lockCanvas().
 */
public class BitmapSurfaceHolder implements SurfaceHolder {
    private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
    private final ReentrantLock surfaceLock = new ReentrantLock();
    private volatile Thread drawer;
    private Bitmap buffer;
    private Canvas canvas;
    private int posts; // guarded by this

    // ---- test side ----

    /** Creates the surface (width x height) and calls surfaceCreated + surfaceChanged, as Android does. */
    public void create(int width, int height) {
        surfaceLock.lock();
        try {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawer = null; // a new surface's draw thread is the one that locks it first
        } finally {
            surfaceLock.unlock();
        }
        for (Callback c : callbacks) c.surfaceCreated(this);
        for (Callback c : callbacks) c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
    }

    /**
     * Calls surfaceDestroyed, then drops the buffer: lockCanvas() returns null afterwards. A draw
     * thread that died holding the surface keeps it locked: then the buffer is left (the test has
     * failed already), so that the test's end does not wait for it.
     */
    public void destroy() throws InterruptedException {
        for (Callback c : callbacks) c.surfaceDestroyed(this);
        if (!surfaceLock.tryLock(5, TimeUnit.SECONDS)) {
            return;
        }
        try {
            buffer = null;
        } finally {
            surfaceLock.unlock();
        }
    }

    /**
     * Waits until at least {@code count} more frames were posted. Fails at once when the draw thread
     * ended (an exception in onDraw leaves the surface locked), and past {@code end} while it lives.
     */
    public void awaitPosts(int count, long end, long timeoutMs) throws InterruptedException {
        synchronized (this) {
            int target = posts + count;
            while (posts < target) {
                drawing(end, timeoutMs);
                wait(100);
            }
        }
    }

    /** A copy of the last frame posted, taken between two frames. */
    public Bitmap copy(long end, long timeoutMs) throws InterruptedException {
        while (!surfaceLock.tryLock(100, TimeUnit.MILLISECONDS)) {
            drawing(end, timeoutMs);
        }
        try {
            return buffer.copy(Bitmap.Config.ARGB_8888, false);
        } finally {
            surfaceLock.unlock();
        }
    }

    /**
     * Runs an input event between two frames: the game reads a press or release edge in the next frame
     * and clears it at that frame's end, so an edge set while a frame is being drawn may go unread.
     */
    public void betweenFrames(Runnable event) throws InterruptedException {
        long end = System.currentTimeMillis() + StartGame.FRAME_LIMIT_MS;
        while (!surfaceLock.tryLock(100, TimeUnit.MILLISECONDS)) {
            drawing(end, StartGame.FRAME_LIMIT_MS);
        }
        try {
            event.run();
        } finally {
            surfaceLock.unlock();
        }
    }

    /** Fails when the draw thread has ended (told by its state, at once), or when the wait is past its end. */
    private void drawing(long end, long timeoutMs) {
        Thread t = drawer;
        if (t != null && t.getState() == Thread.State.TERMINATED) {
            throw new AssertionError(surfaceLock.isLocked() ? "the draw thread died holding the surface (see its exception above)"
                    : "the draw thread ended, posts=" + posts);
        }
        if (System.currentTimeMillis() > end) {
            // the draw thread's stack and the test thread's tell a slow frame from a deadlock
            AssertionError stall = new AssertionError("no frame posted within " + timeoutMs + " ms while the draw thread lives, posts="
                    + posts + (t == null ? "" : "; the draw thread " + t.getState() + (surfaceLock.isLocked() ? " holding the surface" : "") + " at:"));
            if (t != null) {
                Throwable at = new Throwable(t.getName());
                at.setStackTrace(t.getStackTrace());
                stall.initCause(at);
            }
            throw stall;
        }
    }

    public int posts() {
        return posts;
    }

    // ---- SurfaceHolder ----

    @Override public void addCallback(Callback callback) { callbacks.add(callback); }
    @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }

    @Override public Canvas lockCanvas() { return lockCanvas(null); }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        surfaceLock.lock();
        drawer = Thread.currentThread();
        if (buffer == null) {
            surfaceLock.unlock();
            return null;
        }
        // the lock is held until unlockCanvasAndPost; one Canvas is handed out again, its state reset
        // by setBitmap, as a device's Surface does (a new one a frame grew native memory)
        if (canvas == null) {
            canvas = new Canvas(buffer);
        } else {
            canvas.setBitmap(buffer);
        }
        return canvas;
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        surfaceLock.unlock();
        synchronized (this) {
            posts++;
            notifyAll();
        }
    }

    @Override
    public Rect getSurfaceFrame() {
        Bitmap b = buffer;
        return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
    }

    @Override public Surface getSurface() { return null; }
}
