/*
 * Runs the game's drawing surface and holds the shared static state that the game's screens read
 * and write. The constructor loads sprite and bitmap assets, measures the display and builds the
 * global dialog, map, scroll and registry objects. onKeyDown, onKeyUp and onTouchEvent only record
 * flags and coordinates in static fields. Each onDraw consumes them, runs queued dialog actions,
 * advances the loading panel, info ticker, kinetic scrolling, the active screen and floating
 * texts, then paints every layer through drawGame. surfaceCreated starts an AvatarDrawThread and
 * surfaceDestroyed stops and joins it, while static helpers format amounts and open the shared
 * dialog with preset buttons.
 */
package fennofen.com.TeaM.Avatar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

import rendaza.CanvasAvatarBinder;
import rendaza.FarmMenu;
import rendaza.ShopPanel;
import rendaza.MonsterAi;
import rendaza.ItemGridScreen;
import rendaza.Position3D;
import rendaza.ScrollText;
import rendaza.Strings;
import rendaza.FloatingText;
import rendaza.FrameImage;
import rendaza.FarmScene;
import rendaza.Action;
import rendaza.Painter;
import rendaza.PacketWriter;
import rendaza.PacketHandler2;
import rendaza.TutorialScreen;
import rendaza.MenuItem;
import rendaza.SocketClient;
import rendaza.ConnectTask;
import rendaza.ItemDef;
import rendaza.AvatarNameScreen;
import rendaza.ParkScreen;
import rendaza.TableView;
import rendaza.RoomScreen;
import rendaza.BattleScreen;
import rendaza.MapCamera;
import rendaza.TileMapScreen;
import rendaza.GameScreen;
import rendaza.ItemRegistry;
import rendaza.FriendListScreen;
import rendaza.GameMap;
import rendaza.GameController;
import rendaza.CircleMenuScreen;
import rendaza.GameState;
import rendaza.Actor2;
import rendaza.PackFile;
import rendaza.TextRenderer;
import rendaza.MessageBox;
import rendaza.ScrollableMenu;
import rendaza.PopupScreen;
import rendaza.MessageScreen;
import rendaza.MapScreen;
import rendaza.SideScreen;
import rendaza.BusyIndicator;
import rendaza.MyInfoPanel;
import rendaza.BaseScreen;
import rendaza.GameObject;
import rendaza.Game;
import rendaza.BattleMenu;
import rendaza.LevelSelectScreen;
import rendaza.SplashScreen2;
import rendaza.ScrollMenu2;
import rendaza.ChatScreen;
import rendaza.FortuneWheel;
import rendaza.BaseScreen2;
import rendaza.EffectPlayer;
import rendaza.FarmScreen;
import rendaza.GameUtil;
import rendaza.Painter2;
import rendaza.ScrollState;
import rendaza.ScrollTextBox;
import rendaza.Entity;

public class CanvasAvatar extends SurfaceView implements SurfaceHolder.Callback {

	static {
		new Object();
	}

	public static Position3D[] touchPoints = new Position3D[3];

	/**
	 * Shared painter for drawGame; onDraw binds it to the frame's Canvas through
	 * Painter2.setCanvas before any drawing.
	 */
	private static Painter2 graphics = new Painter2();

	long lastTick;

	/**
	 * A Thread cannot be started twice, so surfaceCreated replaces this object with a fresh
	 * AvatarDrawThread whenever the old one is not alive.
	 */
	private AvatarDrawThread renderThread;

	/**
	 * Set at the end of the constructor; until then onDraw skips every per-frame update but still
	 * paints.
	 */
	private static boolean initialized;
	public static ItemRegistry effectManager;
	public static GameMap viewport;
	public static ScrollState scroller;
	public static CanvasAvatarBinder overlay;
	public static TutorialScreen softKeys;
	public static BaseScreen2 activeDialog;

	/**
	 * Either 1 or 2, chosen in initScreenLayout from the raw pixel count. It multiplies sprite
	 * frame sizes, indexes Strings.packSuffixes by its value, and indexes Strings.imageFolders by
	 * its value minus one.
	 */
	public static int scaleFactor;
	/**
	 * How far the loading panel has opened. onDraw grows it by 15 * scaleFactor per frame while
	 * panelState is 1. Once it reaches three quarters of screenHeight, onDraw resets it to 0 and
	 * sets panelState back to -1.
	 */
	private int panelOffset;
	/**
	 * Spinner frame counter. It wraps at BusyIndicator.spinner.frameCount, or at twice that while
	 * ScrollMenu2.loaded; in that case drawGame halves it, so each frame shows for two ticks.
	 */
	private int animFrame;
	/**
	 * Created only once, in initScreenLayout: a FarmScene when scaleFactor is 2 and a FarmMenu
	 * when it is 1. Later layout passes keep whichever was made first.
	 */
	public static Painter screenRenderer;

	public static MessageBox inputBox;

	/**
	 * Height of the black strip drawn just below panelHeight while the loading panel is shown.
	 */
	public static int rowHeight = 30;

	/**
	 * Runtime heap size in KB divided by 17, with a floor of 60; for a 900 KB heap, 900 / 17 gives
	 * 52, which is raised to 60.
	 */
	public static int maxLoad;

	public static int bitmapBudget;

	public static Strings texts;

	/**
	 * Order matters here. The activity must be set, which fixes scaleFactor, before the pack file
	 * name and any frame size is computed. initialized is raised only after all shared objects
	 * exist.
	 */
	public CanvasAvatar(Context context) {
		super(context);
		appContext = context;
		CanvasAvatar.resources = getResources();

		// Built but not started. An unstarted thread is not alive, so the first surfaceCreated
		// replaces it with another instance and starts that one.
		renderThread = new AvatarDrawThread(this, this);
		// Published before any layout runs, since applyCameraOffset reads instance.getHeight().
		instance = this;
		System.gc();

		// Built before Strings.main, packSuffixes and imageFolders are read below; this instance
		// is discarded, and a second one is kept in texts later.
		new Strings();

		// Runs initScreenLayout, which sets scaleFactor; at scale 2 the layer sprite below is cut
		// into 100 by 96 frames.
		setCanvasAct(GameMidlet.instance);
		PackFile.open2(Strings.main + Strings.packSuffixes[scaleFactor]);
		Actor2.spriteLayerB = FrameImage.loadImage("5", 50 * scaleFactor,
				48 * scaleFactor);
		Actor2.spriteLayerC = FrameImage.loadImage("2", 11 * scaleFactor,
				10 * scaleFactor);
		GameState.barImage = PackFile.loadImage("bar");
		MonsterAi.sprites[0] = PackFile.loadImage("s1");
		MonsterAi.sprites[1] = PackFile.loadImage("s2");
		ScrollableMenu.instance = FrameImage.loadImage("cmd", 24 * scaleFactor,
				24 * scaleFactor);
		GameState.arrowImage = PackFile.loadImage("arF");
		GameState.iconFrames = FrameImage.loadImage("icon", 17 * scaleFactor,
				19 * scaleFactor);
		transitionTable = PackFile.loadImage("transtab");
		// Drops the static pack reference after the last PackFile load and asks for a collection;
		// the two bitmaps that follow come from asset folders instead.
		PackFile.instance = null;
		System.gc();
		// imageFolders is indexed by scaleFactor minus one, so scale 1 reads entry 0 and scale 2
		// reads entry 1.
		TutorialScreen.shadowBitmap = GameUtil.loadAssetBitmap(Strings.imageFolders[scaleFactor - 1]
				+ "/other/stop.png");
		TutorialScreen.overlayBitmap = GameUtil.loadAssetBitmap(Strings.imageFolders[scaleFactor - 1]
				+ "/other/next.png");
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// Registers for surface events, which drive the start and stop of the render thread.
		this.getHolder().addCallback(this);
		// Runs initScreenLayout a second time, plus the relayout of any screens that already
		// exist.
		setSize();
		texts = new Strings();
		new GameUtil();
		dialog = new BusyIndicator();
		effectManager = new ItemRegistry();
		inputBox = new MessageBox();
		viewport = new GameMap();
		scroller = new ScrollState();

		AvatarNameScreen.getInstance().initLayout();
		// Must exist before the first ACTION_MOVE, which appends to it.
		touchTrail = new Vector();
		initialized = true;
		// One shared "no" button, reused by showConfirmDialog, showOptionDialog, showDialogWithId
		// and showDialog.
		defaultButton = new MenuItem(Strings.no, new ClearAvatarTask());
		ScrollableMenu.getInstance().createMenu();
		if (currentState != null) {
			currentState.onResize();
		}
		totalMemoryKb = (int) (Runtime.getRuntime().totalMemory() / 1024);
		maxLoad = totalMemoryKb / 17;
		if (maxLoad < 60) {
			maxLoad = 60;
		}
	}

	public final void refreshSize() {
		setSize();
	}

	/**
	 * Groups digits in threes with '.' separators, working from the lowest group and zero-padding
	 * each inner group. For 1005 the first pass gives ".005" and leaves 1, which is prepended to
	 * make "1.005"; 1234567 becomes "1.234.567". The loop count is only an upper bound, and the
	 * break ends the loop. 0 gives "0", and any negative value is printed unchanged without
	 * separators.
	 */
	static public String formatThousands(int value) {
		int count = value < 1000 ? 1 : (value / 1000) + 1;
		String text = "";
		for (int i = 0; i < count; ++i) {
			if (value < 1000) {
				text = value + text;
				break;
			}
			int last = value % 1000;
			if (last == 0) {
				text = ".000" + text;
			} else if (last < 10) {
				text = ".00" + last + text;
			} else if (last < 100) {
				text = ".0" + last + text;
			} else {
				text = "." + last + text;
			}
			value /= 1000;
		}
		return text;
	}

	/**
	 * Joins the two amounts with " - " and omits any amount that is not positive, so two zeros
	 * give an empty string. For 1500, 20 and useXu true, the result is "1.500Xu - 20" followed by
	 * Strings.gold.
	 */
	static public String formatCurrency(int xu, int luong, boolean useXu) {
		String text = "";
		if (xu > 0) {
			text += formatThousands(xu) + (useXu ? "Xu" : Strings.coin);
		}
		if (luong > 0) {
			if (xu > 0) {
				text += " - ";
			}
			text += formatThousands(luong) + Strings.gold;
		}
		return text;
	}

	/**
	 * Queues a FloatingText in effects; onDraw counts down its delay, drifts it and removes it,
	 * while drawGame paints it.
	 */
	static public void addSprite(int value, int x, int y, int iconIndex, int color) {
		effects.addElement(new FloatingText(x, y, value, null, color, -1));
	}

	static public void addSpriteWithFlags(int value, int x, int y, int color,
			int blinkTime, int outlineColor, int flags) {
		effects.addElement(new FloatingText(x, y, value, null, 0, outlineColor));
	}

	static public void addBitmapEffect(int value, int x, int y, int iconIndex,
			Bitmap bitmap, int color) {
		effects.addElement(new FloatingText(x, y, value, bitmap, color, -1));
	}

	/**
	 * Adds a button for each positive currency, labelled yes when it is the only one. The count is
	 * checked before the cancel button is added: one currency gives the price confirmation, while
	 * none or both give the choose-currency text. Cancel uses the caller's action or the shared
	 * defaultButton. The final count of one to three picks the dialog.show overload. For xu 100
	 * and luong 0, the dialog shows a yes button for actXu and a no button.
	 */
	static public void showConfirmDialog(int xu, int luong, Action actXu,
			Action actLuong, Action actCancel) {
		String amountText = "";
		Vector v = new Vector();
		if (xu > 0) {
			v.addElement(new MenuItem(luong <= 0 ? Strings.yes : Strings.coin, actXu));
			amountText = " " + xu + Strings.coin;
		}
		if (luong > 0) {
			v.addElement(new MenuItem(xu <= 0 ? Strings.yes : Strings.gold, actLuong));
			amountText = " " + luong + Strings.gold;
		}
		String text;
		if (v.size() == 1) {
			text = Strings.confirmBuyWithPrice + amountText + " " + Strings.no + " ?";
		} else {
			text = Strings.chooseMoneyKind + " \n" + xu + Strings.coin + " - " + luong
					+ " " + Strings.gold;
		}
		if (actCancel == null) {
			v.addElement(defaultButton);
		} else {
			v.addElement(new MenuItem(Strings.no, actCancel));
		}
		switch (v.size()) {
		case 1:
			dialog.show(text, (MenuItem) v.elementAt(0));
			break;
		case 2:
			dialog.show(text, (MenuItem) v.elementAt(0),
					(MenuItem) v.elementAt(1));
			break;
		case 3:
			dialog.show(text, (MenuItem) v.elementAt(0),
					(MenuItem) v.elementAt(1), (MenuItem) v.elementAt(2));
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing activeDialog also lets onDraw run the next pending dialog action on the following
	 * frame, since that check passes whenever activeDialog is null.
	 */
	static public void showMessage(String text) {
		activeDialog = null;
		dialog.show(text, new MenuItem(Strings.close, new StopAvatarTask()));
	}

	/**
	 * The yes button carries the integer option id instead of an Action; the second button is the
	 * shared defaultButton.
	 */
	static public void showOptionDialog(String msg, int option) {
		dialog.show(msg, new MenuItem(Strings.yes, option), defaultButton);
	}

	static public void addTextEffect(String s, int x, int y, int iconIndex,
			int color, int i) {
		effects.addElement(new FloatingText(x, y, s, color, i));
	}

	static public void showDialogWithId(String s, int arg, GameScreen player) {
		dialog.show(s, new MenuItem(Strings.yes, arg, player), defaultButton);
	}

	static public void showDialog(String s, Action act) {
		dialog.show(s, new MenuItem(Strings.yes, act), defaultButton);
	}

	/**
	 * Resets the painter to the origin by undoing its current offset, then shifts it right by
	 * offsetX. It clips to screenWidth by the view's real height, so instance must already be set.
	 */
	static public void applyCameraOffset(Painter2 g) {
		g.translate(-g.getOffsetX(), -g.getOffsetY());
		g.translate(offsetX, 0);
		Painter2.clipRect(0, 0, CanvasAvatar.screenWidth, instance.getHeight());
	}

	/**
	 * Starts true. While it is false, the next ACTION_UP is swallowed without raising tapReleased,
	 * and the flag returns to true.
	 */
	private static boolean awaitingRelease = true;
	private static boolean releaseHandled = false;

	public static void clearKeyPressed() {
		tapReleased = false;
		// Covers all 14 key slots. tapReleased is dropped too, so a pending touch release is not
		// acted on.
		for (int i = 0; i < 14; ++i) {
			keyPressed[i] = false;
		}
	}

	static public void clearKeyHeld() {
		tapReleased = false;
		touchDown = false;
		for (int i = 0; i < 14; ++i) {
			keyHeld[i] = false;
		}
	}

	private static Vector touchTrail;

	static public void clearKeyReleased() {
		touchDown = false;
		for (int i = 0; i < 14; ++i) {
			keyReleased[i] = false;
		}
	}

	/**
	 * Returns true once per press and clears both the press flag and the held flag, so a second
	 * call in the same frame returns false. The key must be in 0..13.
	 */
	public static boolean consumeKeyPress(int key) {
		boolean p = false;
		if (keyPressed[key]) {
			p = true;
			keyHeld[key] = false;
			keyPressed[key] = false;
		}
		return p;
	}

	/**
	 * Counts a touch only while the finger is down or in the frame where a release is reported.
	 */
	static public boolean isTouchInRectIfActive(int x, int y, int width,
			int height) {
		boolean res = touchDown || tapReleased;
		if (res) {
			res = isTouchInRect(x, y, width, height);
		}
		return res;
	}

	/**
	 * Both edges are inclusive, so x 10 with width 20 matches touchX from 10 to 30.
	 */
	static public boolean isTouchInRect(int x, int y, int width, int height) {
		return touchX >= x && touchX <= (x + width) && touchY >= y
				&& touchY <= (y + height);
	}

	/**
	 * Reset to 0 whenever GameMidlet.activeView is null; nothing else in this class reads it.
	 */
	private static int idleFrames = 0;
	/**
	 * Raised once per updated frame in onDraw; the check for 10 modulo 20 schedules a cache
	 * release once every 20 frames.
	 */
	public static int frameCounter;

	/**
	 * Does nothing while the socket is connected. The host and port come from tables indexed first
	 * by option 4 of AvatarNameScreen, then by the selected row and column, with a negative column
	 * treated as 0. A new ConnectTask thread starts only when the client is neither connected nor
	 * connecting. The client and name packets are written right after.
	 */
	static public void connectToServer() {
		if (!SocketClient.getInstance().connected) {
			connecting = true;
			LevelSelectScreen.getInstance();
			int col = LevelSelectScreen.selectedCol;
			if (col < 0) {
				col = 0;
			}
			SocketClient client = SocketClient.getInstance();
			String[][] hosts = GameMidlet.serverHosts[AvatarNameScreen.getInstance().optionStates[4]];
			LevelSelectScreen.getInstance();
			String host = hosts[LevelSelectScreen.selectedRow][col];
			int[][] ports = GameMidlet.serverPorts[AvatarNameScreen.getInstance().optionStates[4]];
			LevelSelectScreen.getInstance();
			int port = ports[LevelSelectScreen.selectedRow][col];
			ItemDef.log("connect: " + host + "    " + port);
			if (!client.connected && !client.connecting) {
				client.stopped = false;
				client.lastMessage = null;
				client.listener = PacketHandler2.getInstance();
				client.connectThread = new Thread(new ConnectTask(client, host, port));
				client.connectThread.start();
			}
			// The names table is read at selectedCol + 1, one column ahead of the host and port
			// tables.
			MapScreen.popupTitle = GameMidlet.serverNames[AvatarNameScreen
					.getInstance().optionStates[4]][LevelSelectScreen.selectedRow][LevelSelectScreen.selectedCol + 1];
			PacketWriter.getInstance().sendClientInfo();
			PacketWriter.getInstance().sendPlayerName();
		}
	}

	static public void showInfoDialog(String s) {
		dialog.show(s, new MenuItem(Strings.ok, -1));
	}

	// Looks up a drawable resource id by its field name
	public static int getDrawableId(String name) {
		int id;
		try {
			// Resolves the field on R$drawable by reflection. On any failure it returns 0, which
			// Android never assigns as a resource id.
			id = drawableClass.getField(name).getInt(null);
		} catch (Exception e) {
			Log.e("MyTag", "Failure to get drawable id.", e);
			id = 0;
		}
		return id;
	}

	public static void clearDialogs() {
		dialog.close();
		activeDialog = null;
	}

	/**
	 * Whole seconds since the epoch, cut to int.
	 */
	public static int getTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Positive when the finger is left of where it was pressed: a press at 100 with the finger now
	 * at 70 gives 30. getDragDeltaY works the same way upward.
	 */
	public static int getDragDeltaX() {
		return pressX - touchX;
	}

	public static int getDragDeltaY() {
		return pressY - touchY;
	}

	/**
	 * Stops camera motion and aims the camera so the map origin sits at the screen centre, then
	 * clamps. It finally copies the targets into the scroll values, so the view jumps there
	 * without easing.
	 */
	public void setLimitMap() {
		currentState.onResize();
		MapCamera.getInstance().lastTapTime = 0L;
		MapCamera.getInstance().velocityY = 0.0F;
		MapCamera.getInstance().velocityX = 0.0F;
		// The integer division happens first: for screenWidth 480, the half width is 240 before
		// the divide by zoom, so at zoom 1 targetX is -240.
		MapCamera.getInstance().targetX = 0.0F
				- CanvasAvatar.screenWidth / 2
				/ GameScreen.zoom;
		MapCamera.getInstance().targetY = 0.0F
				- CanvasAvatar.viewHeight / 2
				/ GameScreen.zoom;

		MapCamera.getInstance().update();
		// Only the upper bound, maxScrollY, is checked for Y.
		if (MapCamera.getInstance().targetY > MapCamera.getInstance().maxScrollY) {
			MapCamera.getInstance().targetY = MapCamera.getInstance().scrollY = MapCamera
					.getInstance().maxScrollY;
		}
		// X is clamped to 0..maxScrollX only when the map is wider than the screen; a narrower map
		// keeps the negative centring offset.
		if (CanvasAvatar.screenWidth < GameMap.mapCols
				* MapCamera.tileSize) {
			if (MapCamera.getInstance().targetX < 0.0F) {
				MapCamera.getInstance().targetX = 0.0F;
			} else if (MapCamera.getInstance().targetX > MapCamera.getInstance().maxScrollX) {
				MapCamera.getInstance().targetX = MapCamera.getInstance().maxScrollX;
			}
		}
		MapCamera.getInstance().scrollX = MapCamera.getInstance().targetX;
		MapCamera.getInstance().scrollY = MapCamera.getInstance().targetY;
	}

	/**
	 * Recomputes the screen metrics, then relays out every screen whose singleton exists; some are
	 * relaid out only when they are the current state. Any overlay is dropped when a current state
	 * exists.
	 */
	public void setSize() {
		initScreenLayout();
		screenRenderer.reset();
		screenRenderer.resume();
		screenRenderer.destroy();
		viewHeight = screenHeight;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		if (GameController.instance != null) {
			GameController.getInstance().setCenterY(viewHeight / 2);
		}
		MapCamera.getInstance().focusOn(GameMap.levelId + 1, viewHeight);
		if (ItemGridScreen.instance != null) {
			ItemGridScreen.getInstance().refreshLayout();
		}
		if (ShopPanel.instance != null) {
			ShopPanel.getInstance().layout();
		}
		if (dialog != null) {
			dialog.relayout();
		}
		if (currentState != null) {
			if (currentState == Game.instance) {
				Game.getInstance().refreshLayout();
			}
			if (BattleScreen.instance == currentState) {
				BattleScreen.instance.layoutPositions();
			}
			if (MapScreen.instance != null) {
				MapScreen.getInstance().computeMapOffsets();
			}
			if (RoomScreen.instance == currentState) {
				RoomScreen.instance.layoutItems();
			}
			if (TableView.instance == currentState) {
				TableView.instance.refreshLayout();
			}
		}
		if (inputBox != null) {
			inputBox.placeAt(viewHeight);
		}
		if (ChatScreen.instance != null) {
			ChatScreen.getInstance().updateInputBounds();
		}
		if (ScrollTextBox.instance != null) {
			ScrollTextBox.getInstance().relayout();
		}
		if (currentState != null) {
			if (currentState == AvatarNameScreen.instance) {
				AvatarNameScreen.getInstance().initLayout();
			}
			if (currentState == LevelSelectScreen.instance) {
				LevelSelectScreen.getInstance().layoutList();
			}
			if (currentState == AvatarNameScreen.instance) {
				AvatarNameScreen.getInstance().initLayout();
			}
			if (currentState == FriendListScreen.getInstance()) {
				// Uses GameMidlet.displayHeight when it is non-zero, otherwise viewHeight.
				FriendListScreen.getInstance().showList(
						GameMidlet.displayHeight != 0 ? GameMidlet.displayHeight : viewHeight);
			}
			if (currentState == SideScreen.getInstance()) {
				SideScreen.getInstance().refreshLayout();
			}
			if (overlay != null) {
				overlay = null;
			}
		}
	}

	/**
	 * Key slots: back is 7 and 13, up 2, down 8, left 4, right 6, centre, enter and search 5, and
	 * menu 12. Releasing back clears the slot 13 press but leaves a pending slot 7 press for its
	 * consumer. Returning true for every key keeps all key-up events from the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		requestFocus();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			keyReleased[7] = true;
			keyHeld[7] = false;
			keyPressed[13] = false;
			keyHeld[13] = false;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			keyReleased[2] = true;
			keyHeld[2] = false;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyReleased[8] = true;
			keyHeld[8] = false;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			keyReleased[4] = true;
			keyHeld[4] = false;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			keyReleased[6] = true;
			keyHeld[6] = false;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SEARCH:
			keyReleased[5] = true;
			keyHeld[5] = false;
			break;
		case KeyEvent.KEYCODE_MENU:
			keyReleased[12] = true;
			keyHeld[12] = false;
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Ignores keys while the loading panel is up, that is, while panelState is not -1. A press
	 * flag is raised only on the first down of a key that is not already held. Auto-repeat
	 * therefore cannot retrigger it until onKeyUp clears the held flag.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ItemDef.log("onKeyDown: " + keyCode);
		if (panelState != -1)
			return true;
		switch (keyCode) {
		// Back fills two slots, 7 and 13, so either consumer sees the press.
		case KeyEvent.KEYCODE_BACK:

			if (!keyHeld[7]) {
				keyPressed[7] = true;
			}
			keyHeld[7] = true;

			if (!keyHeld[13]) {
				keyPressed[13] = true;
			}

			keyHeld[13] = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!keyHeld[2]) {
				keyPressed[2] = true;
			}
			keyHeld[2] = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!keyHeld[8]) {
				keyPressed[8] = true;
			}
			keyHeld[8] = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!keyHeld[4]) {
				keyPressed[4] = true;
			}
			keyHeld[4] = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!keyHeld[6]) {
				keyPressed[6] = true;
			}
			keyHeld[6] = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (!keyHeld[5]) {
				keyPressed[5] = true;
			}
			keyHeld[5] = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			if (!keyHeld[12]) {
				keyPressed[12] = true;
			}
			keyHeld[12] = true;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			if (!keyHeld[5]) {
				keyPressed[5] = true;
			}
			keyHeld[5] = true;
			break;
		default:
			break;
		}

		return true;
	}

	static public void showExitPrompt() {
		CanvasAvatar.showErrorMessage(Strings.pleaseWait);
	}

	/**
	 * The close button runs StopAvatarTask.
	 */
	static public void showErrorMessage(String s) {
		CanvasAvatar.dialog.show(s, new MenuItem(Strings.close,
				new StopAvatarTask()));
	}

	public static void showErrorDialog(String text, Action act) {
		dialog.show(text, new MenuItem(Strings.close, act));
	}

	public static Position3D touchpoint;

	private Display display;

	public static int touchX;

	public static int touchY;

	public static int pressX;

	public static int pressY;

	public static int infoTimer = 0;

	/**
	 * Reads the display size, picks the asset scale and text sizes, and applies per-model
	 * corrections. It may then halve the logical size, so drawing and touch work at half
	 * resolution with scale 2.0.
	 */
	private void initScreenLayout() {
		display = activity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// 800 by 480 is exactly 384000 and gets scale 2 with 72-pixel items; 480 by 320 gives
		// 153600 and scale 1 with 30-pixel items.
		if (screenWidth * screenHeight >= 384000) {
			scaleFactor = 2;
			GameScreen.itemSize = 72;
			if (screenRenderer == null) {
				screenRenderer = new FarmScene();
			}
		} else {
			GameScreen.itemSize = 30;
			scaleFactor = 1;
			if (screenRenderer == null) {
				screenRenderer = new FarmMenu();
			}
		}
		GameScreen.scale = scaleFactor;
		GameObject.themeIndex = scaleFactor;
		TextRenderer.init();
		// Once set, isLargeScreen is never cleared here.
		if ((screenWidth > 600 && screenHeight > 400) || GameMidlet.isTablet) {
			if (!isLargeScreen) {
				isLargeScreen = true;
			}
		}
		// Device-specific screen size corrections
		if (GameMidlet.deviceModel.compareTo("A101IT") == 0) {
			screenWidth -= 44;
		} else if (GameMidlet.deviceModel.compareTo("GT-P7500") == 0) {
			screenHeight -= 48;
		}
		// isPhoneLayout is only ever cleared here, for a scale 2 display below 760 by 450.
		if ((screenWidth < 760 || screenHeight < 450) && scaleFactor == 2) {
			isPhoneLayout = false;
		}
		// Halving applies when the display is large for its asset scale: at scale 2, 1920 by 1080
		// becomes 960 by 540 with scale 2.0. onTouchEvent divides by that scale and onDraw applies
		// it to the canvas. Nothing here sets scale back to 1.0.
		if (scaleFactor == 1) {
			if (screenWidth > 400 && screenHeight > 600) {
				screenWidth /= 2;
				screenHeight /= 2;
				scale = 2.0F;
			} else if (screenWidth > 600 && screenHeight > 400) {
				screenWidth /= 2;
				screenHeight /= 2;
				scale = 2.0F;
			}
		} else if (scaleFactor == 2) {
			if (screenWidth > 900 && screenHeight > 1600) {
				screenWidth /= 2;
				screenHeight /= 2;
				scale = 2.0F;
			} else if (screenWidth > 1600 && screenHeight > 900) {
				screenWidth /= 2;
				screenHeight /= 2;
				scale = 2.0F;
			}
		}
		// Set 190 * scaleFactor above the bottom, with a floor of 170 * scaleFactor: a
		// 320-pixel-high scale 1 screen gives 130, which is raised to 170.
		bottomMargin = screenHeight - (190 * scaleFactor);
		if (bottomMargin < (170 * scaleFactor)) {
			bottomMargin = (170 * scaleFactor);
		}
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		viewHeight = screenHeight;
	}

	/**
	 * popupTimer is counted in frames. onDraw lowers it before drawing, and drawGame shows the
	 * popup while it is above 0, so 100 gives 99 drawn frames.
	 */
	public static void setPopupTime(String text) {
		popupText = text;
		popupTimer = 100;
	}

	public void setCanvasAct(Activity a1) {
		activity = a1;
		initScreenLayout();
	}

	/**
	 * Ignored while ScrollMenu2.loaded or for empty text. The message starts 10 pixels past the
	 * right edge and is built with its negated text width. onDraw then slides it left 3 *
	 * scaleFactor per frame until its position drops below width2. Raising infoState from 0 to 1
	 * starts the bar opening.
	 */
	public void setInfoSV(String e) {

		if (ScrollMenu2.loaded || e.equals("")) {
			return;
		}

		ScrollText textBox = new ScrollText(e, -TextRenderer.defaultFont.getWidth(e));

		textBox.position = (screenWidth + 10);

		infoMessages.addElement(textBox);
		if (infoState == 0) {
			infoState = 1;
		}
		infoTimer = 0;
	}

	/**
	 * True only when no dialog, overlay or chat is showing, GameMidlet.state is not 8, and the
	 * current screen is none of the listed ones.
	 */
	static public boolean isNotInBattle() {
		return activeDialog == null
				&& currentState != MessageScreen.instance
				&& currentState != LevelSelectScreen.instance
				&& currentState != GameController.instance
				&& currentState != ItemGridScreen.getInstance()
				&& currentState != FriendListScreen.instance
				&& currentState != CircleMenuScreen.instance
				&& currentState != ScrollMenu2.instance
				&& currentState != SideScreen.instance
				&& currentState != MapScreen.instance
				&& currentState != AvatarNameScreen.instance
				&& currentState != FarmScreen.instance
				&& overlay == null && !ChatScreen.active7
				&& GameMidlet.state != 8
				&& currentState != ParkScreen.instance
				&& currentState != MyInfoPanel.instance
				&& currentState != RoomScreen.instance
				&& currentState != TableView.instance
				&& currentState != BattleScreen.instance
				&& overlay == null && currentState != FortuneWheel.instance;
	}

	public static boolean canUseMenu() {
		return currentState != GameController.instance
				&& currentState != SideScreen.instance
				&& currentState != ItemGridScreen.getInstance()
				&& currentState != MessageScreen.instance
				&& currentState != FriendListScreen.instance
				&& currentState != RoomScreen.instance
				&& currentState != AvatarNameScreen.instance
				&& !ChatScreen.active7 && overlay == null
				&& currentState != ParkScreen.instance
				&& currentState != MyInfoPanel.instance
				&& activeDialog == null
				&& currentState != SplashScreen2.instance
				&& !ScrollMenu2.loaded && overlay == null;
	}

	/**
	 * && binds tighter than ||, so TileMapScreen qualifies only outside upgradeMode. The other
	 * listed screens qualify whenever nothing is layered above them.
	 */
	public static boolean isInMenuScreen() {
		return overlay == null
				&& !GameController.getInstance().locked && activeDialog == null
				&& !ChatScreen.active7
				&& (currentState == GameState.instance
						|| currentState == FarmScreen.instance
						|| currentState == TileMapScreen.instance
						&& !TileMapScreen.upgradeMode
						|| currentState == MapScreen.instance
						|| currentState == GameController.instance
						|| currentState == LevelSelectScreen.instance
						|| currentState == BattleMenu.instance || currentState == Game.instance);
	}

	/**
	 * Raw coordinates are divided by scale, so with scale 2.0 a touch at 800 becomes 400 in layout
	 * units. Returning true is needed to keep receiving the move and up events of a gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int pressX1;
		int pressY1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressX1 = (int) (event.getX() / scale);
			pressY1 = (int) (event.getY() / scale);
			System.currentTimeMillis();
			touchActive = true;
			pressStarted = true;
			dragging = false;
			touchDown = true;
			pressX = pressX1;
			pressY = pressY1;
			touchX = pressX1;
			touchY = pressY1;
			break;
		case MotionEvent.ACTION_MOVE:
			pressX1 = (int) (event.getX() / scale);
			pressY1 = (int) (event.getY() / scale);
			if (!dragging) {
				// Compares the press point with the previous position, before this event's
				// coordinates are stored. Dragging therefore starts once the last known point is
				// more than 5 pixels away on either axis.
				if (GameUtil.abs(pressX - touchX) > 5
						|| GameUtil.abs(pressY - touchY) > 5) {
					dragging = true;
				}
			}
			// touchActive is cleared past 10 pixels, a wider margin than the one for dragging.
			if (touchActive) {
				if (GameUtil.abs(pressX - touchX) > 10
						|| GameUtil.abs(pressY - touchY) > 10) {
					touchActive = false;
				}
			}
			touchTrail.addElement(new Position3D(pressX1,
					pressY1));
			touchX = pressX1;
			touchY = pressY1;
			break;
		case MotionEvent.ACTION_UP:
			pressX1 = (int) (event.getX() / scale);
			pressY1 = (int) (event.getY() / scale);
			dragging = false;
			touchX = pressX1;
			touchY = pressY1;
			// Normally raises tapReleased, which stays set until the end of the next updated
			// onDraw frame.
			if (!awaitingRelease) {
				awaitingRelease = true;
				releaseHandled = false;
			} else {
				tapReleased = true;
			}
			touchDown = false;
			touchTrail.removeAllElements();
			break;
		default:
			break;
		}
		return true;
	}

	public static void onPauseHook() {
	}

	/**
	 * Like applyCameraOffset, but with no offsetX shift and clipped to screenHeight.
	 */
	private static void applyCameraClip(Painter2 g) {
		g.translate(-g.getOffsetX(), -g.getOffsetY());
		Painter2.clipRect(0, 0, screenWidth, CanvasAvatar.screenHeight);
	}

	public static int getScreenHeight() {
		return CanvasAvatar.screenHeight;
	}

	public static int bottomMargin;

	private static int totalMemoryKb;

	/**
	 * Layer order starts with a black fill. Unless the loading panel is spinning alone, it then
	 * draws the current screen, actors, chat, overlay, the dialog or else the menu, the renderer
	 * overlay, soft keys, floating texts in map space and the info ticker. The loading panel and
	 * the popup go on top.
	 */
	private void drawGame(Painter2 g) {
		applyCameraOffset(g);
		g.setColor(0xFF000000);
		g.fillRect(0, 0, screenWidth, viewHeight);
		g.translate(0, 0);

		if (panelState != 0 || ScrollMenu2.loaded) {
			if (currentState != null) {
				if (overlayMenu != null) {
					applyCameraOffset(g);
					// The screen is pushed down 30 pixels while an overlay menu is open.
					g.translate(0, 30);
				}
				currentState.render(g);
			}

			if (actors.size() > 0 && !ScrollMenu2.loaded) {
				int n = 0;
				while (n < actors.size()) {
					((Entity) (actors.elementAt(n))).draw(g);
					n += 1;
				}
			}

			if (ChatScreen.active7) {
				ChatScreen.getInstance().render(g);
			}

			if (overlay != null) {
				overlay.render(g);
			}

			if (activeDialog != null) {
				activeDialog.render(g);
			} else if (overlayMenu != null) {
				overlayMenu.render(g);
			}

			screenRenderer.drawOverlay(g);

			if (softKeys != null) {
				softKeys.render(g);
			}

			applyCameraOffset(g);
			// Floating texts are placed in map coordinates, so the camera scroll is subtracted. In
			// Game the offset is reset for each text, leaving them in screen space.
			g.translate(-(int) MapCamera.getInstance().scrollX,
					-(int) MapCamera.getInstance().scrollY);
			for (int i = 0; i < effects.size(); ++i) {
				FloatingText text = (FloatingText) effects.elementAt(i);
				if (currentState == Game.instance) {
					applyCameraOffset(g);
				}
				// A positive color is a delay still counting down in onDraw, so the text is not
				// drawn yet.
				if (text.color <= 0) {
					// Coordinates are multiplied by scaleFactor, except in a running or waiting
					// battle and in Game, where they are used as they are.
					int scale = scaleFactor;
					if (currentState == BattleScreen.instance
							&& (BattleScreen.started || BattleScreen.waiting)
							|| currentState == Game.instance) {
						scale = 1;
					}
					TextRenderer textRenderer = TextRenderer.numberFont;
					if (text.fixed) {
						if (text.state == 0) {
							textRenderer = TextRenderer.fixedFont;
						} else {
							textRenderer = TextRenderer.numberFont;
						}
					}
					textRenderer.drawString(g, text.text, scale * text.x, scale
							* text.y, 2);
					if (text.bitmap == null) {
						if (text.iconIndex != -1) {
							EffectPlayer.drawImage(text.iconIndex, text.x
									* scale, text.y * scale, 3);
						} else if (text.slot != -1) {
							ItemRegistry.drawItem(text.slot,
									text.x * scale,
									text.y * scale, 3);
						}
					} else if (!text.fixed && text.bitmap != null) {
						Painter2.drawBitmapAnchored(text.bitmap,
								text.x * scale, text.y * scale, 33);
					}
				}
			}

			applyCameraOffset(g);
			if (infoState > 0) {
				applyCameraClip(g);
				g.setColor(0);
				int index = 0;
				// Tiles the 30-pixel bar image across the width: 480 pixels needs 480 / 30 + 1 =
				// 17 tiles. The bar's bottom edge sits at infoState, its current height.
				while (index < (screenWidth / 30 + 1)) {
					Painter2.drawBitmapAnchored(transitionTable, index * 30,
							infoState - 30, 0);

					index += 1;
				}
				g.fillRect(0, infoState, screenWidth, 1);
				if (infoMessages.size() > 0) {

					applyCameraOffset(g);
					// Centres the text in the bar once it is fully open: at scale 1 with infoState
					// 15, 15 / 2 - 15 / 2 gives 0.
					int stringY = infoState / 2 - scaleFactor * 15 / 2;
					Painter2.clipRect(0, stringY, screenWidth, TextRenderer.getLineHeight() + 2);

					ScrollText message = (ScrollText) infoMessages.elementAt(0);
					TextRenderer.infoFont.drawString(g, message.text, message.position, stringY, 0);
					applyCameraOffset(g);
				}
			}
		}
		// The panel is two black bars that overlap at panelOffset 0 and part as it grows, one
		// shrinking from the top and one moving down, clipped to panelHeight. The bars are skipped
		// while ScrollMenu2.loaded.
		if (panelState != -1) {
			applyCameraClip(g);
			g.translate(-g.getOffsetX(), -g.getOffsetY());
			if (!ScrollMenu2.loaded) {
				Painter2.clipRect(0, 0, screenWidth, panelHeight);
				g.setColor(0);
				g.fillRect(0, panelHeight, screenWidth, rowHeight);
				g.fillRect(0, 0, screenWidth, panelHeight / 4 * 3
						- panelOffset);
				g.fillRect(0, panelHeight / 4 + panelOffset, screenWidth,
						panelHeight / 4 * 3 - panelOffset + 2 + rowHeight);
			}
			// The spinner shows in state 0 and is hidden while the panel slides away in state 1.
			if (panelState != 1) {
				BusyIndicator.spinner.drawFrameAt(animFrame / (ScrollMenu2.loaded ? 2 : 1),
						centerX, panelHeight / 2, 0, 3);
			}
		}
		// Two minimap frames flank the centred popup text, 85 * GameScreen.scale apart; at scale 1
		// the right one sits one pixel further right.
		if (popupTimer > 0) {
			MapScreen.minimap.drawFrameAt(0, centerX - GameScreen.scale * 85 / 2,
					GameScreen.scale * 15 + GameScreen.scale * 30 / 2, 0, 3);
			MapScreen.minimap.drawFrameAt(0, (GameScreen.scale == 1 ? 1 : 0)
					+ centerX + GameScreen.scale * 85 / 2,
					GameScreen.scale * 15 + GameScreen.scale * 30 / 2, 2, 3);
			TextRenderer.popupFont.drawString(g, popupText, centerX,
					GameScreen.scale * 15 + GameScreen.scale * 30 / 2 - TextRenderer.getLineHeight() / 2, 2);
		}

		applyCameraClip(g);
	}

	public static boolean isLargeScreen = false;

	public static float scale = 1.0F;

	public static boolean isLoading = false;

	public static boolean moveFullScreen = false;

	/**
	 * -1 means hidden. 0 means the spinner is showing, which stops most updating and drawing
	 * unless ScrollMenu2.loaded. 1 means the bars are parting, after which onDraw returns the
	 * state to -1.
	 */
	public static int panelState = -1;

	/**
	 * onDraw runs these Actions one per frame, oldest first, whenever activeDialog is null or the
	 * shared dialog is hidden.
	 */
	public static Vector pendingDialogs = new Vector();

	public static int offsetX;

	public static int viewHeight;

	public static int centerX;

	public static int centerY;

	/**
	 * ScrollText entries are shown one at a time; only element 0 moves and is drawn.
	 */
	public static Vector infoMessages = new Vector();

	public static int screenHeight;

	public static int screenWidth;

	/**
	 * The active screen; onDraw releases and updates it, and drawGame paints it first.
	 */
	public static BaseScreen currentState;

	public static boolean isPhoneLayout = true;

	public static CanvasAvatar instance;

	public static BusyIndicator dialog;

	public static PopupScreen overlayMenu;

	public static Resources resources;

	/**
	 * Entity objects are updated each frame and drawn after the screen, though not drawn while
	 * ScrollMenu2.loaded.
	 */
	public static Vector actors = new Vector();

	public static Activity activity;

	public static boolean connecting = false;

	private static int popupTimer = -1;

	private static String popupText = "";

	/**
	 * FloatingText objects, aged by onDraw and drawn by drawGame.
	 */
	public static Vector effects = new Vector();

	/**
	 * Height of the info bar in pixels. It grows by 1 per frame up to 15 * scaleFactor while
	 * messages wait, then shrinks back to 0.
	 */
	public static byte infoState = 0;
	// Client type byte the login reply may carry (PacketHandler2); 1 and 2 pick the default tab.
	public static byte clientType;

	public static Context appContext;

	public static Bitmap transitionTable;

	public static MenuItem defaultButton;

	public static int panelHeight;

	/**
	 * True from ACTION_DOWN until ACTION_UP or clearKeyHeld.
	 */
	public static boolean touchDown;

	/**
	 * One-frame release edge: set in onTouchEvent, and cleared at the end of onDraw's update pass
	 * or once the scroll code handles it.
	 */
	public static boolean tapReleased;

	/**
	 * One-frame press edge: set on ACTION_DOWN, and cleared when the scroll code takes the touch
	 * or at the end of the update pass.
	 */
	public static boolean pressStarted;

	private static boolean touchActive;

	/**
	 * The key handlers fill slots 2, 4, 5, 6, 7, 8, 12 and 13; a press stays set until it is
	 * consumed or cleared.
	 */
	public static boolean[] keyPressed = new boolean[14];

	public static boolean[] keyReleased = new boolean[14];

	public static boolean[] keyHeld = new boolean[14];

	private static Class drawableClass = R$drawable.class;

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Starts a thread only when none is running, so a repeated callback does not start two.
		if (!renderThread.isAlive()) {
			renderThread = new AvatarDrawThread(this, this);
			renderThread.setRunning(true);
			renderThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Signals the thread to stop and waits for it to end, so that surfaceCreated starts a new one.
		if (renderThread.isAlive()) {
			renderThread.setRunning(false);
			try {
				renderThread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Binding the canvas comes first, so drawGame and every render call draw into this frame.
	 * Updates run inside one try: an exception abandons the rest of that frame's updates, but the
	 * frame is still painted.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		Painter2.setCanvas(canvas);

		if (initialized) {
			try {
				++frameCounter;

				if (popupTimer >= 0) {
					--popupTimer;
				}

				if (GameMidlet.activeView == null) {
					idleFrames = 0;
				}

				// Only the oldest action runs per frame. It is removed before it runs, so an
				// action may queue another that runs on a later frame.
				if (pendingDialogs.size() > 0
						&& (activeDialog == null || dialog.hidden)) {
					Action act = (Action) pendingDialogs
							.elementAt(0);

					pendingDialogs.removeElement(act);

					act.performAction();
				}

				// In state 1 the bars part; in state 0 the spinner advances. The exit check
				// applies to both states, but only state 1 moves panelOffset.
				if (panelState != -1) {
					if (panelState == 1) {
						panelOffset += 15 * scaleFactor;
					} else {
						++animFrame;
						if (animFrame >= (ScrollMenu2.loaded ? 2 : 1)
								* BusyIndicator.spinner.frameCount) {
							animFrame = 0;
						}
					}

					if (panelOffset >= screenHeight / 4 * 3) {
						panelOffset = 0;
						panelState = -1;
					}
				}

				// While the spinner alone shows (state 0 without ScrollMenu2.loaded), the rest of
				// the updates are skipped and the one-frame touch edges stay set for later.
				if (panelState != 0 || ScrollMenu2.loaded) {
					if (panelState != 0 && softKeys != null
							&& activeDialog == null) {
						softKeys.update();
					}

					if (actors.size() > 0) {
						for (int n = 0; n < actors.size(); ++n) {
							((Entity) (actors.elementAt(n))).update();
						}
					}

					if (currentState != null) {
						if (panelState != 0 && ChatScreen.active7
								&& overlayMenu == null) {
							ChatScreen.getInstance().update();
						}

						// The front message is removed once its position drops below width2. At
						// scale 1, a message starting at 490 with a width2 of -120 goes after 204
						// frames.
						if (infoMessages.size() <= 0) {
							if (infoState > 0) {
								--infoState;
							}
						} else {
							if (infoState < 15 * scaleFactor) {
								++infoState;
							}
							ScrollText message = (ScrollText) (infoMessages
									.elementAt(0));
							message.position -= 3 * scaleFactor;
							if (message.position < message.width2) {
								infoMessages.removeElementAt(0);
							}
						}
						// Called every updated frame, before any scrolling or update.
						currentState.release();

						// Kinetic scrolling: apply fling velocity, then ease the view toward its target
						if (scroller.ready) {
							ScrollState scroll = scroller;
							if (overlayMenu == null && activeDialog == null) {
								// An out-of-range fling is clamped to ±500, damped by a fifth, and
								// zeroed once its size falls below 110; 800 becomes 500 and then
								// 400. Inside the range, the view moves velocity / 15 per frame
								// and the velocity loses a twentieth, stopping below 20. A
								// velocity of 300 moves 20 pixels and falls to 285.
								if (scroll.velocityX != 0) {
									if (ScrollState.viewX < 0
											|| ScrollState.viewX > scroll.maxScrollX) {
										if (scroll.velocityX > 500) {
											scroll.velocityX = 500;
										} else if (scroll.velocityX < -500) {
											scroll.velocityX = -500;
										}
										scroll.velocityX -= scroll.velocityX / 5;

										if (GameUtil.abs(scroll.velocityX / 10) <= 10)
											scroll.velocityX = 0;
									}
									ScrollState.targetX = ScrollState.viewX += scroll.velocityX / 15;
									scroll.velocityX -= scroll.velocityX / 20;
									if (scroll.velocityX / 20 == 0)
										scroll.velocityX = 0;
								} else if (!dragging) {
									if (ScrollState.viewX < 0) {
										ScrollState.targetX = 0;
									} else if (ScrollState.viewX > scroll.maxScrollX) {
										ScrollState.targetX = scroll.maxScrollX;
									}
								}
								if (scroll.velocityY != 0) {
									if (ScrollState.viewY < 0
											|| ScrollState.viewY > scroll.maxScrollY) {
										if (scroll.velocityY > 500) {
											scroll.velocityY = 500;
										} else if (scroll.velocityY < -500) {
											scroll.velocityY = -500;
										}
										scroll.velocityY -= scroll.velocityY / 5;

										if (GameUtil.abs(scroll.velocityY / 10) <= 10)
											scroll.velocityY = 0;
									}
									ScrollState.targetY = ScrollState.viewY += scroll.velocityY / 15;
									scroll.velocityY -= scroll.velocityY / 20;
									if (scroll.velocityY / 20 == 0)
										scroll.velocityY = 0;
								} else if (!dragging) {
									if (ScrollState.viewY < 0) {
										ScrollState.targetY = 0;
									} else if (ScrollState.viewY > scroll.maxScrollY) {
										ScrollState.targetY = scroll.maxScrollY;
									}
								}
								// Eases the view toward its target by a quarter of the gap per
								// frame, carrying the remainder in sixteenths. The subtraction
								// binds before the shift, so the gap is shifted left by two and
								// added to pending. pending >> 4 is then applied while the low
								// four bits stay. A target of 100 from 0 moves 25; from 25 the gap
								// of 75 gives 300, a move of 18, with 12 carried.
								if (ScrollState.viewX != ScrollState.targetX) {
									scroll.gapX = ScrollState.targetX - ScrollState.viewX << 2;
									scroll.pendingX += scroll.gapX;
									ScrollState.viewX += scroll.pendingX >> 4;
									scroll.pendingX &= 15;
								}
								if (ScrollState.viewY != ScrollState.targetY) {
									scroll.gapY = ScrollState.targetY - ScrollState.viewY << 2;
									scroll.pendingY += scroll.gapY;
									ScrollState.viewY += scroll.pendingY >> 4;
									scroll.pendingY &= 15;
								}
							}
						}

						// Only one layer updates per frame, in this priority: dialog, overlay,
						// overlay menu, then the screen with its grid input.
						if (panelState != 0 && activeDialog != null) {
							activeDialog.update();
						} else if (overlay != null) {
							if (panelState != 0 && softKeys == null) {
								overlay.update();
							}
						} else if (overlayMenu != null) {

							if (panelState != 0) {
								overlayMenu.update();
							}

							// update() may have closed it (IconMenu sets overlayMenu to null)
							if (overlayMenu != null) overlayMenu.tick();
						} else {

							if (panelState != 0 && overlay == null) {
								currentState.update();
							}
							// Grid key navigation handles one key per frame, checked in the order
							// down, up, right, left. Down and up step by rowCount, left and right
							// by one, and indexes wrap within 0..speed-1. With rowCount 4 and
							// speed 12, index 10 moving down becomes 14 and wraps to 0.
							if (scroller.ready) {
								ScrollState scroll = scroller;
								scroll.timestamp = 1L + scroll.timestamp;
								scroll.dirty = false;
								if (keyPressed[8]) {
									scroll.cellIndex += scroll.rowCount;
									if (scroll.cellIndex >= scroll.speed) {
										scroll.cellIndex = 0;
									}
								} else if (keyPressed[2]) {
									scroll.cellIndex -= scroll.rowCount;
									if (scroll.cellIndex < 0) {
										scroll.cellIndex = scroll.speed - 1;
									}
								} else if (keyPressed[6]) {
									++scroll.cellIndex;
									if (scroll.cellIndex >= scroll.speed) {
										scroll.cellIndex = 0;
									}
								} else if (keyPressed[4]) {
									--scroll.cellIndex;
									if (scroll.cellIndex < 0) {
										scroll.cellIndex = scroll.speed - 1;
									}
								}

								// All four arrow presses are dropped after one step, so a second
								// arrow in the same frame is lost.
								if (keyPressed[4]
										|| keyPressed[6]
										|| keyPressed[8]
										|| keyPressed[2]) {
									scroll.dirty = true;
									currentState.setState(scroll.cellIndex, true);
									keyPressed[4] = false;
									keyPressed[6] = false;
									keyPressed[8] = false;
									keyPressed[2] = false;
								}
								if (scroll.dirty) {
									scroll.updateScroll();
								}
								// Touch handling pauses while a menu or dialog is open.
								if (overlayMenu == null && activeDialog == null) {
									// A quick tap sets a five-frame delay; the cell is selected
									// when the delay reaches 0, except in ItemGridScreen.
									if (scroll.releaseDelay > 0) {
										--scroll.releaseDelay;
										if (scroll.releaseDelay == 0
												&& currentState != ItemGridScreen.instance) {
											currentState.setState(scroll.cellIndex, true);
										}
									} else {
										// A gesture is taken only on its first frame, and only
										// inside the hit box whose origin is viewWidth, viewHeight
										// and whose size is marginY, marginX, in that argument
										// order.
										if (pressStarted
												&& isTouchInRectIfActive(scroll.viewWidth,
														scroll.viewHeight, scroll.marginY,
														scroll.marginX)) {
											scroll.cursorY = pressY;
											scroll.cursorX = pressX;
											pressStarted = false;
											scroll.startTime = scroll.timestamp;
											scroll.lastViewX = ScrollState.viewX;
											scroll.lastViewY = ScrollState.viewY;
											scroll.locked = true;
											scroll.velocityX = 0;
											scroll.velocityY = 0;
										}
										// While locked, vertical finger motion drives the X target
										// and horizontal motion drives the Y target.
										if (scroll.locked) {
											long t = scroll.timestamp - scroll.startTime;
											int yy = scroll.cursorY - touchY;
											scroll.cursorY = touchY;
											int xx = scroll.cursorX - touchX;
											scroll.cursorX = touchX;
											if (touchDown) {
												// Every second tick samples the touch point and its
												// time, which the release uses to derive a fling.
												if (scroll.timestamp % 2L == 0L) {
													scroll.sampleTouchY = touchY;
													scroll.sampleTouchX = touchX;
													scroll.lastFrame = scroll.timestamp;
													scroll.lastUpdate = scroll.timestamp;
												}
												scroll.velocityX = 0;
												scroll.velocityY = 0;
												// Inside the range, the target follows the finger
												// one to one from the last frame: moving 12 pixels
												// up adds 12. At or past a bound, it is set to the
												// last in-range value plus half the total drag from
												// the press point, so it stretches at half rate.
												if (ScrollState.targetX > 0
														&& ScrollState.targetX < scroll.maxScrollX) {
													ScrollState.targetX = yy + scroll.lastViewX;
													scroll.lastViewX = ScrollState.targetX;
												} else {
													ScrollState.targetX = scroll.lastViewX
															+ getDragDeltaY() / 2;
												}
												if (ScrollState.targetY > 0
														&& ScrollState.targetY < scroll.maxScrollY) {
													ScrollState.targetY = scroll.lastViewY
															+ xx;
													scroll.lastViewY = ScrollState.targetY;
												} else {
													ScrollState.targetY = scroll.lastViewY
															+ getDragDeltaX() / 2;
												}
												// During the first 20 ticks of a touch, the cell
												// under the finger is highlighted without
												// committing. With targetX 0, touchY 130, viewHeight
												// 10 and cellWidth 40, the row is 3. With targetY 0,
												// touchX 75, viewWidth 5 and cellHeight 35, the
												// column is 2. rowCount 4 then gives index 14.
												if (t < 20L) {
													// Row comes from the X offset plus touchY, and
													// column from the Y offset plus touchX, for the same
													// reason; so is the pitch: ScrollState keeps the row
													// pitch in cellWidth and the column pitch in cellHeight.
													// The index is clamped to 0..rows*columns-1.
													int row = (ScrollState.targetX
															+ touchY - scroll.viewHeight) / scroll.cellWidth;
													int column = (ScrollState.targetY
															+ touchX - scroll.viewWidth) / scroll.cellHeight;
													scroll.cellIndex = row * scroll.rowCount + column;
													if (scroll.cellIndex < 0) {
														scroll.cellIndex = 0;
													}
													if (scroll.cellIndex >= scroll.colCount * scroll.rowCount) {
														scroll.cellIndex = scroll.colCount * scroll.rowCount
																- 1;
													}
													currentState.setState(scroll.cellIndex,
															false);
												}
												// A finger still within 10 * scaleFactor of the
												// press unpauses the screen between ticks 4 and 7;
												// moving farther pauses it.
												if (GameUtil
														.abs(getDragDeltaY()) < 10
														* scaleFactor
														&& GameUtil
																.abs(getDragDeltaX()) < 10
																* scaleFactor) {
													if (t > 3L && t < 8L) {
														scroll.animating = false;
														currentState.setPaused(false);
													}
												} else {
													currentState.setPaused(true);
												}
											}
											// On release, a fling starts only after more than 40
											// pixels since the last sample, in under 20 ticks and
											// inside the range. For example, 60 pixels over 2
											// ticks gives (60 / 2) * 10 = 300.
											if (tapReleased) {
												scroll.locked = false;
												int timeX = (int) (scroll.timestamp - scroll.lastFrame);
												int lastTouchY = scroll.sampleTouchY - touchY;
												int lastTouchX = scroll.sampleTouchX - touchX;
												if (GameUtil.abs(lastTouchY) > 40
														&& timeX < 20
														&& ScrollState.targetX > 0
														&& ScrollState.targetX < scroll.maxScrollX) {
													scroll.velocityX = (lastTouchY / timeX) * 10;
												}
												int timeY = (int) (scroll.timestamp - scroll.lastUpdate);
												if (GameUtil.abs(lastTouchX) > 40
														&& timeY < 20
														&& ScrollState.targetY > 0
														&& ScrollState.targetY < scroll.maxScrollY) {
													scroll.velocityY = (lastTouchX / timeY) * 10;
												}
												// Snap to the nearest page after a horizontal drag
												if (scroll.snapping) {
													// Take pageSize 300 and viewY 450. A leftward drag
													// (positive delta) of 120, over a third of a page,
													// aims at 600, and one of 60 aims at 300. A
													// rightward drag of 120 aims at 300, and one of 60
													// aims at 600. Drags under 20 * scaleFactor leave
													// the target alone.
													if (getDragDeltaX() > 20
															* scaleFactor) {
														if (getDragDeltaX() > scroll.pageSize / 3) {
															ScrollState.targetY = (ScrollState.viewY
																	/ scroll.pageSize + 1)
																	* scroll.pageSize;
															scroll.velocityY = 0;
														} else {
															ScrollState.targetY = (ScrollState.viewY / scroll.pageSize)
																	* scroll.pageSize;
															scroll.velocityY = 0;
														}
													}
													if (getDragDeltaX() < -20
															* scaleFactor) {
														if (GameUtil
																.abs(getDragDeltaX()) > scroll.pageSize / 3) {
															ScrollState.targetY = (ScrollState.viewY / scroll.pageSize)
																	* scroll.pageSize;
															scroll.velocityY = 0;
														} else {
															ScrollState.targetY = (ScrollState.viewY
																	/ scroll.pageSize + 1)
																	* scroll.pageSize;
															scroll.velocityY = 0;
														}
													}
												}
												scroll.lastFrame = -1L;
												scroll.lastUpdate = -1L;
												// A release close to the press counts as a tap.
												// Within 4 ticks, the selection waits five frames
												// through releaseDelay; otherwise it commits now and
												// pauses the screen, except in ItemGridScreen.
												if (GameUtil
														.abs(getDragDeltaY()) < 10
														* scaleFactor
														&& GameUtil
																.abs(getDragDeltaX()) < 10
																* scaleFactor) {
													if (t <= 4L) {
														scroll.releaseDelay = 5;
														currentState.setPaused(false);
													} else {
														currentState.setState(
																scroll.cellIndex,
																true);
														if (currentState != ItemGridScreen.instance) {
															currentState
																	.setPaused(true);
														}
													}
													scroll.animating = false;
												}

												tapReleased = false;
											}
										}
									}
								}
							}
						}
						// Every 20th frame the caches are trimmed, and a collection is requested
						// when under 100 KB of the current heap is free.
						if (frameCounter % 20 == 10) {

							ItemRegistry.releaseUnused();
							EffectPlayer.releaseUnused();

							if (Runtime.getRuntime().freeMemory() / 1024L < 100) {
								System.gc();
							}
						}
					}

					if (softKeys != null) {
						TutorialScreen.init();
					}

					// The touch edges last exactly one updated frame.
					tapReleased = false;
					pressStarted = false;

					// A positive color counts down as a start delay, after which the offset grows
					// each frame. For kind 1 and a starting offset of 0, the text rises 2 pixels
					// on each of the first two frames, then sinks 1 per frame. Past 40 it is
					// removed, and n steps back so the element shifted into this slot is not
					// skipped.
					for (int n = 0; n < effects.size(); ++n) {
						FloatingText text = (FloatingText) effects.elementAt(n);
						if (text.color > 0) {
							--text.color;
						} else {
							++text.offset;
							if (text.offset > 40) {
								text.bitmap = null;
								effects.removeElement(text);
								--n;
							}
							if (text.offset < 3) {
								text.y += text.kind * -2;
							} else {
								text.y += text.kind;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// At scale 2.0 the canvas is scaled so the halved layout coordinates fill the real
		// display; drawGame runs on every call, even before initialized.
		if (scale == 1.0F) {
			drawGame(graphics);

		} else {

			canvas.scale(scale, scale);
			drawGame(graphics);

		}
	}

	/**
	 * Set once a move strays more than 5 pixels from the press, and cleared on down and up. The
	 * scroll code waits for it to clear before pulling an overscrolled view back.
	 */
	public static boolean dragging = false;

}
