package rendaza;

import java.util.Vector;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * The farm screen (maps 24 own farm, 53 another player's farm, 25 the farm area): the plots, the
 * animals, the storage, the kitchen, the star-fruit tree and the farm store. The farm state is
 * what WorldPacketHandler receives (60 farm data, 61 world state and the per-action replies);
 * the map with the plots and animals is drawn by GameMap (CanvasAvatar.viewport), the plots being
 * CountdownTiles in GameMap.actors2 and the animals Walkers in GameMap.actors. The player's farm
 * actions go out through PacketSender, always with farmId, the owner of the farm shown.
 * <p>
 * One instance: {@link #instance}, which is also the command target of the farm dialogs
 * (MenuItem(label, command, FarmScreen.instance) runs {@link #onPointerUp(int, int)}).
 */
public final class FarmScreen extends BaseScreen {
   public static FarmScreen instance;

   // ---- farm state sent by the server --------------------------------------------------------

   /** Owner (player id) of the farm shown: the worldId of packet 61, sent with every farm action. */
   public static int farmId = -1;
   /** The plots (CountdownTile) in packet 61 order; an empty plot has itemIndex -1. */
   public static Vector plots = new Vector();
   /** The animals and other units (Walker: Chest, Portal, Checkpoint, Animal) of packet 61. */
   public static Vector animals = new Vector();
   /** The player's farm items (ObjectSlot id, value = count): seeds, food and tools (60). */
   public static Vector slots = new Vector();
   /** The products in the storage (ObjectSlot id >= 100, value = count) (60, 85, 92). */
   public static Vector storedItems = new Vector();
   /** The seeds among the items (first list of 60), labelled with the crop name. */
   public static Vector primaryItems = new Vector();
   /** The food among the items (second list of 60). */
   public static Vector secondaryItems = new Vector();
   /** primaryItems then secondaryItems: the storage grid cells before the products. */
   public static Vector leadingItems = new Vector();
   /** The product definitions (SpriteEntry, id in startX) findProductById has made since the last farm data (60). */
   public static Vector products = new Vector();
   /** Food lying on the map (MovingActor) per animal kind (0 Chest, 1 Animal); animals walk to it. */
   public static Vector[] itemsByKind = new Vector[]{new Vector(), new Vector()};
   /** The star-fruit tree of packet 61 (level, timer) as a map actor. */
   public static MonsterActor monsterInfo;
   /** Farm level and round time bytes of packet 61, kept to re-apply the world state. */
   public static byte roundTurn;
   public static byte turn;
   /** The kitchen: the recipe being cooked (0 none) and its seconds left (61, 91, 93). */
   public static int targetSlot;
   public static int remainingTime;
   /** Where the kitchen timer is drawn (map units, set by CountdownSprite and TimerLabel); the cooked dish appears there. */
   public static int timerX;
   public static int timerY;
   /** Id of the last paid purchase of packet 94. */
   public static int pendingId;
   /** Set once the land expansion (80/81) was charged; the farm is asked for again. */
   public static boolean purchasePending;
   /** A farm dialog or menu is open (GameMap then pauses its periodic work). */
   public static boolean showingDialog;
   public static boolean showingMenu;

   // ---- farm layout ------------------------------------------------------------------------

   /** Plot grid: farmColumns x farmRows cells, from cell (PLOT_COL, PLOT_ROW). */
   public static int farmColumns = 0;
   public static int farmRows = 3;
   /** Columns of the animal pen, which starts at homeArea (pixels). */
   public static int columnCount = 6;
   public static Position3D homeArea = new Position3D(0, 0);
   /** Origin (pixels) of the plot area, where Portal units walk. */
   public static Position3D playerPos = new Position3D(0, 0);
   private static final int PLOT_COL = 3;
   private static final int PLOT_ROW = 4;

   // ---- selection and the current action ---------------------------------------------------

   /**
    * The farm action in progress: 0 none, 1 sow (actionArg = seed), 2 place a plot, 3 place the
    * pond (or cook), 4 feed (actionArg = food).
    */
   public static byte actionMode;
   public static int actionArg = -1;
   /** The seed chosen for sowing (RunSowAction). */
   public static short pendingTarget = -1;
   /** The item chosen in the storage to apply to a plot (RefreshAction). */
   public static ObjectSlot selectedItem;
   /** The animal an item was just used on (frozen until the reply). */
   public Walker lastAction;
   /** The plot cell under the cursor (x = column, y = row); its level is shown. */
   public static Position3D cursor = new Position3D(-1, -1);
   /** Cell the camera and the player go to (x = column, y = row). */
   public static Position3D viewport = new Position3D(0, 0);
   /** Id (targetId4) of the plot whose gauges are shown besides the cursor plot. */
   public static short focusTargetId = -1;
   /** The animal definition being bought (cleared when the payment is sent). */
   public static ItemDef pendingRequest;
   /** The farm menu waiting to be shown (cleared by MapScreen). */
   public static Vector pendingMenu;
   /** Where the player stood when the store or the storage was opened from the map (-1: none). */
   public static int returnX = -1;
   public static int returnY = -1;
   /** Extra line spacing of the kitchen timer label. */
   public static int labelSpacing = 2;

   // ---- tutorial targets (map 24 tutorial) -------------------------------------------------

   public static CountdownTile[] cells = new CountdownTile[0];
   public static Position3D secondTarget = new Position3D(0, 0);
   public static int thirdTargetX;
   public static int thirdTargetY;
   public static Position3D fourthTarget = new Position3D(0, 0);
   public static Position3D fifthTarget = new Position3D(0, 0);
   public static Position3D lastTarget = new Position3D(0, 0);

   // ---- farm images ------------------------------------------------------------------------

   public static FrameImage cropSprites;
   public static FrameImage animalSprites;
   public static FrameImage npcSprites;
   public static int npcFrame;
   public static int activeNpcIndex = -1;
   public static Bitmap markerImage;
   /** Items placed in the pen (Position3D x, y = cell, z = item definition) and on the plots. */
   public static Vector animalVector = new Vector();
   public static Vector plantVector = new Vector();
   public static ImageAsset[] badgeIcons;
   public static FrameImage iconFrames;
   public static ImageAsset highlightImage;
   public static Bitmap plotSprites;
   public static FrameImage toggleSprites;
   public static FrameImage effects;

   private long lastSecond;

   public static FarmScreen getInstance() {
      if(instance == null) {
         instance = new FarmScreen();
      }

      return instance;
   }

   public FarmScreen() {
      this.first = new MenuItem(Strings.menu, 0, this);
      this.second = new MenuItem(Strings.chat, 1, this);
      loadImages();
   }

   /**
    * The farm images of the farm pack. A missing entry gives a blank frame (FrameImage.loadImage),
    * so nothing fails when the pack lacks it.
    */
   private static void loadImages() {
      int s = CanvasAvatar.scaleFactor < 1 ? 1 : CanvasAvatar.scaleFactor;
      try {
         PackFile.open2(Strings.farm + Strings.packSuffixes[CanvasAvatar.scaleFactor]);
      } catch(Exception exception) {
         PackFile.instance = null;
      }

      cropSprites = frame("crop", 24 * s, 24 * s);
      animalSprites = frame("animal", 24 * s, 24 * s);
      npcSprites = frame("npc", 24 * s, 40 * s);
      iconFrames = frame("icon", 10 * s, 10 * s);
      toggleSprites = frame("toggle", 20 * s, 20 * s);
      effects = frame("mark", 9 * s, 9 * s);
      markerImage = image("marker", 24 * s, 24 * s);
      plotSprites = image("plot", 18 * s, 52 * s);
      highlightImage = asset("highlight", 26 * s, 26 * s);
      badgeIcons = new ImageAsset[]{asset("weed", 10 * s, 10 * s), asset("pest", 10 * s, 10 * s)};
      PackFile.instance = null;
   }

   /**
    * The image from the open farm pack, or a blank one of the given size when it is not there.
    */
   private static Bitmap image(String name, int w, int h) {
      Bitmap bitmap = null;
      try {
         if(PackFile.instance != null) {
            bitmap = PackFile.loadImage(name);
         }
      } catch(Exception exception) {
         bitmap = null;
      }

      return bitmap != null ? bitmap : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
   }

   private static FrameImage frame(String name, int w, int h) {
      return new FrameImage(image(name, w, h), w, h);
   }

   private static ImageAsset asset(String name, int w, int h) {
      ImageAsset asset = new ImageAsset();
      asset.image = image(name, w, h);
      asset.width = asset.image.getWidth();
      asset.height = asset.image.getHeight();
      return asset;
   }

   // ---- lookups ----------------------------------------------------------------------------

   /**
    * The product definition with this id, or null. It is made once from the farm table's item of
    * that id (EffectPlayer, packet 55): id in startX, image id in startY, the two prices in width
    * and height, the name in label, its kind (scale: 5 feed, 6 tonic) in frame and the category of
    * the animals it feeds (group) in layer, as FeedFromStorageTask and TonicAction read them.
    */
   public static SpriteEntry findProductById(short id) {
      for(int i = 0; i < products.size(); ++i) {
         SpriteEntry entry = (SpriteEntry)products.elementAt(i);
         if(entry.startX == id) {
            return entry;
         }
      }

      SpriteData sprite = EffectPlayer.getSprite(id);
      if(sprite == null) {
         return null;
      }

      SpriteEntry entry = new SpriteEntry();
      entry.startX = id;
      entry.startY = sprite.id;
      entry.width = sprite.offsets[0];
      entry.height = sprite.offsets[1];
      entry.label = sprite.label;
      entry.frame = sprite.scale;
      entry.layer = (byte)sprite.group;
      products.addElement(entry);
      return entry;
   }

   /**
    * The player's stack of the item (seed, food or tool) with this id, or null.
    */
   public static ObjectSlot findInventoryItem(short id) {
      return ObjectSlot.findById(slots, id);
   }

   /**
    * The stored product with this id, or null.
    */
   public static ObjectSlot findStoredItem(short id) {
      return ObjectSlot.findById(storedItems, id);
   }

   /**
    * The unit whose index (targetId2) is id, or null.
    */
   public static Walker findAnimalById(int id) {
      for(int i = 0; i < animals.size(); ++i) {
         Walker walker = (Walker)animals.elementAt(i);
         if(walker.targetId2 == id) {
            return walker;
         }
      }

      return null;
   }

   private static CountdownTile plotAt(int col, int row) {
      for(int i = 0; i < plots.size(); ++i) {
         CountdownTile tile = (CountdownTile)plots.elementAt(i);
         if(tile.tileX == col && tile.tileY == row) {
            return tile;
         }
      }

      return null;
   }

   private static void addCount(Vector list, short id, int count) {
      ObjectSlot slot = ObjectSlot.findById(list, id);
      if(slot == null) {
         slot = new ObjectSlot();
         slot.id = id;
         slot.label = labelOf(id);
         list.addElement(slot);
      }

      slot.value += count;
      if(slot.value <= 0) {
         list.removeElement(slot);
      }
   }

   private static boolean isCrop(int id) {
      for(int i = 0; i < EffectPlayer.effects.length; ++i) {
         if(EffectPlayer.effects[i].id == id) {
            return true;
         }
      }

      return false;
   }

   private static String labelOf(short id) {
      SpriteData sprite = EffectPlayer.getSprite(id);
      if(sprite != null && sprite.label != null) {
         return sprite.label;
      }

      SpriteEntry product = findProductById(id);
      return product != null && product.label != null ? product.label : "";
   }

   // ---- screen -----------------------------------------------------------------------------

   /**
    * Becomes the current screen; back from the store or the storage, the player stands where the
    * store was opened.
    */
   @Override
   public final void onEnter() {
      super.onEnter();
      if(returnX >= 0) {
         GameMidlet.player.setPosition(returnX, returnY);
         returnX = -1;
      }
   }

   /**
    * Leaves the farm for the world map, where the player picks a place.
    */
   public static void leaveHouse() {
      resetFlags();
      GameState.openMap();
   }

   /**
    * The farm map with its plots and animals, then the soft keys.
    */
   @Override
   public final void draw(Painter2 g) {
      CanvasAvatar.viewport.paint(g);
      CanvasAvatar.viewport.paintActors(g);
      // The farm's coins on the renderer's money bar, top right.
      CanvasAvatar.applyCameraOffset(g);
      CanvasAvatar.screenRenderer.fillRect(CanvasAvatar.screenWidth - 65 * scale, 5 * scale, 60 * scale, 12 * scale);
      TextRenderer.defaultFont.drawString(g, CanvasAvatar.formatThousands(GameMidlet.player.stats[1]) + " " + Strings.coin, CanvasAvatar.screenWidth - 35 * scale, 11 * scale - TextRenderer.getLineHeight() / 2, 2);
   }

   @Override
   public final void render(Painter2 g) {
      this.draw(g);
      super.render(g);
   }

   /**
    * A tap on a plot selects it (selectCell); any other touch goes to the map.
    */
   public final void handleInput() {
      if(CanvasAvatar.activeDialog == null && CanvasAvatar.overlayMenu == null) {
         float size = GameMap.cellSize * scale * zoom;
         if(CanvasAvatar.tapReleased && size > 0.0F) {
            int col = (int)((CanvasAvatar.touchX + MapCamera.getInstance().scrollX) / size);
            int row = (int)((CanvasAvatar.touchY + MapCamera.getInstance().scrollY) / size);
            if(plotAt(col, row) != null) {
               selectCell(col, row);
               return;
            }
         }

         CanvasAvatar.viewport.handleTouchInput();
      }
   }

   /**
    * One farm tick: the map and its actors, the camera, the dialog/menu flags (cleared once the
    * dialog or menu is gone), and once a second the kitchen countdown and the growth of the plots.
    */
   @Override
   public final void release() {
      CanvasAvatar.viewport.update();
      MapCamera.getInstance().update();
      if(CanvasAvatar.dialog == null || CanvasAvatar.dialog.hidden) {
         showingDialog = false;
      }

      if(CanvasAvatar.overlayMenu == null) {
         showingMenu = false;
      }

      long now = System.currentTimeMillis();
      if(now - this.lastSecond >= 1000L) {
         this.lastSecond = now;
         if(targetSlot != 0 && remainingTime > 0) {
            --remainingTime;
         }

         for(int i = 0; i < plots.size(); ++i) {
            CountdownTile tile = (CountdownTile)plots.elementAt(i);
            if(tile.itemIndex != -1) {
               ++tile.startTime;
               if(tile.startTime % 60 == 0) {
                  ++tile.remainingSeconds;
                  refreshTile(this, tile);
               }
            }
         }
      }
   }

   /**
    * The farm menu: store, storage, kitchen and star-fruit tree (Labels.farmMenu[1]).
    */
   @Override
   public final void onResume() {
      new TabMenuInit().performAction();
   }

   /**
    * Commands of the soft keys and of the farm dialogs (MenuItem(label, command, instance)).
    * 7 tree speed-up (84), 8 tree upgrade (86), 11 cooking speed-up (93): the confirmation goes
    * back with choice 1; 9/10 slot upgrade (90) and 13/14 (94) are paid with coins (1) or luong (2).
    */
   @Override
   public final void onPointerUp(int type, int param) {
      CanvasAvatar.clearDialogs();
      showingDialog = false;
      switch(type) {
      case 0:
         this.onResume();
         break;
      case 1:
         ChatScreen.getInstance().openTarget();
         break;
      case 7:
         PacketSender.getInstance().sendFarmChoice(84, 1);
         break;
      case 8:
         PacketSender.getInstance().sendFarmChoice(86, 1);
         break;
      case 9:
      case 10:
         PacketSender.getInstance().sendFarmChoice(90, type - 8);
         break;
      case 11:
         PacketSender.getInstance().sendFarmChoice(93, 1);
         break;
      case 13:
      case 14:
         PacketSender.getInstance().sendFarmChoice(94, type - 12);
         break;
      default:
         break;
      }
   }

   /**
    * The farm panels the actions open: 2 the menu of the animal or plot in focus (GameMap.target),
    * 8 the farm store (an item ran out), 27 back to the farm after an item was used.
    */
   public final void setPanelState(int panel, int param) {
      switch(panel) {
      case 2:
         if(GameMap.target instanceof Walker) {
            this.showUnitMenu((Walker)GameMap.target);
         } else if(GameMap.target instanceof CountdownTile) {
            this.showPlotMenu((CountdownTile)GameMap.target);
         }
         break;
      case 8:
         this.refresh();
         break;
      case 27:
         CanvasAvatar.overlayMenu = null;
         showingMenu = false;
         GameMap.target = null;
         break;
      default:
         break;
      }
   }

   // ---- what the server sends (WorldPacketHandler) -----------------------------------------

   /**
    * Packet 61 (and 90/94 re-applying it): keeps the farm of worldId and lays it out on the map:
    * the plots in a grid of farmRows rows, the animals in their pen, the tree; then shows the farm.
    */
   public final void applyWorldState(int worldId, Vector newPlots, Vector units, byte level, byte time, int target, int remaining) {
      farmId = worldId;
      roundTurn = level;
      turn = time;
      targetSlot = target;
      remainingTime = remaining;
      // What the last world state put on the map goes (the old units may be gone from animals).
      if(GameMap.actors2 != null) {
         for(int i = GameMap.actors2.size() - 1; i >= 0; --i) {
            Object o = GameMap.actors2.elementAt(i);
            if(o instanceof CountdownTile || o instanceof MonsterActor) {
               GameMap.actors2.removeElementAt(i);
            }
         }
      }

      if(GameMap.actors != null) {
         for(int i = GameMap.actors.size() - 1; i >= 0; --i) {
            if(GameMap.actors.elementAt(i) instanceof Walker) {
               GameMap.actors.removeElementAt(i);
            }
         }
      }

      plots = newPlots;
      if(units != animals) {
         animals = units;
      }

      int cell = GameMap.cellSize > 0 ? GameMap.cellSize : 24;
      farmColumns = (plots.size() + farmRows - 1) / farmRows;
      playerPos = new Position3D(PLOT_COL * cell, PLOT_ROW * cell);
      homeArea = new Position3D((PLOT_COL + farmColumns + 2) * cell, PLOT_ROW * cell);
      cells = new CountdownTile[plots.size()];
      for(int i = 0; i < plots.size(); ++i) {
         CountdownTile tile = (CountdownTile)plots.elementAt(i);
         tile.tileX = PLOT_COL + i / farmRows;
         tile.tileY = PLOT_ROW + i % farmRows;
         tile.width = tile.tileX * cell + cell / 2;
         tile.height = tile.tileY * cell + cell - 1;
         tile.targetId4 = (short)i;
         cells[i] = tile;
         refreshTile(this, tile);
         if(GameMap.actors2 != null) {
            GameMap.actors2.addElement(tile);
         }
      }

      for(int i = 0; i < animals.size(); ++i) {
         Walker walker = (Walker)animals.elementAt(i);
         if(walker.width == 0 && walker.height == 0) {
            walker.setPosition(homeArea.x + GameUtil.randomBelow(columnCount) * cell, homeArea.y + cell / 2 + GameUtil.randomBelow(2) * cell);
         }

         if(GameMap.actors != null) {
            GameMap.actors.addElement(walker);
         }
      }

      // The star-fruit tree stands right of the pen (MapEffect position: tile column and row).
      if(monsterInfo != null) {
         monsterInfo.width = PLOT_COL + farmColumns + columnCount + 4;
         monsterInfo.height = PLOT_ROW + farmRows;
         thirdTargetX = monsterInfo.width * cell;
         thirdTargetY = monsterInfo.height * cell;
         if(GameMap.actors2 != null) {
            GameMap.actors2.addElement(monsterInfo);
         }
      }

      if(cells.length > 0) {
         secondTarget = new Position3D(homeArea.x, homeArea.y);
         fifthTarget = new Position3D(playerPos.x + farmColumns * cell, playerPos.y);
      }

      if(GameMap.actors != null) {
         GameMap.sortActors(GameMap.actors);
      }

      // An open store, warehouse or kitchen (ItemGridScreen) stays open over the farm.
      if(CanvasAvatar.currentState != this && CanvasAvatar.currentState != ItemGridScreen.instance) {
         this.onEnter();
      }
   }

   /**
   * Packet 60: the player's items (seeds, food, tools) and the stored products.
   */
   public final void loadFarmData(Vector seeds, Vector food, Vector tools, Vector stored) {
      products.removeAllElements();
      primaryItems = seeds;
      secondaryItems = food;
      slots = new Vector();
      leadingItems = new Vector();
      Vector[] lists = new Vector[]{seeds, food, tools};
      for(int l = 0; l < lists.length; ++l) {
         for(int i = 0; i < lists[l].size(); ++i) {
            ObjectSlot slot = (ObjectSlot)lists[l].elementAt(i);
            slot.label = labelOf(slot.id);
            slots.addElement(slot);
            if(l < 2) {
               leadingItems.addElement(slot);
            }
         }
      }

      storedItems = stored;
      for(int i = 0; i < stored.size(); ++i) {
         ObjectSlot slot = (ObjectSlot)stored.elementAt(i);
         slot.label = labelOf(slot.id);
      }
   }

   /**
    * Asks for the farm of ownerId (the world state 61, preceded by the farm data 60 when withData).
    * The farm handler is registered first, so the replies reach WorldPacketHandler.
    */
   public final void setVisitState(int ownerId, boolean withData) {
      WorldPacketHandler.register();
      farmId = ownerId;
      if(withData) {
         purchasePending = false;
      }

      PacketSender.getInstance().requestFarm(ownerId, withData);
   }

   /**
    * Packets 62/71: items bought in the store (62: item id and count) or an animal (71): the
    * price is paid in currency (1 farm coins, 2 luong); the items go to the player's stacks.
    */
   public final void buyItem(ObjectSlot item, int price, byte currency) {
      if(currency == 2) {
         GameMidlet.player.stats[2] -= price;
      } else {
         GameMidlet.player.stats[1] -= price;
      }

      if(item.value > 0) {
         addCount(slots, item.id, item.value);
         ObjectSlot slot = findInventoryItem(item.id);
         if(slot != null) {
            Vector kind = isCrop(item.id) ? primaryItems : secondaryItems;
            if(!kind.contains(slot) && item.id < 100) {
               kind.addElement(slot);
               leadingItems.addElement(slot);
            }
         }
      }

      CanvasAvatar.addSprite(-price, GameMidlet.player.width, GameMidlet.player.height, -1, -1);
   }

   /**
    * Packet 63: a harvest or sale: farm coins and experience; the harvested product (if any)
    * is stored.
    */
   public final void addCoinReward(int bonus, int exp, short productId) {
      GameMidlet.player.stats[1] += bonus;
      if(productId > 0) {
         addCount(storedItems, productId, 1);
      }

      CanvasAvatar.addSprite(bonus, GameMidlet.player.width, GameMidlet.player.height, -1, -1);
      if(exp > 0) {
         CanvasAvatar.addSprite(exp, GameMidlet.player.width, GameMidlet.player.height - 20, -1, 1);
      }
   }

   /**
    * Packet 64: the seed cropId was sown on the plot: it starts growing and one seed is used.
    */
   public final void plantSeed(byte plot, byte cropId) {
      if(plot < 0 || plot >= plots.size()) {
         return;
      }

      CountdownTile tile = (CountdownTile)plots.elementAt(plot);
      tile.itemIndex = cropId;
      tile.remainingSeconds = 0;
      tile.startTime = 0;
      tile.progress = 0;
      tile.gauge = 100;
      tile.showFlag = false;
      tile.showBadge = false;
      refreshTile(this, tile);
      addCount(slots, cropId, -1);
      ObjectSlot seed = findInventoryItem(cropId);
      if(seed == null) {
         primaryItems.removeElement(ObjectSlot.findById(primaryItems, cropId));
      }
   }

   /**
    * Packet 66: an item was used on a plant or animal; remaining of it are left.
    */
   public final void feedPlant(byte remaining, short itemId) {
      ObjectSlot slot = findInventoryItem(itemId);
      if(slot != null) {
         slot.value = remaining;
         if(slot.value <= 0) {
            slots.removeElement(slot);
            primaryItems.removeElement(slot);
            secondaryItems.removeElement(slot);
            leadingItems.removeElement(slot);
         }
      }

      if(this.lastAction != null) {
         this.lastAction.frozen = false;
      }
   }

   /**
    * Packet 67: the visit of ownerId's farm may start; confirming asks for that farm.
    */
   public final void showVisitPrompt(int ownerId) {
      showingDialog = true;
      CanvasAvatar.showDialog(Strings.visitFriendHouse, new VisitAction(ownerId));
   }

   /**
    * Packet 69: a message of the farm.
    */
   public final void showText(String text) {
      CanvasAvatar.showMessage(text);
   }

   /**
    * Packet 70: a harvest (of the star-fruit tree: stars fruits): coins and experience, and the
    * message naming the plant.
    */
   public final void showCoinDelta(int bonus, int exp, byte stars, String plantName) {
      GameMidlet.player.stats[1] += bonus;
      CanvasAvatar.addSprite(bonus, GameMidlet.player.width, GameMidlet.player.height, -1, -1);
      CanvasAvatar.showMessage(Labels.harvestedMessage + stars + " " + plantName + "\n+" + CanvasAvatar.formatThousands(bonus) + Strings.coin + " +" + exp + " exp");
   }

   /**
    * Packet 72: a message; with a non-zero flag the farm store opens after it.
    */
   public final void showMessageWithCallback(byte flag, String message) {
      if(flag == 0) {
         CanvasAvatar.showMessage(message);
      } else {
         showingDialog = true;
         CanvasAvatar.showDialog(message, new CloseAction2());
      }
   }

   /**
    * Packet 73: the animal was sold for amount farm coins and leaves the farm.
    */
   public final void removeAnimal(byte index, int amount) {
      Walker walker = findAnimalById(index);
      if(walker != null) {
         animals.removeElement(walker);
         if(GameMap.actors != null) {
            GameMap.actors.removeElement(walker);
         }

         CanvasAvatar.addSprite(amount, walker.width, walker.height, -1, -1);
      }

      GameMidlet.player.stats[1] += amount;
   }

   /**
    * Packet 74: the product of the animal (index) was collected into the storage.
    */
   public final void useAnimalItem(byte index, short productId) {
      Walker walker = findAnimalById(index);
      if(walker != null) {
         walker.tickCount = 0;
         walker.showMarks[0] = false;
         walker.showMarks[1] = false;
      }

      addCount(storedItems, productId, 1);
   }

   /**
    * Packet 78: the plot changed; its frame follows its new state.
    */
   public final void refreshPlot(byte index) {
      if(index >= 0 && index < plots.size()) {
         refreshTile(this, (CountdownTile)plots.elementAt(index));
      }
   }

   /**
    * Packet 79: an animal changed: the map is sorted again, and the animal that waited for the
    * answer to an item used on it moves again.
    */
   public final void refreshAnimals() {
      if(GameMap.actors != null) {
         GameMap.sortActors(GameMap.actors);
      }

      if(this.lastAction != null) {
         this.lastAction.frozen = false;
         this.lastAction = null;
      }
   }

   /**
    * Packet 85, the answer to a sale from the storage (sellProduct): quantity of the product left
    * the storage for its price (width) each, in farm coins.
    */
   public final void addHarvestReward(short productId, short quantity) {
      addCount(storedItems, productId, -quantity);
      SpriteEntry product = findProductById(productId);
      if(product != null) {
         GameMidlet.player.stats[1] += quantity * product.width;
         CanvasAvatar.addSprite(quantity * product.width, GameMidlet.player.width, GameMidlet.player.height, -1, -1);
      }
   }

   /**
    * Shows how a plot or animal value changed (old to new) above it, when it changed.
    */
   public static void showScoreFloat(int oldValue, int newValue, CountdownTile tile, Walker walker) {
      if(oldValue == newValue || CanvasAvatar.currentState != instance) {
         return;
      }

      if(tile != null) {
         CanvasAvatar.addSprite(newValue - oldValue, tile.width, tile.height - 30, -1, -1);
      } else if(walker != null) {
         CanvasAvatar.addSprite(newValue - oldValue, walker.width, walker.height - 30, -1, -1);
      }
   }

   /**
    * Drops what belongs to the farm visited last: the action, the selection, the food on the map.
    */
   public static void resetFlags() {
      actionMode = 0;
      actionArg = -1;
      pendingTarget = -1;
      selectedItem = null;
      focusTargetId = -1;
      purchasePending = false;
      showingDialog = false;
      showingMenu = false;
      cursor = new Position3D(-1, -1);
      Portal.portalId = -1;
      Checkpoint.checkpointId = -1;
      for(int i = 0; i < itemsByKind.length; ++i) {
         itemsByKind[i].removeAllElements();
      }
   }

   // ---- the player's farm actions ----------------------------------------------------------

   /**
    * Opens a farm menu (icons or text items) on the shared menu strip.
    */
   public static void showMenu(Vector items) {
      if(items.size() == 0) {
         return;
      }

      showingMenu = true;
      // each item as wide as the widest label that MenuItem.paint centres in it (an icon item
      // shows an icon there), 70 at least
      int width = scale * 70;
      for(int i = 0; i < items.size(); ++i) {
         if(!(items.elementAt(i) instanceof ImageMenuItem)) {
            width = Math.max(width, TextRenderer.menuFont.getWidth(((MenuItem)items.elementAt(i)).label) + scale * 10);
         }
      }

      ScrollableMenu.getInstance().open(items, CanvasAvatar.centerX, width, scale * 70);
   }

   /**
    * Sets the farm action (0 ends it) and its argument.
    */
   public static void startAction(int mode, int arg) {
      actionMode = (byte)mode;
      actionArg = arg;
      if(mode == 0) {
         GameMap.target = null;
      }
   }

   public static void startActionFor(FarmScreen screen, byte mode, short arg) {
      startAction(mode, arg);
   }

   /**
    * Uses the item on the plot.
    */
   public static void applyEffectFor(ObjectSlot item, int plot) {
      if(item != null) {
         PacketSender.getInstance().sendValueTriple(farmId, plot, item.id);
      }
   }

   /**
    * Throws food of the item into the pen of the animals of kind: they walk to it, and the one
    * that reaches it eats it (Monster calls feedFromStore).
    */
   public static void spawnWorkers(ObjectSlot item, int kind) {
      if(item == null || kind < 0 || kind >= itemsByKind.length || item.value <= 0) {
         return;
      }

      int cell = GameMap.cellSize > 0 ? GameMap.cellSize : 24;
      MovingActor food = new MovingActor(homeArea.x + GameUtil.randomBelow(columnCount) * cell, homeArea.y + GameUtil.randomBelow(2) * cell, item.id);
      itemsByKind[kind].addElement(food);
      if(GameMap.drops != null) {
         GameMap.drops.addElement(food);
      }
   }

   /**
    * An animal reached the feeding place where the chosen item (Portal.portalId or
    * Checkpoint.checkpointId, set by SetFieldAction) was put: it gets the item.
    */
   public static void sellItem(short itemId, int animal) {
      if(itemId >= 0) {
         PacketSender.getInstance().sendValueTriple(farmId, animal, itemId);
      }
   }

   /**
    * Takes the food with this id back off the map.
    */
   public static void dropItem(short id) {
      for(int k = 0; k < itemsByKind.length; ++k) {
         for(int i = itemsByKind[k].size() - 1; i >= 0; --i) {
            MovingActor food = (MovingActor)itemsByKind[k].elementAt(i);
            if(food.kind == id) {
               itemsByKind[k].removeElementAt(i);
               if(GameMap.drops != null) {
                  GameMap.drops.removeElement(food);
               }
            }
         }
      }
   }

   /**
    * Feeds the animal with the food (from the storage, or the food it reached on the map).
    */
   public static void feedFromStore(short productId, int animal) {
      PacketSender.getInstance().sendValueTriple(farmId, animal, productId);
   }

   /**
    * Uses the item (a medicine) on the animal, which waits for the reply.
    */
   public static void useInventoryItemFor(FarmScreen screen, SpriteEntry entry, short id, Walker animal) {
      screen.lastAction = animal;
      animal.frozen = true;
      animal.lastTime = CanvasAvatar.getTimeSeconds();
      PacketSender.getInstance().sendValueTriple(farmId, animal.targetId2, id);
   }

   /**
    * Sells the stored product.
    */
   public static void sellProduct(short productId) {
      ObjectSlot slot = findStoredItem(productId);
      if(slot != null && slot.value > 0) {
         PacketSender.getInstance().sendShortValue(productId);
      }
   }

   /**
    * The player walks to the plot; its menu opens.
    */
   public static void enterPlot(FarmScreen screen, CountdownTile plot) {
      cursor = new Position3D(plot.tileX, plot.tileY);
      focusTargetId = plot.targetId4;
      GameMidlet.player.targetX = plot.width;
      GameMidlet.player.targetY = plot.height + GameMap.cellSize / 2;
      GameMap.target = plot;
      screen.showPlotMenu(plot);
   }

   /**
    * Moves the camera to the cell.
    */
   public static void moveCamera(FarmScreen screen, byte mode, Position3D cell) {
      int size = GameMap.cellSize * scale;
      MapCamera.getInstance().centerOn((float)(cell.x * size), (float)(cell.y * size));
      MapCamera.manualScroll = mode != 0;
   }

   /**
    * The plot's frame from its growth: 0-4 growing, 5 ripe, 6 withered (empty plot: 0).
    */
   public static void refreshTile(FarmScreen screen, CountdownTile tile) {
      if(tile.itemIndex == -1) {
         tile.frame = 0;
         return;
      }

      SpriteData sprite = EffectPlayer.getSprite(tile.itemIndex);
      int total = sprite != null && sprite.srcX > 0 ? sprite.srcX * 60 : 60;
      if(sprite != null && sprite.group > 0 && tile.remainingSeconds > total + sprite.group * 60) {
         tile.frame = 6;
      } else if(tile.remainingSeconds >= total) {
         tile.frame = 5;
      } else {
         tile.frame = tile.remainingSeconds < 0 ? 0 : tile.remainingSeconds * 5 / total;
      }
   }

   /**
    * A tap on the farm cell: in the sow action the seed goes to the plot there, else the plot's
    * menu opens.
    */
   public static void selectCell(int col, int row) {
      CountdownTile tile = plotAt(col, row);
      cursor = new Position3D(col, row);
      if(tile == null) {
         return;
      }

      int index = plots.indexOf(tile);
      focusTargetId = tile.targetId4;
      if(actionMode == 1 && actionArg >= 0 && tile.itemIndex == -1) {
         PacketSender.getInstance().sendIdTriple(farmId, index, actionArg);
      } else {
         getInstance().showPlotMenu(tile);
      }
   }

   /**
    * The star-fruit tree (its level and timer are drawn on the map; packet 83 answers when it
    * ripens): harvest (84) or upgrade at once (86); the server asks to confirm, then charges.
    */
   public static void showAnimalMenu() {
      if(monsterInfo == null) {
         CanvasAvatar.showMessage(Strings.cannotEnterFarm);
         return;
      }

      Vector items = new Vector();
      items.addElement(new MenuItem(Strings.harvest, new RequestAction(84, 0)));
      items.addElement(new MenuItem(Strings.quickUpgrade, new RequestAction(86, 0)));
      showMenu(items);
   }

   /**
    * An animal of the store was chosen: the player picks the currency it is paid with.
    */
   public static void handleMessage(ItemDef def) {
      pendingRequest = def;
      CanvasAvatar.showConfirmDialog(def.costs[0], def.costs[1], new ResendMessageAction(def), new SendMessageAction(def), null);
   }

   /**
    * The player walks to the first plot.
    */
   public final void walkToFirstPlot() {
      if(plots.size() > 0) {
         CountdownTile tile = (CountdownTile)plots.elementAt(0);
         GameMidlet.player.targetX = tile.width;
         GameMidlet.player.targetY = tile.height + GameMap.cellSize / 2;
         lastTarget = new Position3D(tile.width, tile.height);
      }
   }

   /**
    * A tap on the farm land in the placing actions (2 a new plot, 3 the pond; GameMap commands
    * 84-87): asks to build there (kind 2 plot, 1 pond) at the cell offset slot from the plot or
    * pond origin. The server asks for confirmation (80 plot, 81 pond) and charges it.
    */
   public final void placeItem(int kind, int slot, int itemId) {
      if(actionMode != 2 && actionMode != 3) {
         return;
      }

      PacketSender.getInstance().sendPlace(kind == 2 ? 80 : 81, slot, itemId);
      startAction(0, -1);
   }

   /**
    * Option index of the server's list (-105) was chosen.
    */
   public final void select(int index) {
      CanvasAvatar.overlayMenu = null;
      showingMenu = false;
      PacketSender.getInstance().sendListAnswer(index);
   }

   // ---- menus ------------------------------------------------------------------------------

   /**
    * The actions on a plot: sow (an empty plot), harvest (ripe), care items, clear (withered).
    */
   final void showPlotMenu(CountdownTile tile) {
      int index = plots.indexOf(tile);
      if(index < 0) {
         return;
      }

      Vector items = new Vector();
      if(tile.itemIndex == -1) {
         for(int i = 0; i < primaryItems.size(); ++i) {
            ObjectSlot seed = (ObjectSlot)primaryItems.elementAt(i);
            items.addElement(new MenuItem(labelOf(seed.id) + "(" + seed.value + ")", new PlotAction(index, 1, seed.id)));
         }
      } else if(tile.frame == 5) {
         items.addElement(new MenuItem(Labels.farmActionIcons[1][2], new PlotAction(index, 2, 0)));
      } else if(tile.frame >= 6) {
         items.addElement(new MenuItem(Labels.farmActionIcons[1][5], new PlotAction(index, 1, -1)));
      } else {
         items.addElement(new MenuItem(Labels.farmActionIcons[1][4], new PlotAction(index, 3, 100)));
         items.addElement(new MenuItem(Labels.farmActionIcons[1][1], new PlotAction(index, 3, 111)));
         if(tile.showFlag) {
            items.addElement(new MenuItem(labelOf((short)123), new PlotAction(index, 3, 123)));
         }

         if(tile.showBadge) {
            items.addElement(new MenuItem(labelOf((short)124), new PlotAction(index, 3, 124)));
         }
      }

      showMenu(items);
   }

   /**
    * The actions on an animal: feed, cure, tonic, sell, collect.
    */
   final void showUnitMenu(Walker walker) {
      Vector items = new Vector();
      if(walker instanceof Monster) {
         items.addElement(new MenuItem(Labels.feedIcons[1][0], new FeedFromStorageTask(this, (Monster)walker)));
      }

      items.addElement(new MenuItem(Labels.medicineMessages[1][2], new TakeCoughMedicineAction(this, walker)));
      items.addElement(new MenuItem(Labels.medicineMessages[1][0], new TakeDiarrheaMedicineAction(this, walker)));
      items.addElement(new MenuItem(Labels.feedIcons[1][2], new TonicAction(this, walker)));
      if(walker.showMarks[0] || walker.showMarks[1] || walker.tickCount > 0) {
         items.addElement(new MenuItem(Labels.farmActionIcons[1][2], new CastSkillAction(walker)));
      }

      items.addElement(new MenuItem(Labels.feedIcons[1][3], new SendByteAction((byte)walker.targetId2)));
      showMenu(items);
   }

   /**
    * The farm store (Labels.farmMenu[1][0]): animals (currency prompt), seeds (quantity prompt)
    * and products.
    */
   public final void refresh() {
      Vector seeds = new Vector();
      for(int i = 0; i < EffectPlayer.effects.length; ++i) {
         seeds.addElement(new ItemInfoButton(EffectPlayer.effects[i].label, new QuantityPromptCallback(this, EffectPlayer.effects[i].id), i));
      }

      Vector goods = new Vector();
      for(short id = 100; id < 200; ++id) {
         SpriteEntry product = findProductById(id);
         if(product == null) {
            continue;
         }

         goods.addElement(new CallbackMenuItem(product.label, new LoginCallback(this, product), product));
      }

      Vector stock = new Vector();
      for(int id = 0; id < 128; ++id) {
         ItemDef def = EffectPlayer.findItemDef(id);
         if(def != null) {
            // EquipItemButton counts its cell after the seeds' (selectedIndex - effects.length); here the animals have their own tab.
            stock.addElement(new EquipItemButton(def.name, new ControllerUpdateAction(this, def), def, stock.size() - EffectPlayer.effects.length));
         }
      }

      Vector tabs = new Vector();
      if(stock.size() > 0) {
         tabs.addElement(stock);
      }

      if(seeds.size() > 0) {
         tabs.addElement(seeds);
      }

      if(goods.size() > 0) {
         tabs.addElement(goods);
      }

      if(tabs.size() == 0) {
         CanvasAvatar.showMessage(Strings.getFarmData);
         return;
      }

      Vector[] lists = new Vector[tabs.size()];
      tabs.copyInto(lists);
      String[] names = new String[lists.length];
      for(int i = 0; i < names.length; ++i) {
         names[i] = lists[i] == seeds ? Strings.seeds : lists[i] == goods ? Strings.item : Strings.animals;
      }

      ItemGridScreen.getInstance().onEnter();
      ItemGridScreen.listReady = true;
      ItemGridScreen.getInstance().init(names, lists, null, null);
   }

   /**
    * The storage (Labels.farmMenu[1][1]): seeds, food, then the stored products (sold from here).
    */
   public final void showStorageMenu2() {
      Vector cellsList = new Vector();
      for(int i = 0; i < primaryItems.size(); ++i) {
         cellsList.addElement(new SlotItem(((ObjectSlot)primaryItems.elementAt(i)).label, new NoOpTask(), i));
      }

      for(int i = 0; i < secondaryItems.size(); ++i) {
         cellsList.addElement(new InventorySlot(((ObjectSlot)secondaryItems.elementAt(i)).label, new NoOpTask(), i));
      }

      for(int i = 0; i < storedItems.size(); ++i) {
         ObjectSlot slot = (ObjectSlot)storedItems.elementAt(i);
         SpriteEntry product = findProductById(slot.id);
         if(product != null) {
            cellsList.addElement(new ItemDetailCard(product.label, new ActionAdapter(this, product), product, i, slot));
         }
      }

      if(cellsList.size() == 0) {
         CanvasAvatar.showMessage(Labels.warehouseMessages[0]);
         return;
      }

      ItemGridScreen.getInstance().onEnter();
      ItemGridScreen.listReady = true;
      ItemGridScreen.getInstance().init(new String[]{Strings.warehouse}, new Vector[]{cellsList}, null, null);
   }

   /**
    * The kitchen (Labels.farmMenu[1][2]): the recipes (cooked when the storage has what they
    * need) and, while cooking, the dish and its timer.
    */
   public final void showStorageUpgrade() {
      Vector recipes = new Vector();
      if(targetSlot != 0) {
         // While cooking: a tab with no list, its default item the dish and its timer, which lays
         // out "Nau nhanh" as the grid's right command.
         Vector timer = new Vector();
         labelSpacing = TextRenderer.getLineHeight();
         timer.addElement(new TimerLabel("", this));
         ItemGridScreen.getInstance().onEnter();
         ItemGridScreen.getInstance().init(new String[]{Labels.farmMenu[1][2]}, new Vector[1], timer, null);
         ItemGridScreen.getInstance().third = remainingTime > 0 ? new MenuItem(Strings.quickCooking, new RequestAction(93, 0)) : null;
         // No cell to tap shows the grid again after the cooking request hid it (PurchaseCheckAction).
         ItemGridScreen.getInstance().setPaused(false);
         return;
      }

      for(int id = 1, n = 0; n < 200 && id < 1000; ++id) {
         RecordInfo record = EffectPlayer.getRecord(id);
         if(record == null) {
            ++n;
            continue;
         }

         recipes.addElement(new CraftCostPanel(record.name, new PurchaseCheckAction(record), recipes.size(), record));
      }

      if(recipes.size() == 0) {
         CanvasAvatar.showMessage(Strings.getFarmData);
         return;
      }

      ItemGridScreen.getInstance().onEnter();
      ItemGridScreen.listReady = true;
      ItemGridScreen.getInstance().init(new String[]{Labels.farmMenu[1][2]}, new Vector[]{recipes}, null, null);
   }

   /**
    * A plot action of the plot menu: 1 sow seed (or clear with -1), 2 harvest, 3 use item.
    */
   private static final class PlotAction implements Action {
      private final int plot;
      private final int mode;
      private final int item;

      PlotAction(int plot, int mode, int item) {
         this.plot = plot;
         this.mode = mode;
         this.item = item;
      }

      @Override
      public final void performAction() {
         CanvasAvatar.overlayMenu = null;
         showingMenu = false;
         if(this.mode == 1) {
            PacketSender.getInstance().sendIdTriple(farmId, this.plot, this.item);
         } else if(this.mode == 2) {
            PacketSender.getInstance().sendIdPair(farmId, this.plot);
         } else {
            PacketSender.getInstance().sendValueTriple(farmId, this.plot, this.item);
         }
      }
   }

   /**
    * A farm request answered by a dialog of the same type (84, 86, 93): choice 0 asks.
    */
   private static final class RequestAction implements Action {
      private final int type;
      private final int choice;

      RequestAction(int type, int choice) {
         this.type = type;
         this.choice = choice;
      }

      @Override
      public final void performAction() {
         CanvasAvatar.overlayMenu = null;
         showingMenu = false;
         PacketSender.getInstance().sendFarmChoice(this.type, this.choice);
      }
   }

   /**
    * Confirms the visit prompt (67): the farm is asked for again with its data.
    */
   private static final class VisitAction implements Action {
      private final int owner;

      VisitAction(int owner) {
         this.owner = owner;
      }

      @Override
      public final void performAction() {
         showingDialog = false;
         getInstance().setVisitState(this.owner, true);
      }
   }
}
