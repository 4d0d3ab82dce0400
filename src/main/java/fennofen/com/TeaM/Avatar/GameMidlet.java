package fennofen.com.TeaM.Avatar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import rendaza.Actor2;
import rendaza.BillingHelper;
import rendaza.FriendListScreen;
import rendaza.InputField;
import rendaza.MessageScreen;
import rendaza.SplashScreen2;
import rendaza.TextInputField;
import rendaza.TextRenderer;

/**
 * The Activity that starts the program. It sets the statics the canvas constructor reads, shows
 * the canvas full screen and enters the start-up screen. It also owns the work the draw thread
 * cannot do itself: attaching and removing the text editors and the soft keyboard, which run on
 * the UI thread through MidletHandler.
 */
public class GameMidlet extends Activity {

	public static GameMidlet instance;

	/** Build.MODEL; CanvasAvatar compares it with tablet models whose system bars it subtracts. */
	public static String deviceModel = Build.MODEL;
	public static boolean isTablet;

	/** The local user's avatar. A default one exists from start-up; the login reply replaces it. */
	public static Actor2 player;

	/**
	 * Server list per set (settings[4], 0 or 1), indexed [set][group][entry]. serverNames has the
	 * group header at [set][group][0] and the entry titles from 1, so it is one column wider.
	 */
	public static String[][][] serverHosts = new String[2][][];
	public static int[][][] serverPorts = new int[2][][];
	public static String[][][] serverNames = new String[2][][];
	/** Sources of the server list text per set, tried in order by loadText. */
	public static String[][] stageFiles = { { "servers.txt" }, { "servers.txt" } };
	/** Launch settings that replace the host and the port of every server-list entry. */
	public static final String EXTRA_SERVER_HOST = "server_host";
	public static final String EXTRA_SERVER_PORT = "server_port";
	public static final String PROPERTY_SERVER_HOST = "avatar.server.host";
	public static final String PROPERTY_SERVER_PORT = "avatar.server.port";
	public static byte serverCode;
	public static String serverName = "";

	public static final byte gameCode = 0;
	public static final String gameName = "";

	/** Client state: 0 at start, 8 after a reset or a disconnect. */
	public static int state;
	public static int screenId;
	public static int gameMode;
	public static int gameType;

	public int screenMode;
	public boolean musicOn = true;

	/** Height left above the soft keyboard, else the full view height. */
	public static int displayHeight;

	/** Every TextInputField, in the order of their ids. */
	public static Vector textFields = new Vector();
	/** The field the open editor writes into; empty while no editor is open. */
	public static Vector inputFields = new Vector();
	public static boolean skipImeOptions = false;
	/** The editor attached to the layout, or null. */
	public static View activeView;

	public static Vector otherItems = new Vector();
	public static Vector shopItems = new Vector();

	private static int inputIdCounter = 0;
	/** Editor operations waiting for the UI thread, as pairs {Integer op, InputField view}. */
	private static final Vector pendingOps = new Vector();
	private static MidletHandler handler;
	private static RelativeLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The canvas constructor reads these, so they are set before it runs.
		instance = this;
		deviceModel = Build.MODEL;
		isTablet = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The canvas sizes itself from the whole display, so nothing may take screen space.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Panning keeps the root view height, which InputField needs to measure the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		loadServerList(getIntent());
		// Bound before the login, whose reply restores the purchases through it.
		BillingHelper.getInstance().bindBillingService(this);
		handler = new MidletHandler(this);
		new CanvasAvatar(this);
		layout = new RelativeLayout(this);
		layout.addView(CanvasAvatar.instance, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		displayHeight = CanvasAvatar.viewHeight;
		if (player == null) {
			player = new Actor2();
		}
		SplashScreen2.getInstance().onEnter();
	}

	/** Runs once when the logo screen is entered in state 0; onCreate has done the start-up work. */
	public void init() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (CanvasAvatar.instance != null) {
			CanvasAvatar.instance.refreshSize();
		}
	}

	@Override
	protected void onDestroy() {
		BillingHelper.getInstance().unbindBillingService(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			BillingHelper.getInstance().handleActivityResult(resultCode, data);
		}
	}

	public static int getState() {
		return state;
	}

	/**
	 * Fills the server list of both sets from the shipped list text. A host or port given by the
	 * launching intent (server_host, server_port) or else by a system property (avatar.server.host,
	 * avatar.server.port) replaces the one of every entry; the shipped text is not changed.
	 */
	private static void loadServerList(Intent intent) {
		String host = intent != null ? intent.getStringExtra(EXTRA_SERVER_HOST) : null;
		if (host == null) {
			host = System.getProperty(PROPERTY_SERVER_HOST);
		}
		int port = intent != null ? intent.getIntExtra(EXTRA_SERVER_PORT, -1) : -1;
		if (port < 0 && intent != null && intent.getStringExtra(EXTRA_SERVER_PORT) != null) {
			port = Integer.parseInt(intent.getStringExtra(EXTRA_SERVER_PORT).trim());
		}
		if (port < 0 && System.getProperty(PROPERTY_SERVER_PORT) != null) {
			port = Integer.parseInt(System.getProperty(PROPERTY_SERVER_PORT).trim());
		}
		for (int set = 0; set < serverHosts.length; set++) {
			String text = null;
			for (int i = 0; text == null && i < stageFiles[set].length; i++) {
				text = loadText(stageFiles[set][i]);
			}
			if (text == null && host != null && port >= 0) {
				text = "*" + host + "\r\n" + host + ":" + host + ":" + port + "\r\n";
			}
			parseServerList(set, text != null ? text : "", host, port);
		}
	}

	/**
	 * The format LevelSelectScreen.loadStageData reads: groups split on '*' (the text before the
	 * first one is skipped); in a group, line 0 is the header, the last line is skipped and the
	 * lines between are name:host:port with one trailing character (the '\r' of CRLF text).
	 */
	private static void parseServerList(int set, String text, String host, int port) {
		String[] groups = TextRenderer.split(text, "*");
		serverNames[set] = new String[groups.length - 1][];
		serverHosts[set] = new String[groups.length - 1][];
		serverPorts[set] = new int[groups.length - 1][];
		for (int i = 1; i < groups.length; i++) {
			String[] lines = TextRenderer.split(groups[i], "\n");
			serverNames[set][i - 1] = new String[lines.length - 1];
			serverHosts[set][i - 1] = new String[lines.length - 2];
			serverPorts[set][i - 1] = new int[lines.length - 2];
			serverNames[set][i - 1][0] = lines[0];
			for (int j = 1; j < lines.length - 1; j++) {
				String[] fields = TextRenderer.split(lines[j], ":");
				serverNames[set][i - 1][j] = fields[0];
				serverHosts[set][i - 1][j - 1] = host != null ? host : fields[1];
				serverPorts[set][i - 1][j - 1] = port >= 0 ? port
						: Integer.parseInt(fields[2].substring(0, fields[2].length() - 1));
			}
		}
	}

	/** Text of a file in the app's files dir, else of an asset, as UTF-8; null on any failure. */
	public static String loadText(String name) {
		try {
			File file = new File(instance.getFilesDir(), name);
			InputStream in = file.isFile() ? new FileInputStream(file) : instance.getAssets().open(name);
			return new String(readAll(in), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Raw bytes of the packaged drawable resource with this name; null on any failure. */
	public static byte[] loadData(String name) {
		try {
			int id = instance.getResources().getIdentifier(name, "drawable", instance.getPackageName());
			if (id == 0) {
				id = CanvasAvatar.getDrawableId(name);
			}
			return readAll(instance.getResources().openRawResource(id));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Called from the draw thread; the in-game dialog needs no UI thread. */
	public static void showDialog(String title, String message) {
		CanvasAvatar.showMessage(title + "\n" + message);
	}

	/** Id of the next TextInputField, equal to its index in textFields. */
	public static int nextInputId() {
		return inputIdCounter++;
	}

	/** 0 while a hardware keyboard is open, else 1 (the soft keyboard). */
	public static int getInputMode() {
		if (instance != null && instance.getResources().getConfiguration().hardKeyboardHidden
				== Configuration.HARDKEYBOARDHIDDEN_NO) {
			return 0;
		}
		return 1;
	}

	/**
	 * Called by the editor on every draw: stores the height left above the keyboard when it
	 * changed and lays the current screen out again.
	 */
	public static void updateKeyboardLayout() {
		int h = InputField.heightDifference;
		if (h <= 0 || h == displayHeight) {
			return;
		}
		displayHeight = h;
		relayoutCurrentScreen(h);
	}

	/** The keyboard is gone: the full view height is available again. */
	public static void restoreLayout() {
		displayHeight = CanvasAvatar.viewHeight;
		relayoutCurrentScreen(displayHeight);
	}

	private static void relayoutCurrentScreen(int h) {
		Object screen = CanvasAvatar.currentState;
		if (screen != null && screen == FriendListScreen.instance) {
			FriendListScreen.instance.showList(h);
		} else if (screen != null && screen == MessageScreen.instance) {
			MessageScreen.instance.layout(h);
		}
	}

	/**
	 * Op 1 attaches the editor and opens the keyboard; op 2 removes the editor (the attached one
	 * when view is null). Runs at once on the UI thread, else through MidletHandler, in order.
	 */
	public void updateInputView(int op, InputField view) {
		synchronized (pendingOps) {
			pendingOps.addElement(new Object[] { Integer.valueOf(op), view });
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			onHandlerMessage();
		} else {
			handler.sendEmptyMessage(op);
		}
	}

	/** UI thread: runs the queued editor operations. */
	public static void onHandlerMessage() {
		while (true) {
			Object[] task;
			synchronized (pendingOps) {
				if (pendingOps.isEmpty()) {
					return;
				}
				task = (Object[]) pendingOps.elementAt(0);
				pendingOps.removeElementAt(0);
			}
			int op = ((Integer) task[0]).intValue();
			View view = (View) task[1];
			InputMethodManager imm = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
			if (op == 1 && view != null) {
				if (activeView != null && activeView != view && activeView.getParent() == layout) {
					layout.removeView(activeView);
				}
				if (view.getParent() == null) {
					layout.addView(view);
				}
				activeView = view;
				inputFields.removeAllElements();
				if (TextInputField.activeField != null) {
					inputFields.addElement(TextInputField.activeField);
				}
				view.requestFocus();
				if (getInputMode() == 1) {
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			} else if (op == 2) {
				if (view == null) {
					view = activeView;
				}
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					if (view.getParent() == layout) {
						layout.removeView(view);
					}
					if (view == activeView) {
						activeView = null;
						inputFields.removeAllElements();
					}
				}
				CanvasAvatar.instance.requestFocus();
			}
		}
	}
}
