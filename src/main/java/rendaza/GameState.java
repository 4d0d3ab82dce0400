package rendaza;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * The world screen: the city map with the players on it. It keeps what the server sends about
 * the world (PacketHandler2, MapMessageHandler), shows it, and its static helpers send what the
 * player does there. Chat typed while it is current comes in through accept.
 */
public final class GameState extends BaseScreen implements StringListener {
   public static GameState instance;

   // Images shared with the painters (loaded by CanvasAvatar, FarmScene and FarmMenu).
   public static Bitmap barImage;
   /** The arrow drawn above the selected target. */
   public static Bitmap arrowImage;
   public static FrameImage iconFrames;

   /** The actor the player tapped: the ring menu's centre and the target of gifts and items. */
   public static Actor2 selectedActor;
   /** The local player wearing the item in focus, painted by the item grid. */
   public static Actor2 previewAvatar;
   /** Card hall slot chosen in ScrollMenu2. */
   public static byte selectedSlot;
   /** Last place picked on the world map; -1 when none. */
   public static int lastSelected = -1;
   /** House to visit once the house tile sheet is ready; -1 when none. */
   public static int pendingId = -1;

   // Input and mode flags.
   public static boolean blockInput;
   public static boolean useSecondStat;
   public static int allyMode = -1;
   public static int enemyMode = -1;
   public static boolean followLock;
   public static boolean forceNextLevel;
   public static boolean limited;
   /** Set while a profile (-22) was asked for; the reply is shown only then. */
   public static boolean waiting;
   public static boolean hasBonus;
   /** The guide (the top-row map code 88): set by the server's answer (92), asked for once. */
   public static boolean guideActive;
   public static boolean guideRequested;
   /** The bag item last in focus; map code 29 uses it. */
   public static short selectedItem = -1;
   /** The map to come back to from a shop or an info page. */
   public static int returnMapId = -1;
   /** The title of the shop the server opened last (-49/-78), over its grid. */
   public static String shopTitle = "";
   /** Paging of the list asked for (list 4: mode 1 from page 0). */
   public static int requestMode;
   public static int requestPage;

   // Lists sent by the server.
   public static Vector eventsB = new Vector();
   public static Vector notices = new Vector();
   public static Vector records = new Vector();
   /** Fishing lines on the map (TailChain), kept by BattleScreen3 and MessageFilter. */
   public static Vector chains = new Vector();
   /** Chat lines for players not on the map yet: pairs of Integer id and String text. */
   public static Vector pendingMessages = new Vector();
   /** Counters and countdowns by id (-82, -36). */
   public static Hashtable counters = new Hashtable();
   /** The last counter value, drawn over the counter sprite (type 846). */
   public static int value;

   /** Values of the last 93 packet; StartOverConfirmAction sends them back. */
   public static int resetX;
   public static int resetY;

   // The interior map of -93: its id and the sprite of each tile code.
   public static int mapId;
   public static short[] tileSpriteIds = new short[0];

   // Status line (-24, -68).
   public static String statusText = "";
   public static int statusValue;
   // Round of the pick-up game (89).
   public static int roundCount;
   public static int roundItemId;
   public static int roundTime;
   public static int roundBonusTime;
   public static int roundScore;
   public static int roundBonus;
   // Scoreboard (58, 59, 57).
   public static Hashtable scoreEntries = new Hashtable();


   public boolean readyFlag;

   public static GameState getInstance() {
      if(instance == null) {
         instance = new GameState();
      }

      return instance;
   }

   public GameState() {
      this.first = new MenuItem(Strings.menu, 0, this);
      this.second = new MenuItem(Strings.chat, 1, this);
   }

   // ---- Screen -------------------------------------------------------------------------------

   /**
    * Enters the world after the login (or the avatar creator): the city handler takes the zone
    * packets and the world screen is shown. Without a map yet, the world map is asked for, on
    * which the player picks a place; its room data (50) then brings the map.
    */
   public final void start() {
      MapMessageHandler.register();
      this.onEnter();
      if(GameMap.levelId < 0) {
         openMap();
      }
   }

   /**
    * Clears the world before a new connection, so nothing of the last session is shown.
    */
   @Override
   public final void prepare() {
      this.reset();
      clearAll();
   }

   /**
    * Back to the world screen after the tutorial was left; with no map entered yet (left on the
    * world map), the world map again, as start does.
    */
   public final void restart() {
      selectedActor = null;
      GameMap.target = null;
      this.onEnter();
      if(GameMap.levelId < 0) {
         openMap();
      }
   }

   public final void onEnter() {
      super.onEnter();
   }

   /**
    * Drops the selection, the popups and the preview of the world screen. Called while the house
    * is shown (its menu's leave entry, its close), it also leaves the house the way its exit cells
    * do; called by the closing friend list (which drops its rows), it goes back to the screen the
    * list was opened from; called by fishing (its line reeled in), the world screen is current again.
    */
   public final void reset() {
      selectedActor = null;
      previewAvatar = null;
      blockInput = false;
      followLock = false;
      waiting = false;
      pendingMessages.removeAllElements();
      CanvasAvatar.overlayMenu = null;
      if(TileMapScreen.instance != null && CanvasAvatar.currentState == TileMapScreen.instance) {
         TileMapScreen.instance.clearItems();
      } else if(FriendListScreen.instance != null && CanvasAvatar.currentState == FriendListScreen.instance) {
         FriendListScreen.instance.previousScreen.onEnter();
      } else if(CanvasAvatar.currentState instanceof BattleScreen3) {
         this.onEnter();
      }
   }

   /**
    * Logging out: the data of the session goes.
    */
   public static void clearAll() {
      selectedActor = null;
      previewAvatar = null;
      eventsB = new Vector();
      notices = new Vector();
      chains.removeAllElements();
      records = new Vector();
      counters.clear();
      scoreEntries.clear();
      GameMidlet.otherItems.removeAllElements();
      GameMidlet.shopItems.removeAllElements();
      hasBonus = false;
      guideActive = false;
      guideRequested = false;
      selectedItem = -1;
      returnMapId = -1;
      pendingId = -1;
      mapId = 0;
      tileSpriteIds = new short[0];
   }

   /**
    * The world map is left for good (not for the city list): the world is cleared.
    */
   @Override
   public final void close() {
      this.reset();
      GameMap.levelId = -1;
   }

   /**
    * The world map is only looked at: the world stays as it is, only the selection goes.
    */
   public final void suspend() {
      setSelectedActor(null);
      GameMap.target = null;
   }

   /**
    * "Choose city" from the world map: the session ends and the next city starts clean.
    */
   public final void clearSaved() {
      SocketClient.getInstance().disconnect();
      GameController.getInstance().clearSession();
      PacketHandler2.getInstance().fallbackHandler = null;
      this.reset();
      clearAll();
   }

   /**
    * "Update" on the world map: the world map is asked for again (-92), as the ring menu's map
    * item asks for it.
    */
   public final void refreshState() {
      forceNextLevel = true;
      openMap();
   }

   /**
    * The world without the soft keys: the map with its actors, then the fishing lines.
    */
   public final void draw(Painter2 g) {
      CanvasAvatar.viewport.paint(g);
      CanvasAvatar.viewport.paintActors(g);
      for(int i = 0; i < chains.size(); ++i) {
         ((TailChain)chains.elementAt(i)).paint(g);
      }
   }

   @Override
   public final void render(Painter2 g) {
      this.draw(g);
      super.render(g);
   }

   public final void handleInput() {
      if(CanvasAvatar.activeDialog == null && CanvasAvatar.overlayMenu == null && !blockInput) {
         CanvasAvatar.viewport.handleTouchInput();
      }
   }

   /**
    * One world tick: the map and its actors, then the camera. TileMapScreen runs it too.
    */
   @Override
   public final void release() {
      CanvasAvatar.viewport.update();
      for(int i = 0; i < chains.size(); ++i) {
         ((TailChain)chains.elementAt(i)).update();
      }

      MapCamera.getInstance().update();
   }

   /**
    * The menu of the world screen.
    */
   public final void onResume() {
      Vector items = new Vector();
      items.addElement(new MenuItem(Strings.labelOpenBag, 2, this));
      items.addElement(new MenuItem(Strings.labelOpenShop, 3, this));
      items.addElement(new MenuItem(Strings.labelOpenSettings, 4, this));
      items.addElement(new MenuItem(Strings.labelOpenExit, 5, this));
      items.addElement(new MenuItem(Strings.options, 7, this));
      items.addElement(new MenuItem(Strings.friend, 8, this));
      ListScroller.getInstance().setItems(items);
   }

   @Override
   public final void onPointerUp(int type, int param) {
      switch(type) {
      case 0:
         this.onResume();
         break;
      case 1:
         ChatScreen.getInstance().openTarget();
         break;
      case 2:
         openBag();
         break;
      case 3:
         openQuests();
         break;
      case 4:
         openHelp();
         break;
      case 5:
         openMap();
         break;
      case 7:
         AvatarNameScreen.getInstance().onEnter();
         break;
      case 8:
         FriendListScreen.getInstance().openFriendList(false);
         break;
      case 6:
         // A tab command of the item grid: the item in focus runs.
         Vector list = ItemGridScreen.getInstance().itemLists[param];
         if(list != null && ItemGridScreen.selectedIndex >= 0 && ItemGridScreen.selectedIndex < list.size()) {
            ((MenuItem)list.elementAt(ItemGridScreen.selectedIndex)).activate();
         }
      }
   }

   /**
    * Chat typed on the world screen goes to the server, which echoes it to everyone (55).
    */
   @Override
   public final void accept(String text) {
      if(text != null && !text.trim().equals("")) {
         MessageSender.getInstance().sendText(text);
      }
   }

   /**
    * Chat typed in a house (TileMapScreen's text listener, the chat field's target there): sent as
    * on the world screen. The house name and password prompts send their own text.
    */
   public final void setName(String name) {
      if(name != null && !name.equals("")) {
         MessageSender.getInstance().sendText(name);
      }
   }

   // ---- Static helpers: what the player does -------------------------------------------------

   /**
    * Tells the server where the local player stands and faces [54 x, y, dir].
    */
   public static void setSelection(int x, int y, int dir) {
      MessageSender.getInstance().sendShortsAndByte(x, y, dir);
   }

   /**
    * The local player's pose or action, sent as [60 action].
    */
   public static void setAction(byte action) {
      MessageSender.getInstance().sendByte(action);
   }

   /**
    * The player is moved by the map (a slide along a wall): the camera stops being held where the
    * player scrolled it and follows him again.
    */
   public static void resetTimers() {
      MapCamera.manualScroll = false;
      MapCamera.getInstance().lastTapTime = 0L;
   }

   public static void setSelectedActor(Actor2 actor) {
      if(selectedActor != null) {
         selectedActor.selected = false;
      }

      selectedActor = actor;
      if(actor != null) {
         actor.selected = true;
      }
   }

   /**
    * Ring menu "view info": the actor's profile is asked for [-22 id] and shown when it comes.
    */
   public static void select(Actor2 actor) {
      if(actor == null) {
         return;
      }

      waiting = true;
      CanvasAvatar.showExitPrompt();
      MessageSender.getInstance().sendIntRequest(actor.targetId2);
   }

   /**
    * An object slot chosen from a list: its item is put on the preview.
    */
   public static void select(ObjectSlot slot) {
      SpriteFrame frame = ItemRegistry.findItem(slot.id);
      if(frame != null) {
         setFrame(frame);
      }
   }

   /**
    * Table menu "kick": the chosen player is sent off the table.
    */
   public static void selectActor(Actor actor) {
      ServerRequestSender.getInstance().sendIntValue11(actor.targetId2);
   }

   /**
    * The item in focus is remembered and shown on a copy of the local player.
    */
   public static void setFrame(SpriteFrame frame) {
      if(frame != null) {
         selectedItem = frame.index;
      }

      bindPlayer(GameMidlet.player);
      if(previewAvatar != null && frame != null) {
         previewAvatar.replaceItem(new ItemRef(frame.index));
         previewAvatar.sortItems();
      }
   }

   /**
    * Makes the preview a copy of the player's look.
    */
   public static void bindPlayer(Actor2 player) {
      if(player == null) {
         return;
      }

      previewAvatar = new Actor2();
      previewAvatar.targetId2 = player.targetId2;
      previewAvatar.setName(player.nameText);
      if(player.items != null) {
         for(int i = 0; i < player.items.size(); ++i) {
            ItemRef ref = (ItemRef)player.items.elementAt(i);
            previewAvatar.addItem(new ItemRef(ref.code));
         }
      }
   }

   /**
    * Puts an item on or off [-38 code]; the reply (-38) changes the look.
    */
   public static void equip(short code) {
      CanvasAvatar.showExitPrompt();
      MessageSender.getInstance().sendShort(code);
   }

   /**
    * Uses an item of the bag.
    */
   public static void useItem(SpriteFrame frame) {
      if(frame == null) {
         return;
      }

      CanvasAvatar.showExitPrompt();
      PacketWriter.getInstance().sendShortAndInt(frame.index, -1);
   }

   /**
    * Throws an item of the bag away.
    */
   public static void dropItem(short code) {
      CanvasAvatar.showExitPrompt();
      PacketWriter.getInstance().removeItem(code, 0);
   }

   /**
    * Asks the server for the data of an item the client does not have yet.
    */
   public static void load(short code) {
      ItemRegistry.registerItem(code);
   }

   /**
    * A feeling chosen from the feel menu: its icon shows over the player's head, or goes when it
    * is chosen again. The client has no packet that sends it or shows another player's.
    */
   public static void toggle(byte feel) {
      GameMidlet.player.headIcon = GameMidlet.player.headIcon == feel ? -1 : feel;
   }

   /**
    * An action chosen from the action menu (sit, lie...) is taken by the player, and the state he
    * then has is sent (Actor2.setState ignores a pose chosen while he is still jumping, state 10).
    */
   public static void setMode(int mode) {
      GameMidlet.player.setState((byte)mode);
      setAction(GameMidlet.player.actionState);
   }

   /**
    * Sets the local player's action state without sending it.
    */
   public static void setState(byte state) {
      GameMidlet.player.setState(state);
   }

   /**
    * Auto tools (PeriodicUpdater, every 5 s): the player's current action is sent again.
    */
   public static void refresh() {
      if(GameMidlet.player != null && SocketClient.getInstance().connected) {
         setAction(GameMidlet.player.actionState);
      }
   }

   /**
    * Items of the bag of one kind (the food tools use kinds 4 and 5), offered for use.
    */
   public final void selectItem(String title, int kind) {
      Vector items = new Vector();
      for(int i = 0; i < GameMidlet.otherItems.size(); ++i) {
         ItemRef ref = (ItemRef)GameMidlet.otherItems.elementAt(i);
         final SpriteFrame frame = ItemRegistry.findItem(ref.code);
         if(frame != null && frame.kind == kind) {
            items.addElement(new MenuItem(ref.name != null ? ref.name : title, new Action() {
               @Override
               public void performAction() {
                  useItem(frame);
               }
            }));
         }
      }

      if(items.size() == 0) {
         CanvasAvatar.showMessage(title + ": " + Strings.empty);
      } else {
         ListScroller.getInstance().setItems(items);
      }
   }

   /**
    * The change-password form: the three fields are filled, the two new ones match and differ
    * from the current one.
    */
   public static boolean checkInputs(TextInputField[] fields) {
      for(int i = 0; i < 3; ++i) {
         if(fields[i].getText().equals("")) {
            CanvasAvatar.showMessage(Strings.passwordPrompts[i]);
            return false;
         }
      }

      if(!fields[1].getText().equals(fields[2].getText())) {
         CanvasAvatar.showMessage(Strings.passwordPrompts[3]);
         return false;
      } else if(fields[0].getText().equals(fields[1].getText())) {
         CanvasAvatar.showMessage(Strings.passwordPrompts[4]);
         return false;
      }

      return true;
   }

   /**
    * A name and password form: both fields are filled.
    */
   public static boolean validate(TextInputField[] fields) {
      for(int i = 0; i < 2; ++i) {
         if(fields[i].getText().trim().equals("")) {
            CanvasAvatar.showMessage(Strings.nameErrors[i]);
            return false;
         }
      }

      return true;
   }

   /**
    * Shows a screen kept for later.
    */
   public static void enter(BaseScreen screen) {
      if(screen == instance) {
         instance.onEnter();
      } else if(screen != null) {
         screen.onEnter();
      }
   }

   // ---- Menus and lists ----------------------------------------------------------------------

   /**
    * Closes the menus open over the world screen.
    */
   public static void closeMenus() {
      CanvasAvatar.overlayMenu = null;
   }

   /**
    * The ring menu around an actor (map codes 27 and 56: around the player himself).
    */
   public final void showActorMenu(Actor2 actor) {
      setSelectedActor(actor);
      GameMap.target = actor;
      CircleMenuScreen.getInstance().showMenu();
   }

   /**
    * Shop i of the map (codes 72-77) is asked for; it opens with -49.
    */
   public static void openShop(int index) {
      CanvasAvatar.showExitPrompt();
      PacketWriter.getInstance().requestShop(index);
   }

   /**
    * A shop tab of the map (codes 57-59, 62-64) is asked for.
    */
   public static void openTab(byte tab) {
      CanvasAvatar.showExitPrompt();
      PacketWriter.getInstance().requestShopTab(tab);
   }

   /**
    * An info panel of the map (codes 100-104) is asked for.
    */
   public static void openPanel(int panel) {
      CanvasAvatar.clearDialogs();
      PacketWriter.getInstance().requestInfo(panel);
   }

   /**
    * A number asked on the map (codes 78 and 93): it is sent with its kind.
    */
   public final void showInput(String label, final int kind) {
      CanvasAvatar.inputBox.show(label, new Action() {
         @Override
         public void performAction() {
            int value;
            try {
               value = Integer.parseInt(CanvasAvatar.inputBox.getText().trim());
            } catch (Exception e) {
               return;
            }

            CanvasAvatar.clearDialogs();
            PacketWriter.getInstance().sendNumber(kind, value);
         }
      }, 1);
   }

   public static void openBag() {
      CircleMenuScreen.getInstance().openTabs();
   }

   /**
    * The notices the server sent (-4, -83), one line each.
    */
   public static void openQuests() {
      showTexts(notices);
   }

   /**
    * The events the server sent (-4, -101), one line each.
    */
   public static void openHelp() {
      showTexts(eventsB);
   }

   private static void showTexts(Vector texts) {
      if(texts.size() == 0) {
         CanvasAvatar.showMessage(Strings.empty);
         return;
      }

      Vector items = new Vector();
      for(int i = 0; i < texts.size(); ++i) {
         final ScrollText text = (ScrollText)texts.elementAt(i);
         // a row holds the line's first part that fits the list (ListScroller, 175 wide a scale
         // step, less its frame); a tap shows it whole
         String[] parts = TextRenderer.instance.wrap(text.text, 125 * scale);
         items.addElement(new MenuItem(parts.length > 1 ? parts[0] + ".." : text.text, new Action() {
            @Override
            public void performAction() {
               CanvasAvatar.showMessage(text.text);
            }
         }));
      }

      ListScroller.getInstance().setItems(items);
   }

   /**
    * The world map: shown at once once it came, else asked for (-92). forceNextLevel asks again
    * even then.
    */
   public static void openMap() {
      if(MapScreen.instance != null && !forceNextLevel) {
         MapScreen.getInstance().onLeave();
         return;
      }

      forceNextLevel = false;
      CanvasAvatar.showExitPrompt();
      PacketWriter.getInstance().requestWorldMap();
   }

   /**
    * The last shop again, or the shop the server opened.
    */
   public static void openShop(Vector items) {
      if(items == null || items.size() == 0) {
         CanvasAvatar.showMessage(Strings.empty);
         return;
      }

      Vector[] lists = new Vector[] { new Vector() };
      for(int i = 0; i < items.size(); ++i) {
         final ItemRef ref = (ItemRef)items.elementAt(i);
         SpriteFrame frame = ItemRegistry.findItem(ref.code);
         String label = ref.name != null ? ref.name : (frame != null ? frame.label : "");
         lists[0].addElement(new ActionItem(label, new Action() {
            @Override
            public void performAction() {
               CanvasAvatar.showExitPrompt();
               PacketWriter.getInstance().buy(ref.code, selectedActor != null ? selectedActor.targetId2 : -1);
            }
         }, i, label, ref.code, "", -1, ref.code));
      }

      ItemGridScreen.getInstance().onEnter();
      ItemGridScreen.expanded = true;
      ItemGridScreen.listReady = true;
      ItemGridScreen.getInstance().init(new String[] { shopTitle }, lists, null, null);
   }

   /**
    * -49 / -78: a shop. Its items are kept as the current shop and shown.
    */
   public final void openShop(byte mode, byte shopId, String title, short[] sprites, int amount, String[] info) {
      shopTitle = title;
      StatusTask.selectedIndex = amount;
      GameMidlet.shopItems.removeAllElements();
      if(sprites != null) {
         for(int i = 0; i < sprites.length; ++i) {
            ItemRef ref = new ItemRef(sprites[i]);
            if(info != null && i < info.length) {
               ref.name = info[i];
            }

            GameMidlet.shopItems.addElement(ref);
         }
      }

      CanvasAvatar.clearDialogs();
      openShop(GameMidlet.shopItems);
   }

   /**
    * Grid entries for a list of ItemRef: each runs its item through ActionDispatcher with the
    * given code (26 puts it on or off, other codes use it). An empty list gives one entry with
    * emptyLabel.
    */
   public static Vector buildList(Vector items, int ownerId, int code, String emptyLabel, boolean withActions) {
      Vector result = new Vector();
      if(items != null) {
         for(int i = 0; i < items.size(); ++i) {
            ItemRef ref = (ItemRef)items.elementAt(i);
            SpriteFrame frame = ItemRegistry.findItem(ref.code);
            if(frame == null) {
               continue;
            }

            String label = ref.name != null ? ref.name : frame.label;
            // An item of category 100 (the lucky wheel's dial) opens the wheel when used.
            ActionDispatcher action = withActions ? new ActionDispatcher(instance, frame, ref.code, frame.kind == 100 ? 100 : code, label, -1, ownerId) : null;
            result.addElement(new ItemUseCommand(label, action, frame, ref.code, i, -1));
         }
      }

      if(result.size() == 0) {
         result.addElement(new MenuItem(emptyLabel, -1));
      }

      return result;
   }

   /**
    * The items the player wears.
    */
   public final Vector buildList(Actor2 player, boolean withActions) {
      return buildList(player.items, player.targetId2, 26, Strings.empty, withActions);
   }

   /**
    * After an item left the bag: the open bag grid gets its two lists again.
    */
   public final void refreshItems() {
      ItemGridScreen grid = ItemGridScreen.getInstance();
      if(grid.itemLists != null && grid.itemLists.length >= 2) {
         grid.itemLists[0] = this.buildList(GameMidlet.player, true);
         grid.itemLists[1] = buildList(GameMidlet.otherItems, GameMidlet.player.targetId2, 1, Strings.empty, true);
         grid.refreshLayout();
      }
   }

   /**
    * The command of an item grid tab: it runs the item in focus.
    */
   public final MenuItem createTabItem(Vector items, int tab, int flags) {
      if(items == null || items.size() == 0) {
         return null;
      }

      MenuItem item = new MenuItem(Strings.select, 6, this);
      item.param = (short)tab;
      return item;
   }

   /**
    * Action menu of the HUD: the poses, each row sending the state that shows it: lie (4, which
    * SetModeAction gives entry 0), jump (10: Actor2.setState hops), sit (2), kneel (3).
    */
   public static void showActionMenu(int x, int y) {
      Vector items = new Vector();
      for(int i = 0; i < Strings.poses.length; ++i) {
         items.addElement(new MenuItem(Strings.poses[i], new SetModeAction(i, (byte)(i == 1 ? 10 : i))));
      }

      ListScroller.getInstance().setItems(items);
   }

   /**
    * Feel menu of the HUD: one entry per feeling icon of iconFrames.
    */
   public static void showFeelMenu(int x, int y) {
      Vector items = new Vector();
      int count = iconFrames != null ? iconFrames.frameCount : 0;
      for(int i = 0; i < count; ++i) {
         items.addElement(new MenuItem(i < Strings.feelings.length ? Strings.feelings[i] : "" + (i + 1), new ToggleAction((byte)i)));
      }

      ListScroller.getInstance().setItems(items);
   }

   /**
    * After the map changed: a selected actor that is no longer on it is let go.
    */
   public static void refreshStatus() {
      if(selectedActor != null && GameMap.findActor(selectedActor.targetId2) == null) {
         setSelectedActor(null);
      }
   }

   // ---- Packets from the server --------------------------------------------------------------

   /**
    * 54: a player moved.
    */
   public final void setStage(int playerId, short x, short y, byte dir) {
      Actor2 actor = GameMap.findActor(playerId);
      if(actor != null && actor != GameMidlet.player) {
         actor.moveTo(x, y);
         actor.defaultDir = dir;
      }
   }

   /**
    * 55: a player said something; it shows over his head. Lines for players not here yet wait.
    */
   public final void setNameOf(int playerId, String text) {
      Actor2 actor = GameMap.findActor(playerId);
      if(actor != null) {
         actor.enqueueMessage(text, (byte)0);
      } else {
         pendingMessages.addElement(new Integer(playerId));
         pendingMessages.addElement(text);
      }
   }

   /**
    * 51: a player came onto the map.
    */
   public final void setRoom(Actor2 actor) {
      Actor2 old = GameMap.findActor(actor.targetId2);
      if(old != null) {
         GameMap.removeActor(old);
      }

      GameMap.addActor(actor);
      for(int i = 0; i + 1 < pendingMessages.size(); ) {
         if(((Integer)pendingMessages.elementAt(i)).intValue() == actor.targetId2) {
            actor.enqueueMessage((String)pendingMessages.elementAt(i + 1), (byte)0);
            pendingMessages.removeElementAt(i);
            pendingMessages.removeElementAt(i);
         } else {
            i += 2;
         }
      }
   }

   /**
    * 53: a player left the map.
    */
   public final void setSlot(int playerId) {
      Actor2 actor = GameMap.findActor(playerId);
      if(actor != null) {
         actor.removable = true;
      }
   }

   /**
    * -99: the non-player characters of the map, with their sprites and items.
    */
   public final void setPlayers(byte type, Vector players, Vector comps, Vector effects) {
      for(int i = 0; i < players.size(); ++i) {
         Actor2 npc = (Actor2)players.elementAt(i);
         Actor2 old = GameMap.findActor(npc.targetId2);
         if(old != null) {
            GameMap.removeActor(old);
         }

         GameMap.addActor(npc);
      }

      this.addMapItems(comps, effects);
   }

   private void addMapItems(Vector comps, Vector effects) {
      if(comps != null) {
         if(GameMap.items == null) {
            GameMap.items = new Vector();
         }

         for(int i = 0; i < comps.size(); ++i) {
            GameMap.items.addElement(comps.elementAt(i));
         }
      }

      if(effects != null) {
         GameMap.decorations = effects;
      }

      GameMap.rebuildMapItems();
   }

   /**
    * 50: the room data. A new level is loaded first; then the players and the things lying
    * about are put on the map, and the world screen is shown.
    */
   public final void setRoomData(byte levelId, byte gameMode, Vector players, Vector comps, Vector effects) {
      // The answer to [50]: its wait prompt goes, also when the level stays (an area of the park).
      CanvasAvatar.clearDialogs();
      if(GameMap.levelId != levelId) {
         CanvasAvatar.viewport.loadLevel(levelId + 1);
      }

      for(int i = 0; i < players.size(); ++i) {
         Object entry = players.elementAt(i);
         if(entry instanceof Actor2) {
            Actor2 actor = (Actor2)entry;
            if(actor.targetId2 == GameMidlet.player.targetId2) {
               // The own entry places the local player on the map.
               GameMidlet.player.setPosition(actor.width, actor.height);
               GameMidlet.player.defaultDir = actor.defaultDir;
               continue;
            }

            this.setRoom(actor);
         } else {
            GameMap.actors.addElement(entry);
         }
      }

      if(comps != null) {
         GameMap.items = comps;
      }

      this.addMapItems(null, effects);
      // The camera follows the local player and starts on him, as GameMap's own loader does.
      MapCamera.getInstance().target = GameMidlet.player;
      MapCamera.getInstance().focusOn(levelId + 1, CanvasAvatar.viewHeight);
      if(CanvasAvatar.currentState != this && GameMap.levelId != 21) {
         this.onEnter();
      }
   }

   /**
    * -93: an interior map of its own: tile data, the sprite of each tile code and a background.
    */
   public final void setShop(byte[] tiles, byte shopId, byte color, byte layout, Bitmap background, short[] codes, Vector comps, Vector effects) {
      mapId = shopId;
      tileSpriteIds = codes != null ? codes : new short[0];
      GameMap.bgImage2 = background;
      GameMap.tileCodes = new short[tiles.length];
      for(int i = 0; i < tiles.length; ++i) {
         GameMap.tileCodes[i] = tiles[i];
      }

      GameMap.items = comps;
      GameMap.decorations = effects;
      CanvasAvatar.viewport.loadLevel();
      this.onEnter();
   }

   /**
    * -85: an actor's timed actions (ShortPair: first = action code, second = ticks), which
    * Actor2.update plays one by one. The wheel's rewards (ItemData2) come with -64.
    */
   public final void setRewards(int playerId, Vector rewards) {
      Actor2 actor = GameMap.findActor(playerId);
      if(actor != null) {
         actor.pendingEvents = rewards;
      }
   }

   /**
    * -84: an effect frame of the map.
    */
   public final void addFrame(FrameInfo frame) {
      if(GameMap.itemList == null) {
         GameMap.itemList = new Vector();
      }

      GameMap.itemList.addElement(frame);
   }

   /**
    * -83: the notice list.
    */
   public final void setList(Vector list) {
      notices = list;
   }

   /**
    * -82: a counter changed.
    */
   public final void setCounter(int id, short count) {
      counters.put(new Integer(id), new Integer(count));
      value = count;
   }

   /**
    * -36: a countdown changed.
    */
   public final void setCountdown(int id, short seconds) {
      counters.put(new Integer(id), new Integer(seconds));
      value = seconds;
   }

   /**
    * -77: the server asks to choose; the choice goes back as [-77 choiceId, mode, index]. A choice
    * asked by an NPC on the map (its id) opens the NPC's chat popup with the title as its text.
    */
   public final void showChoices(final int choiceId, final byte mode, String title, String[] choices) {
      Vector items = new Vector();
      for(int i = 0; i < choices.length; ++i) {
         final int index = i;
         items.addElement(new MenuItem(choices[i], new Action() {
            @Override
            public void performAction() {
               MessageSender.getInstance().sendIntAndTwoBytes(choiceId, mode, index);
            }
         }));
      }

      Actor2 npc = GameMap.findActor(choiceId);
      if(npc != null && npc != GameMidlet.player) {
         CanvasAvatar.clearDialogs();
         NpcChatPopup.getInstance().open(items, choiceId, npc.nameText, title, new boolean[choices.length]);
         return;
      }

      if(title != null && !title.equals("")) {
         CanvasAvatar.showMessage(title);
      }

      ListScroller.getInstance().setItems(items);
   }

   /**
    * -70: a player's bar percent changed (the same value as the percent of the player lists).
    */
   public final void setPoints(int playerId, byte percent) {
      Actor2 actor = GameMap.findActor(playerId);
      if(actor != null) {
         actor.hpPercent = percent;
      }
   }

   /**
    * -48: a player got coins; they float up from him.
    */
   public final void setCoins(int playerId, short coins) {
      Actor2 actor = GameMap.findActor(playerId);
      if(actor != null) {
         CanvasAvatar.addTextEffect("+" + coins, actor.width * scale, actor.height * scale - 40 * scale, 0, -1, 0);
      }
   }

   /**
    * -47: the bag.
    */
   public final void setInventory(Vector items) {
      GameMidlet.otherItems = items;
      CanvasAvatar.clearDialogs();
   }

   /**
    * -24: the status line.
    */
   public final void setStatus(short type, int data, byte flag, String status) {
      statusText = status;
      statusValue = data;
      if(flag != 0 && status != null && !status.equals("")) {
         CanvasAvatar.showMessage(status);
      }
   }

   /**
    * -68: a timed value of the city (seconds, value).
    */
   public final void setStatus(byte seconds, int data) {
      statusValue = data;
      counters.put(new Integer(-68), new Integer(seconds));
   }

   /**
    * -22: a player's profile, asked for by select. It is shown as text.
    */
   public final void applyTrade(Actor2 target, Actor2 partner, short petId, byte petSlot, byte petRole, String petName, short partnerSlot, String partnerRole) {
      CanvasAvatar.clearDialogs();
      StringBuffer text = new StringBuffer();
      text.append(target.nameText).append("\n").append("Lv ").append(target.levelTier).append(" (").append(target.levelPercent).append("%)");
      if(partner != null) {
         text.append("\n").append(partner.nameText);
         if(partnerRole != null && !partnerRole.equals("")) {
            text.append(" (").append(partnerRole).append(")");
         }
      }

      if(petName != null && !petName.equals("")) {
         text.append("\n").append(petName);
      }

      CanvasAvatar.showMessage(text.toString());
   }

   /**
    * -21: a friend request; Yes and No answer it.
    */
   public final void showFriend(Actor2 friend, String reason) {
      new ShowDialogAction(this, friend, friend.nameText + ": " + reason).performAction();
   }

   /**
    * -19: the answer to a request of ours.
    */
   public final void showInvite(String message) {
      CanvasAvatar.showMessage(message);
   }

   /**
    * 89 mode 0: a round of the pick-up game starts.
    */
   public final void setRoundState(byte count, int bonusTime, short itemId, int timeLimit, short score, short bonus) {
      roundCount = count;
      roundBonusTime = bonusTime;
      roundItemId = itemId;
      roundTime = timeLimit;
      roundScore = score;
      roundBonus = bonus;
   }

   /**
    * 89: an item was picked up; it leaves the map and the count is kept.
    */
   public final void setScore(int count, int itemId) {
      roundCount = count;
      for(int i = 0; i < GameMap.actors.size(); ++i) {
         Object entry = GameMap.actors.elementAt(i);
         if(entry instanceof MovingSprite && ((MovingSprite)entry).itemId == itemId) {
            GameMap.actors.removeElementAt(i);
            break;
         }
      }
   }

   /**
    * -38: the reply to equip. itemId -1 means nothing changed.
    */
   public final void setNameId(short itemId, int viewId) {
      CanvasAvatar.clearDialogs();
      if(itemId != -1) {
         GameMidlet.player.replaceItem(new ItemRef(itemId));
         GameMidlet.player.sortItems();
      }
   }

   /**
    * 57: a player's pose or action (the state he sent as [60 state]); he takes it after the moves
    * he still has to walk (Actor2.setState queues it).
    */
   public final void setRank(int playerId, byte state) {
      Actor2 actor = GameMap.findActor(playerId);
      if(actor != null && actor != GameMidlet.player) {
         actor.setState(state);
      }
   }

   /**
    * 58: a scoreboard row.
    */
   public final void updateEntry(int slot, int playerId, short nameLen, String name, int score, byte level) {
      scoreEntries.put(new Integer(slot), new Object[] { new Integer(playerId), name, new Integer(score), new Integer(level) });
   }

   /**
    * 59: a scoreboard row that holds a name or an index.
    */
   public final void updateEntryShort(int slot, int playerId, short flag, String name, short index) {
      scoreEntries.put(new Integer(slot), new Object[] { new Integer(playerId), name, new Integer(index), new Integer(flag) });
   }

   /**
    * 60: the park's areas, one icon frame each (0: full). ParkScreen shows them over the park in
    * a panel at the middle of the screen; the area chosen is entered (50).
    */
   public final void setIndexes(int[] indexes) {
      ParkScreen park = ParkScreen.getInstance();
      park.items = indexes;
      park.offsetZ = park.cellSize * park.columns + 10;
      park.originX = CanvasAvatar.centerX - park.offsetZ / 2;
      park.originY = (CanvasAvatar.screenHeight - park.totalHeight + GameScreen.scale * 40) / 2;
      int rows = (indexes.length + park.columns - 1) / park.columns;
      CanvasAvatar.scroller.init(park.originX + 5, park.originY, park.cellSize, park.cellSize, park.cellSize * park.columns, park.cellSize * rows, park.cellSize * park.columns, park.totalHeight, indexes.length);
      CanvasAvatar.scroller.ready = true;
      park.open(this);
   }

   /**
    * 93: the pair StartOverConfirmAction sends back; the answer ends its wait prompt.
    */
   public final void updatePair(int first, int second) {
      CanvasAvatar.clearDialogs();
      resetX = first;
      resetY = second;
   }
}
