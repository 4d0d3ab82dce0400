package fennofen.com.TeaM.Avatar.show;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import server.StandInServer;

/**
 * Starts the program as its users would, with Robolectric as the Android host: the server stand-in on
 * a free loopback port, GameMidlet pointed at it through its launch settings, CanvasAvatar's own draw
 * thread drawing into a Bitmap, and input steps read from a text file, one a line:
 *   tap X Y | tapanimal N [E] | drag X1 Y1 X2 Y2 | key BACK|MENU|UP|DOWN|LEFT|RIGHT|CENTER | text "..." | done | pause | wait N | shot NAME
 * (wait counts frames; text goes into the field being edited; done is the keyboard's Done action on
 * that field; pause destroys the surface and creates it again at once, as a quick switch away and
 * back). Frames are saved as NAME.png.
 * Run: mvn -B test -Dtest=StartGame -Dshow.steps=FILE -Dshow.out=DIR [-Dshow.size=800x480] [-Dshow.server=PORT]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class StartGame {
    private final File out = new File(System.getProperty("show.out", "target/screens"));
    private BitmapSurfaceHolder holder;
    private CanvasAvatar view;
    private GameMidlet activity;
    private Bitmap last;
    /** A frame's wait: far above what a loaded machine needs; a draw thread that ended fails it at once. */
    static final long FRAME_LIMIT_MS = 5 * 60 * 1000;

    /** Starts the program against a running server; returns after its surface is created. */
    public void start(int port) {
        String[] size = System.getProperty("show.size", "800x480").split("x");
        int w = Integer.parseInt(size[0]);
        int h = Integer.parseInt(size[1]);
        RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp-" + (w > h ? "land" : "port") + "-mdpi");
        // The device's billing service: a plain binder, which the program's billing stand-in
        // (BinderProxy) answers as unpaid.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new Binder());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameMidlet.class)
                .putExtra(GameMidlet.EXTRA_SERVER_HOST, "127.0.0.1")
                .putExtra(GameMidlet.EXTRA_SERVER_PORT, port);
        ActivityController<GameMidlet> controller = Robolectric.buildActivity(GameMidlet.class, intent).setup();
        activity = controller.get();
        view = CanvasAvatar.instance;
        holder = ((ShadowBitmapSurfaceView) Shadow.extract(view)).bitmapHolder();
        holder.create(view.getWidth() > 0 ? view.getWidth() : w, view.getHeight() > 0 ? view.getHeight() : h);
    }

    /**
     * Lets the draw thread post n frames, running the UI thread's messages in between; returns a copy of
     * the last one, valid until the next call (the one before is recycled: a copy's pixels are native
     * memory that the Java heap does not count, so no collection would free them).
     */
    public Bitmap frames(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + FRAME_LIMIT_MS;
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            holder.awaitPosts(1, end, FRAME_LIMIT_MS);
            end = System.currentTimeMillis() + FRAME_LIMIT_MS;
        }
        if (last != null) {
            last.recycle();
        }
        last = holder.copy(end, FRAME_LIMIT_MS);
        shadowOf(Looper.getMainLooper()).idle();
        return last;
    }

    public void step(String line) throws Exception {
        List<String> w = words(line);
        if (w.isEmpty() || w.get(0).startsWith("#")) {
            return;
        }
        switch (w.get(0)) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, num(w, 1), num(w, 2));
                frames(2);
                touch(MotionEvent.ACTION_UP, num(w, 1), num(w, 2));
                break;
            case "tapanimal": {
                // the farm's animals walk about: a tap on animal N (FarmScreen.animals) where it is drawn
                // now, again while its menu is not open (it may have moved on, at most 4 taps); then on
                // entry E of that menu, which is placed beside it
                for (int i = 0; i < 4 && !rendaza.FarmScreen.showingMenu; i++) {
                    rendaza.Walker animal = (rendaza.Walker) rendaza.FarmScreen.animals.elementAt(num(w, 1));
                    int x = (int) (animal.width * rendaza.GameScreen.scale - rendaza.MapCamera.getInstance().scrollX);
                    int y = (int) (animal.height * rendaza.GameScreen.scale - rendaza.MapCamera.getInstance().scrollY) - 10;
                    touch(MotionEvent.ACTION_DOWN, x, y);
                    frames(2);
                    touch(MotionEvent.ACTION_UP, x, y);
                    frames(15);
                    if (CanvasAvatar.currentState == rendaza.CircleMenuScreen.instance) {
                        // a place is listed beside it: the ring's first entry (at angle 0) is the animal
                        int ox = field(rendaza.CircleMenuScreen.instance, "originX");
                        int oy = field(rendaza.CircleMenuScreen.instance, "originY");
                        int r = field(rendaza.CircleMenuScreen.instance, "orbitRadius");
                        touch(MotionEvent.ACTION_DOWN, ox + r, oy);
                        frames(2);
                        touch(MotionEvent.ACTION_UP, ox + r, oy);
                    }
                    frames(5);
                }
                if (w.size() > 2 && rendaza.FarmScreen.showingMenu) {
                    rendaza.ScrollableMenu menu = rendaza.ScrollableMenu.getInstance();
                    int x = field(menu, "menuX") + field(menu, "itemWidth") * num(w, 2) + field(menu, "itemWidth") / 2;
                    int y = field(menu, "curY") + field(menu, "menuHeight") / 2;
                    touch(MotionEvent.ACTION_DOWN, x, y);
                    frames(2);
                    touch(MotionEvent.ACTION_UP, x, y);
                }
                break;
            }
            case "drag":
                touch(MotionEvent.ACTION_DOWN, num(w, 1), num(w, 2));
                frames(2);
                for (int i = 1; i <= 4; i++) {
                    touch(MotionEvent.ACTION_MOVE, num(w, 1) + (num(w, 3) - num(w, 1)) * i / 4, num(w, 2) + (num(w, 4) - num(w, 2)) * i / 4);
                    frames(1);
                }
                touch(MotionEvent.ACTION_UP, num(w, 3), num(w, 4));
                break;
            case "key":
                int code = keyCode(w.get(1));
                holder.betweenFrames(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
                frames(2);
                holder.betweenFrames(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
                break;
            case "text":
                EditText field = editing();
                if (field == null) {
                    throw new IllegalStateException("no field is being edited");
                }
                field.setText(w.get(1));
                // A device redraws the edited view after the change; the game's editor hands its
                // text over to the field in onDraw.
                field.draw(new Canvas(Bitmap.createBitmap(Math.max(1, field.getWidth()),
                        Math.max(1, field.getHeight()), Bitmap.Config.ARGB_8888)));
                break;
            case "done":
                EditText edited = editing();
                if (edited == null) {
                    throw new IllegalStateException("no field is being edited");
                }
                edited.onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "pause":
                android.graphics.Rect size = holder.getSurfaceFrame();
                holder.destroy();
                holder.create(size.width(), size.height());
                break;
            case "wait":
                frames(num(w, 1));
                return;
            case "shot":
                save(frames(1), w.get(1) + ".png");
                return;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        frames(2);
    }

    @Test
    public void run() throws Exception {
        // -Dshow.server=PORT: a stand-in already running on this machine (started by hand, so that
        // two starts of the program meet there); without it the run starts its own.
        String running = System.getProperty("show.server", "");
        StandInServer server = running.isEmpty() ? new StandInServer(0).start() : null;
        try {
            start(server != null ? server.getPort() : Integer.parseInt(running));
            String steps = System.getProperty("show.steps");
            if (steps == null || steps.isEmpty()) {
                frames(150);
                save(last, "start.png");
            } else {
                for (String line : Files.readAllLines(new File(steps).toPath())) {
                    System.out.println("StartGame: " + line);
                    step(line);
                }
            }
        } finally {
            stop();
            if (server != null) {
                server.close();
            }
        }
    }

    /** Stops the draw thread (the surface goes) and drops the connection. */
    public void stop() throws InterruptedException {
        if (holder != null) {
            holder.destroy();
        }
        rendaza.SocketClient.getInstance().disconnect();
    }

    private void touch(int action, int x, int y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        holder.betweenFrames(() -> view.dispatchTouchEvent(e));
        e.recycle();
    }

    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    private EditText editing() {
        View focus = activity.getCurrentFocus();
        if (focus instanceof EditText) {
            return (EditText) focus;
        }
        return find(activity.getWindow().getDecorView());
    }

    private static EditText find(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int keyCode(String name) {
        switch (name) {
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "CENTER": return KeyEvent.KEYCODE_DPAD_CENTER;
            default: throw new IllegalArgumentException("unknown key " + name);
        }
    }

    private static int num(List<String> w, int i) {
        return Integer.parseInt(w.get(i));
    }

    /** Splits a step into words; a "quoted text" is one word. */
    private static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        String rest = line.trim();
        while (!rest.isEmpty()) {
            if (rest.startsWith("\"")) {
                int end = rest.indexOf('"', 1);
                w.add(rest.substring(1, end < 0 ? rest.length() : end));
                rest = end < 0 ? "" : rest.substring(end + 1).trim();
            } else {
                String[] p = rest.split("\\s+", 2);
                w.add(p[0]);
                rest = p.length > 1 ? p[1] : "";
            }
        }
        return w;
    }

    public void save(Bitmap bm, String name) throws IOException {
        if (!out.isDirectory() && !out.mkdirs()) {
            throw new IOException("cannot make " + out);
        }
        File f = new File(out, name);
        try (FileOutputStream s = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
        System.out.println("StartGame: wrote " + f + " (" + bm.getWidth() + "x" + bm.getHeight() + ")");
    }
}
