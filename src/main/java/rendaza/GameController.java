package rendaza;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Login screen: the account and password fields and the "remember password" box on one panel.
 * Logging in goes to the city list and connects to the city chosen there; the name and password
 * go out with the login packets that CanvasAvatar.connectToServer queues.
 */
public final class GameController extends BaseScreen {
   public static GameController instance;
   /** Set by SplashScreen2 after the first start-up pass. */
   public static boolean initialized;
   /** Sum of the hash codes of the labels of the last menu, kept by GameUtil.updateHash. */
   public static int hash;
   /** Record that holds the saved login; SplashScreen2 opens and loads it at start-up. */
   private static final String LOGIN_RECORD = "avatarSV";

   public TextInputField accountField;
   public TextInputField passwordField;
   public boolean rememberPassword = true;
   /** Set while a login is on its way; CanvasAvatar keeps the menus shut meanwhile. */
   public boolean locked;
   /** Set once the login reply arrived; cleared when the session is dropped. */
   public boolean loggedIn;
   /** Time of the last city selection, set by LevelSelectScreen. */
   public long lastActionTime;
   public Session session = new Session();

   // Panel geometry, filled by Painter.drawSlot. The painters store each row's top in x, its left
   // in y and its width in height; avatarY is the left and avatarX the foot line of the figure.
   public int panelX;
   public int panelY;
   public int panelWidth;
   public int panelHeight;
   public CellRect firstRect = new CellRect(0, 0);
   public CellRect secondRect = new CellRect(0, 0);
   public CellRect thirdRect = new CellRect(0, 0);
   public int avatarX;
   public int avatarY;
   private int centerY;

   /**
    * The player name of the login in progress: the account name typed on this screen.
    */
   public static final class Session {
      private String playerName = "";

      public final String getPlayerName() {
         return this.playerName;
      }
   }

   public static GameController getInstance() {
      if(instance == null) {
         instance = new GameController();
      }

      return instance;
   }

   /**
    * Creates the fields once the text renderer is up (SplashScreen2 calls it on every start-up
    * pass); the saved login is read by loadSavedLogin.
    */
   public final void initialize() {
      if(this.accountField == null) {
         this.accountField = new TextInputField();
         this.accountField.hint = Strings.accountName;
         this.accountField.setMaxLength(30);
         this.passwordField = new TextInputField();
         this.passwordField.hint = Strings.password;
         this.passwordField.setInputType(2);
         this.passwordField.setMaxLength(30);
      }

      this.setCenterY(CanvasAvatar.viewHeight / 2);
   }

   /**
    * Puts the saved account and password, as the open login record was last loaded, into the
    * fields. A missing record leaves them empty.
    */
   public final void loadSavedLogin() {
      if(this.accountField == null) {
         this.initialize();
      }

      byte[] data = LOGIN_RECORD.equals(GameUtil.storeName) ? GameUtil.storeData : GameUtil.loadBytes(LOGIN_RECORD, CanvasAvatar.activity);
      if(data == null) {
         return;
      }

      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         this.accountField.setText(in.readUTF());
         this.passwordField.setText(in.readUTF());
         this.rememberPassword = in.readBoolean();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Saves the account, and the password only while "remember password" is ticked.
    */
   public final void saveLogin() {
      if(this.accountField == null) {
         return;
      }

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeUTF(this.accountField.getText());
         out.writeUTF(this.rememberPassword ? this.passwordField.getText() : "");
         out.writeBoolean(this.rememberPassword);
         GameUtil.saveBytes(LOGIN_RECORD, bytes.toByteArray(), CanvasAvatar.activity);
         if(LOGIN_RECORD.equals(GameUtil.storeName)) {
            GameUtil.storeData = bytes.toByteArray();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Lays the panel out around the given vertical centre and places the fields in its rows.
    */
   public final void setCenterY(int y) {
      this.centerY = y;
      CanvasAvatar.screenRenderer.drawSlot(this, y);
      if(this.accountField != null) {
         this.placeField(this.accountField, this.firstRect);
         this.placeField(this.passwordField, this.secondRect);
      }
   }

   private void placeField(TextInputField field, CellRect row) {
      field.posX = row.y;
      field.posY = row.x;
      field.fieldWidth = row.height;
   }

   /**
    * Shows the login screen.
    */
   public final void onEnter() {
      if(this.accountField == null) {
         this.initialize();
      }

      // The form is drawn only with no dialog open: the splash's wait notice ends here.
      CanvasAvatar.clearDialogs();
      this.locked = false;
      this.setCenterY(CanvasAvatar.viewHeight / 2);
      this.first = new MenuItem(Strings.menu, 2, this);
      this.second = new MenuItem(Strings.login, 0, this);
      super.onEnter();
   }

   /**
    * Menu of the login screen and of the city list: log in, or open the settings.
    */
   public final void onResume() {
      Vector items = new Vector();
      if(CanvasAvatar.currentState == this) {
         items.addElement(new MenuItem(Strings.login, 0, this));
      }

      items.addElement(new MenuItem(Strings.options, 4, this));
      ListScroller.getInstance().setItems(items);
   }

   /**
    * Called while a dialog or menu covers the city list: once no connection is being made any
    * more (a failed attempt), the login is no longer pending.
    */
   public final void onOverlayShown() {
      if(!SocketClient.getInstance().connecting && !SocketClient.getInstance().connected) {
         this.locked = false;
      }
   }

   @Override
   public final void onPointerUp(int type, int param) {
      switch(type) {
      case 0:
         this.logIn();
         break;
      case 1:
         this.rememberPassword = !this.rememberPassword;
         break;
      case 2:
         this.onResume();
         break;
      case 4:
         AvatarNameScreen.getInstance().onEnter();
      }
   }

   /**
    * Checks the fields, saves them and goes on to the city list, which connects with the chosen
    * city just as the splash does with a saved login.
    */
   private void logIn() {
      if(this.accountField.getText().trim().equals("")) {
         CanvasAvatar.showMessage(Strings.nameErrors[0]);
         return;
      }

      if(this.passwordField.getText().equals("")) {
         CanvasAvatar.showMessage(Strings.nameErrors[1]);
         return;
      }

      this.saveLogin();
      if(GameMidlet.serverHosts == null) {
         LevelSelectScreen.getInstance().loadStageData();
      } else {
         LevelSelectScreen.getInstance().onEnter();
         GameState.getInstance().prepare();
         LevelSelectScreen.updateSelection();
      }
   }

   /**
    * The log-in action: LevelSelectScreen has chosen the city. The dialog listener is set on
    * PacketHandler2, then CanvasAvatar.connectToServer connects to that city and queues the
    * client info and the player name and password.
    */
   public final void applySelection() {
      this.session.playerName = this.accountField != null ? this.accountField.getText().trim() : "";
      PacketHandler2 handler = PacketHandler2.getInstance();
      if(handler.controller == null) {
         handler.controller = new GameStateController();
      }

      handler.controller.reconnectAsked = false;
      this.locked = true;
      CanvasAvatar.connectToServer();
   }

   /**
    * -52: the server sends the client to another host. The socket is closed and the same login
    * is made there, on the port of the chosen city.
    */
   public final void connectTo(String host) {
      SocketClient client = SocketClient.getInstance();
      client.disconnect();
      int col = LevelSelectScreen.selectedCol < 0 ? 0 : LevelSelectScreen.selectedCol;
      GameMidlet.serverHosts[AvatarNameScreen.getInstance().optionStates[4]][LevelSelectScreen.selectedRow][col] = host;
      this.applySelection();
   }

   /**
    * Logging out: the session is dropped; the saved login stays.
    */
   public final void clearSession() {
      this.session.playerName = "";
      this.locked = false;
      this.loggedIn = false;
   }

   @Override
   public final void render(Painter2 g) {
      CanvasAvatar.viewport.paintBackground(g);
      CanvasAvatar.applyCameraOffset(g);
      if(CanvasAvatar.activeDialog == null) {
         CanvasAvatar.screenRenderer.renderRegion(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
         if(SplashScreen.logoImage != null) {
            Painter2.drawBitmapAnchored(SplashScreen.logoImage, this.avatarY, this.avatarX, 33);
         }

         TextRenderer.defaultFont.drawString(g, Strings.accountColon, this.firstRect.y, this.firstRect.x - rowHeight, 0);
         this.accountField.paint(g);
         TextRenderer.defaultFont.drawString(g, Strings.passwordLabel, this.secondRect.y, this.secondRect.x - rowHeight, 0);
         this.passwordField.paint(g);
         CanvasAvatar.screenRenderer.renderFlagged(g, this.thirdRect.y, this.thirdRect.x, this.rememberPassword);
      }

      super.render(g);
   }

   public final void handleInput() {
      if(CanvasAvatar.activeDialog != null) {
         return;
      }

      this.accountField.handleTouch();
      this.passwordField.handleTouch();
      // The "remember password" row toggles on a release inside it.
      if(CanvasAvatar.tapReleased && CanvasAvatar.isTouchInRect(this.thirdRect.y, this.thirdRect.x, this.thirdRect.height, TextRenderer.getLineHeight() * 2)) {
         CanvasAvatar.tapReleased = false;
         this.onPointerUp(1, 0);
      }
   }
}
