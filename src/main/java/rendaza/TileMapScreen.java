/*
 * Runs an editable tile-map room: a house screen where the player arranges furniture and repaints
 * floor and wall tiles. loadScene takes tile codes, placed items and actors from the server and
 * fills GameMap.cellFlags with one flag per cell: 80 for codes below tileThreshold, 88 for the
 * rest, and 21 for exit cells in the bottom row. applyTile then stamps each item's footprint with
 * a type flag, and removeTransform resets it to 80. update routes touch input by static mode
 * flags: busy for picking, dragging and confirming placed items, moveMode for placing a new
 * registry item at a cursor, and upgradeMode for painting tile codes; with none of these set, the
 * player walks. draw shows the same modes as cell markers and buttons, release runs camera inertia
 * and eases items onto their grid cells, and onPointerUp maps numeric menu commands to packets and
 * menus.
 */
package rendaza;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class TileMapScreen extends BaseScreen implements StringListener {
    /**
     * Tile codes below this value count as floor and give flag 80 in loadScene; codes at or above
     * it give 88. It is read from the stored tile-map header in loadTileMap or set by saveTileMap.
     */
    static short tileThreshold = 0;
    /**
     * True while placed items are being edited. Command 12 sets it and command 18 clears it;
     * update checks it before moveMode and upgradeMode, so it takes priority over both.
     */
    private static boolean busy = false;
    /**
     * Singleton handle, created on first use by getInstance and used by static helpers and
     * actions.
     */
    public static TileMapScreen instance;
    public static boolean dirtyFlag = false;
    /**
     * Set by initDialogs and cleared by reset and command 17; while true, release cycles
     * blinkTick.
     */
    public static boolean menuOpen = false;
    public static boolean moveMode;
    public static boolean upgradeMode;
    public int selection;
    public int originX;
    public int originY;
    /**
     * True from a press that hit the item, the cursor item or a button until the finger lifts. In
     * upgradeMode it is dropped as soon as the drag passes 10.
     */
    private boolean dragging;
    private byte tabOption;
    /**
     * Menu item for command 17, which ends tile painting and sends any changed tile codes.
     */
    MenuItem arrowIcon;
    private FrameImage buttonFrame;
    private int ownerId;
    /**
     * The first color outlines the squares drawn by drawTileMarker.
     */
    private int[] panelColors = {-15088633, -2033151};
    /**
     * The same Vector object that loadScene received, so adding or removing items here also
     * changes the caller's vector.
     */
    private Vector placedItems;
    /**
     * Map-unit position of the new item being placed in moveMode; draw adds the sprite offsets and
     * multiplies by scale.
     */
    int cursorX;
    int cursorY;
    /**
     * Base position for a drag. -1 means no base, and the busy branch of update moves the selected
     * item only when it is not -1, so presses that land on a button never drag the item.
     */
    private int dragX = -1;
    private int dragY;
    /**
     * Command 16 item; in busy mode it is triggered by the third, top button and toggles the
     * selected item's alpha.
     */
    private MenuItem moveAction;
    /**
     * Player position saved when the player is taken off the map for editing; command 16 sends
     * savedX / 24 and savedY / 24 as both cells.
     */
    int savedX;
    int savedY;
    /**
     * Each of the three is 1 while the current press started on the left, right or top button, and
     * is set back to 0 when that press is handled or cancelled.
     */
    private int hitButton0;
    private int hitButton1;
    private int hitButton2;

    /**
     * Khoi tao menu item.
     */
    public TileMapScreen() {
        new MenuItem(Strings.labelHome, 0);
        arrowIcon = new MenuItem(Strings.set, 17, this);
        new MenuItem(Strings.back, 2);
        // Frame sizes are 15 and 25 scaled units; buttonFrame frames 0, 1 and 2 are drawn left,
        // right and above the edited item.
        new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/temp/arrowmove.png"), scale * 15, scale * 15);
        buttonFrame = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/temp/buyItem.png"), scale * 25, scale * 25);
        moveAction = new MenuItem(Strings.move, 16, this);
    }

    /**
     * All arrays except prices are read at index i for each name, so they must be at least
     * names.length long; a null prices gives -1 in every entry. The item grid opens with one tab
     * titled title only when at least one entry was built, so an empty names array opens nothing.
     */
    public static void showItemList(byte category, String title, String[] names, short[] amounts, short[] ids, String[] descriptions, String[] keys, int[] prices, short[] extras) {
        Vector entries = new Vector<>();
        GameState.getInstance();
        GameState.bindPlayer(GameMidlet.player);
        for (int i = 0; i < names.length; i++) {
            String label = Strings.buy;
            ShopItemKey itemKey = new ShopItemKey(category, ids[i], keys[i]);
            String name = names[i];
            short amount = amounts[i];
            String description = descriptions[i];
            int price = prices == null ? -1 : prices[i];
            entries.addElement(new ActionItem(label, itemKey, i, name, amount, description, price, extras[i]));
        }
        if (entries.size() > 0) {
            ItemGridScreen.getInstance().onEnter();
            ItemGridScreen.expanded = true;
            ItemGridScreen.getInstance().init(new String[]{title}, new Vector[]{entries}, null, null);
        }
    }

    /**
     * Static entry point that keeps the player's width and height fields, used in this class as x
     * and y, then takes the player off the map; restorePosition later puts it back at spawnPoint,
     * not at this saved spot.
     */
    static void startPlacement(TileMapScreen screen) {
        GameMessageHandler.register();
        screen.savedX = GameMidlet.player.width;
        screen.savedY = GameMidlet.player.height;
        GameMap.removeActor(GameMidlet.player);
    }

    /**
     * Static forwarder so callers outside the instance can start a search.
     */
    static void runSearch(TileMapScreen screen, String query) {
        screen.searchItems(query);
    }

    int selectedIndex = -1;
    /**
     * Map type from loadScene or setMode, -1 before either runs. Type 4 lets search and group
     * lists offer every item with a nonzero layer, while other types offer only layers 1 and 2. It
     * also offsets the viewport level (68 + type) and the camera focus (70 + type).
     */
    private byte levelType = -1;
    /**
     * Tile sheet bitmap and version. Its bitmap height divided by scale * 24 gives the number of
     * tile rows, and applyResult compares its version with the server's.
     */
    private TileSheet mapImage;
    /**
     * Indexed by tile code; an entry whose score and rank are both -1 is not offered in
     * buildOptionMenu, and cells holding that code cannot be repainted.
     */
    private RankEntry[] tileOptions;
    private Position3D spawnPoint;
    /**
     * While -1, release eases every placed item toward its grid cell.
     */
    private int hoverIndex = -1;

    /**
     * x and y are unscaled map units; callers pass col * 24 + 2, so the 19-unit square sits 2
     * units in from the cell's left and top edges and 3 from the far edges (2 + 19 = 21 of 24).
     */
    private void drawTileMarker(Painter2 painter, int x, int y) {
        painter.setColor(panelColors[0]);
        painter.strokeRect(scale * x, scale * y, scale * 19, scale * 19);
    }

    /**
     * Marks candidate cells for the sprite being placed, limited to rows and columns in view and
     * to the map size. For wall layers 2 and 4 a cell qualifies only if it is free floor (flag 80,
     * code below tileThreshold) and the cell one row up holds a wall-range code, so only floor
     * cells directly under a wall are marked. For other layers every flag-80 cell with a tile is
     * marked.
     */
    private void drawTileMarkers(Painter2 painter, SpriteInfo info) {
        int row = 0;
        float maxCol = (MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) / GameMap.cellSize + 1.0F;
        if (maxCol > GameMap.mapCols) {
            maxCol = GameMap.mapCols;
        }

        float maxRow = (MapCamera.getInstance().scrollY + CanvasAvatar.viewHeight) / GameMap.cellSize + 1.0F;
        if (maxRow > GameMap.mapRows) {
            maxRow = GameMap.mapRows;
        }

        int startCol = (int) (MapCamera.getInstance().scrollX / (GameMap.cellSize * scale));
        if (startCol < 0) {
            startCol = 0;
        }

        int startRow = (int) (MapCamera.getInstance().scrollY / (GameMap.cellSize * scale));
        // A negative start row, when the camera is scrolled above the map, leaves row at 0.
        if (startRow >= 0) {
            row = startRow;
        }

        if (info.layer == 2 || info.layer == 4) {
            for (; row < maxRow; row++) {
                for (int col = startCol; col < maxCol; col++) {
                    // The last test reads the cell one row up (index minus mapCols) to require a
                    // wall-range tile directly above.
                    if (GameMap.tileCodes[GameMap.mapCols * row + col] != -1 && GameMap.cellFlags[GameMap.mapCols * row + col] == 80 && GameMap.tileCodes[GameMap.mapCols * row + col] < tileThreshold && GameMap.tileCodes[GameMap.mapCols * row + col - GameMap.mapCols] >= tileThreshold) {
                        drawTileMarker(painter, col * 24 + 2, row * 24 + 2);
                    }
                }
            }
            return;
        }

        for (; row < maxRow; row++) {
            for (int col = startCol; col < maxCol; col++) {
                if (GameMap.tileCodes[GameMap.mapCols * row + col] != -1 && GameMap.cellFlags[GameMap.mapCols * row + col] == 80) {
                    drawTileMarker(painter, col * 24 + 2, row * 24 + 2);
                }
            }
        }
    }

    /**
     * Returns true when the spot is rejected, after showing a message, and false when placement
     * may go ahead; callers act only on false. x and y are the item's top-left map position, and
     * the test uses the cell under the point 12 units in. For example, x = 48 and y = 60 test the
     * point (60, 72), which is column 2, row 3.
     */
    private boolean canPlaceAt(SpriteInfo info, int x, int y) {
        boolean result = true;
        boolean blocked = false;
        int centerX = x + 12;
        int centerY = y + 12;
        // Wall items: no other listed item with the same sprite index may sit on that cell, and
        // the cell must be floor (80) with a wall cell (88) directly above it.
        if (info.layer == 2 || info.layer == 4) {
            int index = 0;
            String error;
            while (true) {
                if (index >= placedItems.size()) {
                    error = "";
                    break;
                }
                MapItem other = (MapItem) placedItems.elementAt(index);
                // Compares against other items' stored position divided by 24; the item being
                // edited (selectedItemIndex) is skipped so it cannot clash with itself.
                if (other.spriteIndex == info.type && index != selectedItemIndex && centerX / 24 == other.width / 24 && centerY / 24 == other.height / 24) {
                    error = Strings.itemHere;
                    break;
                }
                index++;
            }

            // A non-empty error means the loop found a clash.
            if (!error.equals("")) {
                CanvasAvatar.showMessage(error);
                return result;
            }

            if ((info.layer == 2 || info.layer == 4) && (GameMap.cellFlags[centerY / 24 * GameMap.mapCols + centerX / 24] != 80 || GameMap.cellFlags[(centerY / 24 - 1) * GameMap.mapCols + centerX / 24] != 88)) {
                CanvasAvatar.showMessage(Strings.wallItemHint);
                return result;
            }
        } else if (GameMap.cellFlags[centerY / 24 * GameMap.mapCols + centerX / 24] == 80) {
            for (int i = 0; i < info.frames.size(); i++) {
                Position3D cell = (Position3D) info.frames.elementAt(i);
                byte[] flags = GameMap.cellFlags;
                // The footprint is anchored at the center cell, (x + 12) / 24, where applyTile
                // later marks it. For x = 48 that is column 2.
                int rowOffset = (centerY / 24 + cell.y) * GameMap.mapCols;
                int col = centerX / 24;
                if (flags[cell.x + col + rowOffset] != 80) {
                    CanvasAvatar.showMessage(Strings.cannotPlaceHere);
                    return result;
                }
            }
        } else {
            CanvasAvatar.showMessage(Strings.cannotPlaceHere);
            blocked = true;
        }

        result = blocked;
        return result;
    }

    /**
     * Lists registry items whose tag contains query; an empty query matches every eligible item,
     * because indexOf of an empty string is 0. The query is kept in currentSearch so cancelling
     * moveMode can reopen the same list. Each entry carries its registry index through
     * SetStateAction.
     */
    void searchItems(String query) {
        reset();
        currentSearch = query;
        Vector entries = new Vector<>();
        int minWidth = scale * 90;
        int width = scale * 90;

        for (int i = 0; i < ItemRegistry.items.size(); i++) {
            SpriteInfo info = (SpriteInfo) ItemRegistry.items.elementAt(i);
            int match = info.tag.indexOf(query);
            // Eligible means a nonzero layer, and when levelType is not 4, layer 1 or 2 only.
            if (info.layer != 0 && match != -1 && (levelType != 4 && (info.layer == 1 || info.layer == 2) || levelType == 4)) {
                // The shown name is the text after the first colon, or the whole tag when there is
                // none, since indexOf gives -1 and -1 + 1 = 0.
                String name = info.tag.substring(info.tag.indexOf(":") + 1);
                String price = "";
                // Price text joins the col amount with the coin label and the row amount with an l
                // suffix. For example, col 1500 and row 20 give the formatted 1500, the coin
                // label, then " - ", then the formatted 20 and "l".
                if (info.col > 0) {
                    price = "" + CanvasAvatar.formatThousands(info.col) + Strings.coin;
                }

                if (info.row > 0) {
                    if (info.col > 0) {
                        price = price + " - ";
                    }

                    price = price + CanvasAvatar.formatThousands(info.row) + "l";
                }

                entries.addElement(new LabeledItem("", new SetStateAction(this, i), info, name, price, width));
            }
        }

        if (entries.size() > 0) {
            // Both widths are scale * 90 here, so the menu always opens at that width.
            int menuWidth = minWidth > width ? minWidth : width;
            ScrollableMenu menu = ScrollableMenu.getInstance();
            int centerX = CanvasAvatar.centerX;
            menu.open(entries, centerX, scale * 120, menuWidth);
            ScrollableMenu.getInstance().callback = new UpdateAction(this);
        }
    }

    /**
     * Tile code chosen for painting, -1 when none; draw shows paint markers only when upgradeMode
     * is on and this is not -1.
     */
    int paintTile = -1;
    private String currentSearch = "";
    /**
     * Registry index of the item placed in moveMode, -1 when none.
     */
    int movingIndex = -1;

    // Vat pham dat tren mat dat ma o phia tren la tuong thi day xuong mot chut
    private static boolean needsFallAdjust(MapItem item) {
        // Only non-wall layers qualify. The test is true when the cell above holds a wall-range
        // code and the item's own cell a floor-range one; callers then add 1 to height. For a
        // grid-aligned height such as 48, that gives 49, and 49 / 24 is still row 2, so the item's
        // cell does not change.
        if (ItemRegistry.getInfo((int) item.spriteIndex).layer != 2 && ItemRegistry.getInfo((int) item.spriteIndex).layer != 4) {
            int aboveCell = (item.height / 24 - 1) * GameMap.mapCols + item.width / 24;
            if (GameMap.tileCodes[aboveCell] >= tileThreshold && GameMap.tileCodes[item.height / 24 * GameMap.mapCols + item.width / 24] < tileThreshold) {
                return true;
            }
        }
        return false;
    }

    public static TileMapScreen getInstance() {
        if (instance == null) {
            instance = new TileMapScreen();
        }

        return instance;
    }

    /**
     * Frees an item's footprint by writing 80 back, but only when exactly one listed item,
     * normally the item itself, sits on that cell. If two items share the cell, the flags stay so
     * the other item's footprint is kept. The footprint is anchored at width / 24 and height / 24,
     * the item's current position.
     */
    private void removeTransform(MapItem item) {
        int frameIndex = 0;
        int sameCell = 0;

        for (int i = 0; i < placedItems.size(); i++) {
            MapItem other = (MapItem) placedItems.elementAt(i);
            if (other.width / 24 == item.width / 24 && other.height / 24 == item.height / 24) {
                sameCell++;
            }
        }

        ItemDef.log("removeTrans");
        if (sameCell == 1) {
            SpriteInfo info = ItemRegistry.getInfo((int) item.spriteIndex);

            for (; frameIndex < info.frames.size(); frameIndex++) {
                Position3D cell = (Position3D) info.frames.elementAt(frameIndex);
                ItemDef.log("aaaaaaaaaaaaaaaaaaaaaa");
                byte[] flags = GameMap.cellFlags;
                int rowOffset = (item.height / 24 + cell.y) * GameMap.mapCols;
                int col = item.width / 24;
                flags[cell.x + col + rowOffset] = 80;
            }
        }
    }

    /**
     * Stamps an item's footprint at gridX / 24 and gridY / 24 plus each frame offset. The flag
     * comes from the sprite type first (typeB gives 112, typeA gives 111), then from the layer (1
     * gives 79, 2 gives 67, others 88). No result is 80, so stamped cells fail the free-cell tests
     * in canPlaceAt and drawTileMarkers until removeTransform clears them.
     */
    private void applyTile(MapItem item) {
        SpriteInfo info = ItemRegistry.getInfo((int) item.spriteIndex);
        int flag;
        if (info.type == typeB) {
            flag = 112;
        } else if (info.type == typeA) {
            flag = 111;
        } else if (info.layer == 1) {
            flag = 79;
        } else if (info.layer == 2) {
            flag = 67;
        } else {
            flag = 88;
        }

        for (int i = 0; i < info.frames.size(); i++) {
            Position3D cell = (Position3D) info.frames.elementAt(i);
            byte[] flags = GameMap.cellFlags;
            int rowOffset = (item.gridY / 24 + cell.y) * GameMap.mapCols;
            int col = item.gridX / 24;
            flags[cell.x + col + rowOffset] = (byte) flag;
        }
    }

    public static void showPasswordPrompt() {
        CanvasAvatar.inputBox.show("password", new OpenDialogAction(), 2);
    }

    /**
     * Puts the player back on the map at spawnPoint facing left and centers the camera there in
     * scaled pixels; it does not use savedX and savedY.
     */
    private void restorePosition() {
        GameMap.addActor(GameMidlet.player);
        GameMidlet.player.width = spawnPoint.x;
        GameMidlet.player.height = spawnPoint.y;
        GameMidlet.player.defaultDir = Actor.DIR_LEFT;
        MapCamera.getInstance().centerOn((float) (spawnPoint.x * scale), (float) (spawnPoint.y * scale));
    }

    /**
     * Enters item-editing dialogs. The second slot gets command 18, which finishes editing, and
     * the first gets command 19, which asks to delete the selected item. The player is taken off
     * the map and its position saved, as in startPlacement.
     */
    void initDialogs() {
        second = new MenuItem(Strings.set, 18, this);
        first = new MenuItem(Strings.rotate, 19, this);
        menuOpen = true;
        savedX = GameMidlet.player.width;
        savedY = GameMidlet.player.height;
        GameMap.removeActor(GameMidlet.player);
    }

    /**
     * Lists every actor with state 0 except the player itself, each wired to a SubmitScoreAction
     * for that actor.
     */
    private static void showNearbyPlayers() {
        Vector entries = new Vector<>();

        for (int i = 0; i < GameMap.actors.size(); i++) {
            Actor actor = (Actor) GameMap.actors.elementAt(i);
            if (actor.state == 0 && actor.targetId2 != GameMidlet.player.targetId2) {
                entries.addElement(new MenuItem(actor.nameText, new SubmitScoreAction(actor)));
            }
        }

        ListScroller.getInstance().setItems(entries);
    }

    /**
     * Leaves paint mode, then lists each tile code whose option has a score or rank other than -1.
     * The label is the name followed by the formatted price in parentheses, and InitAction gets
     * the tile code as its index.
     */
    private void buildOptionMenu() {
        int index = 0;
        upgradeMode = false;
        instance.paintTile = -1;
        Vector entries = new Vector<>();

        for (; index < tileOptions.length; index++) {
            if (tileOptions[index].score != -1 || tileOptions[index].rank != -1) {
                String label = tileOptions[index].name + '(' + CanvasAvatar.formatCurrency(tileOptions[index].score, tileOptions[index].rank, true) + ')';
                entries.addElement(new IconItem(label, new InitAction(this, index), index));
            }
        }

        if (entries.size() > 0) {
            ScrollableMenu menu = ScrollableMenu.getInstance();
            int centerX = CanvasAvatar.centerX;
            menu.open(entries, centerX, scale * 70, scale * 70);
        }
    }

    /**
     * Clears selection, dialog slots and flags. The player is re-added at spawnPoint only when it
     * is not already on the map, so repeated calls add it once.
     */
    final void reset() {
        hoverIndex = -1;
        selectedIndex = -1;
        menuOpen = false;
        dirtyFlag = false;
        first = null;
        third = null;
        second = null;
        if (GameMap.findActor(GameMidlet.player.targetId2) == null) {
            restorePosition();
        }
    }

    /**
     * Builds a list of item groups from the tag text before the first colon, in first-seen order
     * without duplicates; tags with no colon are skipped. For example, tags Chair:Red, Chair:Blue
     * and Bed:Oak give two entries, Chair then Bed, each opening its group through LoadAction.
     */
    final void buildPlayerList() {
        Vector entries = new Vector<>();

        for (int i = 0; i < ItemRegistry.items.size(); i++) {
            SpriteInfo info = (SpriteInfo) ItemRegistry.items.elementAt(i);
            if (info.layer != 0 && (levelType != 4 && (info.layer == 1 || info.layer == 2) || levelType == 4)) {
                int separator = info.tag.indexOf(":");
                if (separator != -1) {
                    String group = info.tag.substring(0, separator);
                    boolean exists = false;

                    for (int j = 0; j < entries.size(); j++) {
                        if (((MenuItem) entries.elementAt(j)).label.equals(group)) {
                            exists = true;
                        }
                    }

                    if (!exists || entries.size() == 0) {
                        entries.addElement(new MenuItem(group, new LoadAction(instance, group)));
                    }
                }
            }
        }

        ListScroller.getInstance().setItems(entries);
    }

    /**
     * Reads the stored avatarTileMap record, laid out as a short version, a short threshold, then
     * image bytes, which is the layout saveTileMap writes. It sets tileThreshold as a side effect.
     * It returns null and leaves mapImage unchanged when nothing is stored. On a read error the
     * new sheet is still returned, with whatever fields were filled.
     */
    private TileSheet loadTileMap() {
        DataInputStream stream = GameUtil.openStream("avatarTileMap");
        if (stream == null) {
            return null;
        } else {
            mapImage = new TileSheet();

            try {
                mapImage.version = stream.readShort();
                tileThreshold = stream.readShort();
                byte[] data = new byte[stream.available()];
                stream.read(data);
                mapImage.bitmap = GameUtil.decodeBitmap(data);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mapImage;
        }
    }

    /**
     * Three paths. If the friend list is not loaded yet, it is requested and pendingAction is set
     * to 2. If the list is marked active, the mark is cleared and a byte value of 1 is sent.
     * Otherwise, the friends whose map type equals levelType are shown.
     */
    private void handleLevelChange() {
        if (FriendListScreen.friends == null) {
            CanvasAvatar.showExitPrompt();
            ServerRequestSender.getInstance().requestFriendList();
            FriendListScreen.pendingAction = 2;
        } else if (FriendListScreen.listActive) {
            FriendListScreen.listActive = false;
            CanvasAvatar.showExitPrompt();
            GamePacketSender.getInstance().sendByteValue(1);
        } else {
            Vector friendsHere = new Vector<>();

            for (int i = 0; i < FriendListScreen.friends.size(); i++) {
                Actor2 friend = (Actor2) FriendListScreen.friends.elementAt(i);
                if (friend.chosenIndex == levelType) {
                    friendsHere.addElement(friend);
                }
            }

            // With no friend on this map type, the friend screen is left if it is current and a
            // message is shown.
            if (friendsHere.size() == 0) {
                if (CanvasAvatar.currentState == FriendListScreen.getInstance()) {
                    FriendListScreen.getInstance().previousScreen.onEnter();
                }

                CanvasAvatar.showMessage(Strings.noFriendArea);
            } else {
                FriendListScreen.getInstance().onEnter();
                FriendListScreen.getInstance().refreshPending = true;
                FriendListScreen.items = friendsHere;
                FriendListScreen.getInstance().showList(GameMidlet.displayHeight != 0 ? GameMidlet.displayHeight : CanvasAvatar.viewHeight);
                // The list's menu item uses command 2, which sends the id of the friend selected
                // in the list.
                FriendListScreen.getInstance().menuDialog = new MenuItem(Strings.buy, 2, this);
            }
        }
    }

    /**
     * Requires mapImage to be loaded, since its bitmap height is read to find exit tiles. Rows
     * come from integer division: 120 tiles with 12 columns give 10 rows. Cells are flagged column
     * by column, then actors are added, unplaced items are given free cells, and every item is
     * stamped and sorted for drawing.
     */
    public final void loadScene(byte type, int owner, short[] tiles, byte cols, Vector items, Vector actors) {
        levelType = type;
        ownerId = owner;
        placedItems = items;
        GameMap.mapCols = cols;
        GameMap.mapRows = (short) (tiles.length / cols);
        GameMap.tileCodes = tiles;
        if (levelType == 4) {
            CanvasAvatar.viewport.loadLevel(111);
        } else {
            CanvasAvatar.viewport.loadLevel(levelType + 68);
        }

        GameMap.hintX = -1;
        int firstExit = -1;
        int exitCount = 0;

        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < GameMap.mapRows; row++) {
                if (GameMap.tileCodes[row * cols + col] < tileThreshold) {
                    GameMap.cellFlags[row * cols + col] = 80;
                } else {
                    GameMap.cellFlags[row * cols + col] = 88;
                }
            }

            // O cuoi bang anh o hang duoi cung: thay bang o phia tren va danh dau 21
            if (GameMap.tileCodes[(GameMap.mapRows - 1) * cols + col] == mapImage.bitmap.getHeight() / (scale * 24) - 1) {
                GameMap.tileCodes[(GameMap.mapRows - 1) * cols + col] = GameMap.tileCodes[(GameMap.mapRows - 2) * cols + col];
                GameMap.cellFlags[(GameMap.mapRows - 1) * cols + col] = 21;
                exitCount++;
                firstExit = firstExit == -1 ? col * 24 : firstExit;
            }
        }

        // Spawn x is the middle of the run of exits. Exits in columns 5 and 6 give firstExit = 120
        // and x = 2 * 24 / 2 + 120 = 144, the midpoint of 120 to 168. Spawn y is 30 units above
        // the map's bottom edge.
        spawnPoint = new Position3D(exitCount * 24 / 2 + firstExit, GameMap.mapRows * 24 - 30);
        GameMidlet.player.width = spawnPoint.x;
        GameMidlet.player.height = spawnPoint.y;
        MonsterAi ai = GameMap.findMonsterFor(GameMidlet.player.targetId2);
        if (ai != null) {
            ai.setPosition(GameMidlet.player.width, GameMidlet.player.height);
            ai.resetPath();
        }

        MapCamera.getInstance().focusOn(levelType + 70, CanvasAvatar.viewHeight);
        GameMap.levelInfo = new FrameImage(mapImage.bitmap, scale * 24, scale * 24);

        for (int i = 0; i < actors.size(); i++) {
            Actor2 actor = (Actor2) actors.elementAt(i);
            // Each incoming actor's target is set to its own position so it starts at rest; the
            // actor with the player's id is not added again.
            actor.targetX = actor.width;
            actor.targetY = actor.height;
            if (actor.targetId2 != GameMidlet.player.targetId2) {
                GameMap.addActor(actor);
            }
        }

        int lastX = 0;
        int lastY = 0;

        for (int i = 0; i < placedItems.size(); i++) {
            MapItem item = (MapItem) placedItems.elementAt(i);
            // Width and height both 0 mark an item with no position. Cells are scanned in
            // row-major order for the first one flagged 80, and the server is told the new cell
            // with 0, 0 as the old one. Stamping the footprint at once means those cells no longer
            // read 80 when the next unplaced item scans.
            if (item.width == 0 && item.height == 0) {
                int cell = 0;

                while (true) {
                    boolean placed;
                    if (cell >= GameMap.tileCodes.length) {
                        placed = false;
                    } else {
                        if (GameMap.cellFlags[cell] != 80) {
                            cell++;
                            continue;
                        }

                        item.width = item.gridX = cell % GameMap.mapCols * 24;
                        item.height = item.gridY = cell / GameMap.mapCols * 24;
                        lastX = item.width;
                        lastY = item.height;
                        applyTile(item);
                        GamePacketSender.getInstance().sendMultiStat(item.spriteIndex, 0, 0, item.width / 24, item.height / 24, item.alpha);
                        placed = true;
                    }

                    // With no free cell, the item takes the last position given out in this call,
                    // or 0, 0 if none was.
                    if (!placed) {
                        item.width = lastX;
                        item.height = lastY;
                        GamePacketSender.getInstance().sendMultiStat(item.spriteIndex, 0, 0, item.width / 24, item.height / 24, item.alpha);
                    }
                    break;
                }
            }

            if (needsFallAdjust(item)) {
                item.height++;
            }
        }

        GameState.getInstance();
        GameState.refreshStatus();
        Vector itemList = placedItems;

        for (int i = 0; i < itemList.size(); i++) {
            MapItem item = (MapItem) itemList.elementAt(i);
            GameMap.actors2.addElement(item);
            applyTile(item);
        }

        GameMap.sortActors(GameMap.actors2);
        onEnter();
        CanvasAvatar.clearDialogs();
        // When the whole map is narrower than the screen it is centered by a negative scroll: a
        // screen 800 wide and a map 600 wide give scrollX = -100.
        if (CanvasAvatar.screenWidth >= GameMap.mapCols * GameMap.cellSize * scale * zoom) {
            MapCamera.getInstance().targetX = MapCamera.getInstance().scrollX = -(CanvasAvatar.screenWidth - GameMap.mapCols * GameMap.cellSize * scale * zoom) / 2.0F;
        }
    }

    /**
     * Command 0 sends the player's own id and shows the exit prompt; command 1 runs
     * handleLevelChange.
     */
    public final void setMode(int type) {
        levelType = (byte) type;
        // The player's chosenIndex (its map type) of -1 is treated like a match, so move-in and move-out are offered.
        if (GameMidlet.player.chosenIndex == type || GameMidlet.player.chosenIndex == -1) {
            Vector entries = new Vector<>();
            entries.addElement(new MenuItem(Strings.goHome, 0, this));
            entries.addElement(new MenuItem(Strings.visitFriendHouse, 1, this));
            ListScroller.getInstance().setItems(entries);
        } else {
            handleLevelChange();
        }
    }

    /**
     * Xu ly ket qua.
     */
    public final void applyResult(int result, int mapType, short version, Vector friends) {
        // result 0 means the map was entered. The tile sheet is loaded from storage if needed and
        // is ready only when the stored version matches the server's; otherwise the new version is
        // recorded and packet -73 is sent. A sheet already in memory counts as ready without a
        // version check. Once ready, a pending id is sent and cleared, or the panel state is set
        // and dialogs close. Any other result copies each friend's map type from the update list,
        // then runs handleLevelChange.
        if (result == 0) {
            boolean ready = false;
            GameMidlet.player.chosenIndex = (byte) mapType;
            GameState.getInstance().onEnter();
            if (mapImage == null) {
                loadTileMap();
                if (mapImage != null && version == mapImage.version) {
                    ready = true;
                } else {
                    if (mapImage == null) {
                        mapImage = new TileSheet();
                        mapImage.version = version;
                    }

                    mapImage.version = version;
                    GamePacketSender sender = GamePacketSender.getInstance();
                    sender.beginPacket((byte) -73);
                    sender.send();
                }
            } else {
                ready = true;
            }

            if (ready) {
                if (GameState.pendingId != -1) {
                    GamePacketSender.getInstance().sendIntCommand(GameState.pendingId);
                    GameState.pendingId = -1;
                } else {
                    CanvasAvatar.panelState = 1;
                    CanvasAvatar.clearDialogs();
                }
            } else {
                CanvasAvatar.panelState = 1;
            }
        } else {
            for (int i = 0; i < friends.size(); i++) {
                Actor2 update = (Actor2) friends.elementAt(i);
                Actor2 friend = FriendListScreen.findById(update.targetId2);
                if (update != null && friend != null) {
                    friend.chosenIndex = update.chosenIndex;
                }
            }

            CanvasAvatar.clearDialogs();
            handleLevelChange();
        }
    }

    @Override
    public final void accept(String value) {
        // String input callback; the entered text becomes the GameState name.
        GameState.getInstance().setName(value);
    }

    /**
     * Keeps both vectors and the tab settings so refreshItems and onItemMoved can rebuild the grid
     * later. The two-tab grid opens only when the circle menu is not the current screen; slot 1
     * holds a back item for command 4, which offers commands 14 and 15.
     */
    public final void openItemMenu(Vector mine, Vector others, int tab, byte option) {
        itemsA = mine;
        itemsB = others;
        tabIndex = tab;
        tabOption = option;
        GameState.getInstance();
        Vector mineList = GameState.buildList(mine, GameMidlet.player.targetId2, 3, Strings.empty, true);
        GameState.getInstance();
        Vector otherList = GameState.buildList(others, GameMidlet.player.targetId2, 2, Strings.empty, true);
        if (CanvasAvatar.currentState != CircleMenuScreen.instance) {
            ItemGridScreen.expanded = true;
            ItemGridScreen.getInstance().init(new String[]{Strings.titleMine, Strings.titleOther}, new Vector[]{mineList, otherList}, null, null);
            MenuItem gridItem = GameState.getInstance().createTabItem(mine, 1, 1);
            MenuItem backItem = new MenuItem(Strings.back, 4, this);
            ItemGridScreen.getInstance().setSlotItem(gridItem, 0);
            ItemGridScreen.getInstance().setSlotItem(backItem, 1);
            if (CanvasAvatar.currentState != ItemGridScreen.getInstance()) {
                ItemGridScreen.getInstance().onEnter();
                ItemGridScreen.expanded = true;
            }
        }
    }

    /**
     * Same per-item steps as loadScene: lower by one if under a wall, add to the list and the draw
     * list, stamp the footprint, then re-sort the draw list.
     */
    public final void addItem(MapItem item) {
        if (needsFallAdjust(item)) {
            item.height++;
        }

        placedItems.addElement(item);
        GameMap.actors2.addElement(item);
        applyTile(item);
        GameMap.sortActors(GameMap.actors2);
    }

    @Override
    public final void render(Painter2 painter) {
        // The map is drawn first so the base screen's overlay from super.render lands on top.
        draw(painter);
        super.render(painter);
    }

    public final void onResult(short status, String message) {
        CanvasAvatar.clearDialogs();
        // Status 0 asks yes or no, with menu commands 50 and 51. Any other status shows the
        // message; status 2 also puts back savedTiles, the tile codes kept before painting. The
        // player then returns to spawn and the camera refocuses.
        if (status == 0) {
            CanvasAvatar.dialog.show(message, new MenuItem(Strings.yes, 50), new MenuItem(Strings.no, 51));
        } else {
            CanvasAvatar.showMessage(message);
            if (status == 2) {
                GameMap.tileCodes = savedTiles;
            }

            savedTiles = null;
            MapMessageHandler.register();
            GameMidlet.player.width = spawnPoint.x;
            GameMidlet.player.height = spawnPoint.y;
            MapCamera.getInstance().focusOn(levelType + 70, CanvasAvatar.viewHeight);
        }
    }

    /**
     * On success the selected entry moves between the two lists: from itemsA to itemsB when tab 0
     * is showing, the other way otherwise. refreshItems then rebuilds the grid.
     */
    public final void onItemMoved(boolean success, String message) {
        if (!success) {
            CanvasAvatar.showMessage(message);
        } else {
            int tab = ItemGridScreen.currentTab;
            int selected = ItemGridScreen.selectedIndex;
            ItemRef item;
            if (tab == 0) {
                item = (ItemRef) itemsA.elementAt(selected);
                itemsB.addElement(item);
                itemsA.removeElement(item);
            } else {
                item = (ItemRef) itemsB.elementAt(selected);
                itemsA.addElement(item);
                itemsB.removeElement(item);
            }

            refreshItems();
            CanvasAvatar.clearDialogs();
        }
    }

    /**
     * Updates tileThreshold and the sheet bitmap, then stores the version, threshold and image
     * bytes in the layout loadTileMap reads back; mapImage must already exist, as applyResult
     * makes sure.
     */
    public final void saveTileMap(byte[] data, int threshold) {
        tileThreshold = (short) threshold;
        mapImage.bitmap = GameUtil.decodeBitmap(data);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try {
            out.writeShort(mapImage.version);
            out.writeShort(threshold);
            out.write(data);
            GameUtil.saveBytes("avatarTileMap", buffer.toByteArray(), CanvasAvatar.activity);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (GameState.pendingId != -1) {
            GamePacketSender.getInstance().sendIntCommand(GameState.pendingId);
            GameState.pendingId = -1;
        } else {
            CanvasAvatar.clearDialogs();
        }
    }

    /**
     * Caches the paint options so command 11 reuses them instead of asking the server again.
     */
    public final void setTileOptions(RankEntry[] options) {
        tileOptions = options;
        buildOptionMenu();
        CanvasAvatar.clearDialogs();
    }

    @Override
    public final void onPointerUp(int command, int arg) {
        int index = 0;
        switch (command) {
            // Sends the player's own id and shows the exit prompt.
            case 0:
                GamePacketSender.getInstance().sendIntCommand(GameMidlet.player.targetId2);
                CanvasAvatar.showExitPrompt();
                break;
            case 1:
                handleLevelChange();
                break;
            case 2: {
                Actor2 friend = (Actor2) FriendListScreen.items.elementAt(FriendListScreen.getInstance().selectedIndex);
                GamePacketSender.getInstance().sendIntCommand(friend.targetId2);
                CanvasAvatar.showExitPrompt();
                break;
            }
            // Offers commands 14 and 15.
            case 4: {
                Vector entries = new Vector<>();
                entries.addElement(new MenuItem(Strings.labelShowA, 14, this));
                entries.addElement(new MenuItem(Strings.labelShowB, 15, this));
                ListScroller.getInstance().setItems(entries);
                break;
            }
            case 6: {
                PacketWriter writer = PacketWriter.getInstance();
                writer.beginPacket((byte) -87);
                writer.send();
                break;
            }
            // Decoration menu: buy (command 10), floor and wallpaper (11), and move or sell (12)
            // only when at least one item is placed.
            case 7: {
                Vector entries = new Vector<>();
                entries.addElement(new MenuItem(Strings.buyFurniture, 10, this));
                entries.addElement(new MenuItem(Strings.floorWallpaper, 11, this));
                if (placedItems.size() > 0) {
                    entries.addElement(new MenuItem(Strings.moveSell, 12, this));
                }

                ListScroller.getInstance().setItems(entries);
                break;
            }
            case 8:
                showNearbyPlayers();
                break;
            // Opens a name prompt handled by ShowViewAction.
            case 9: {
                MessageBox prompts = CanvasAvatar.inputBox;
                String title = Strings.promptName + ":";
                ShowViewAction action = new ShowViewAction();
                TileMapScreen current = TileMapScreen.instance;
                prompts.show(title, action, 2);
                break;
            }
            case 10:
                buildPlayerList();
                break;
            // With no cached options, they are requested with packet -43 and the house handler is
            // registered; once cached, the option menu opens directly.
            case 11:
                if (tileOptions == null) {
                    if (tileOptions == null) {
                        GameMessageHandler.register();
                        GamePacketSender sender = GamePacketSender.getInstance();
                        sender.beginPacket((byte) -43);
                        sender.send();
                        CanvasAvatar.showExitPrompt();
                    }
                    break;
                }
                buildOptionMenu();
                break;
            // Enters item editing; busy routes update to the selection and drag branch.
            case 12:
                busy = true;
                initDialogs();
                break;
            case 13:
                GameState.getInstance().reset();
                break;
            case 14:
                ItemGridScreen.getInstance().close();
                CanvasAvatar.showDialog(Strings.confirmExit, new CloseAction());
                break;
            // Builds three input fields of type 2 for changing the password and hands them to
            // PairPlayAction.
            case 15: {
                TextInputField[] fields = new TextInputField[3];

                for (; index < 3; index++) {
                    fields[index] = new TextInputField();
                    fields[index].setInputType(2);
                }

                TextInputField.noop();
                MenuItem confirm = new MenuItem(Strings.set, new PairPlayAction(fields));
                ItemGridScreen.getInstance().close();
                ListMenu.getInstance().setup(fields, Strings.changePassword, Strings.passwordFields, confirm, CanvasAvatar.viewHeight);
                CanvasAvatar.overlay = ListMenu.getInstance();
                ListMenu.getInstance().third = new MenuItem(Strings.exit, 8);
                break;
            }
            // Toggles the selected item's alpha between 0 and 2 and reports it with the saved
            // position as both old and new cell.
            case 16:
                if (selectedItemIndex != -1) {
                    MapItem item = (MapItem) placedItems.elementAt(selectedItemIndex);
                    if (item.alpha == 0) {
                        item.alpha = 2;
                    } else {
                        item.alpha = 0;
                    }

                    GamePacketSender.getInstance().sendMultiStat(item.spriteIndex, savedX / 24, savedY / 24, savedX / 24, savedY / 24, item.alpha);
                }
                break;
            // savedTiles must be non-null here. The full tile array is sent only if at least one
            // cell differs from savedTiles; an unchanged map sends nothing. Either way, paint mode
            // ends and the player returns to spawn.
            case 17: {
                int cell = 0;
                boolean changed;

                while (true) {
                    if (cell >= savedTiles.length) {
                        changed = false;
                        break;
                    }

                    if (savedTiles[cell] != GameMap.tileCodes[cell]) {
                        changed = true;
                        break;
                    }

                    cell++;
                }

                if (changed) {
                    // its answer (-46) comes to the house handler, as the paint options did
                    GameMessageHandler.register();
                    GamePacketSender.getInstance().sendShortArray(GameMap.tileCodes);
                    CanvasAvatar.showExitPrompt();
                }

                restorePosition();
                upgradeMode = false;
                paintTile = -1;
                menuOpen = false;
                third = null;
                first = null;
                second = null;
                break;
            }
            // Finishes editing. A still-selected item has its grid snapped to the cell under its
            // held center, (x + 12) / 24 * 24: a width of 50 gives 62 / 24 = 2, so 48. It is
            // stamped there.
            case 18:
                reset();
                hitButton1 = 0;
                if (selectedItemIndex != -1) {
                    MapItem item = (MapItem) placedItems.elementAt(selectedItemIndex);
                    item.gridX = holdX / 24 * 24;
                    item.gridY = holdY / 24 * 24;
                    applyTile(item);
                }

                selectedItemIndex = -1;
                itemSelected = false;
                busy = false;
                break;
            // Asks to delete the selected item unless its sprite index is typeA, and clears the
            // selection.
            case 19:
                if (selectedItemIndex != -1) {
                    MapItem item = (MapItem) placedItems.elementAt(selectedItemIndex);
                    if (item.spriteIndex != typeA) {
                        CanvasAvatar.showDialog(Strings.confirmDelete, new ConfirmAction(item));
                        hitButton1 = 0;
                        selectedItemIndex = -1;
                        itemSelected = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The argument's pixelX and pixelY are compared with the listed items' cells, so they must
     * hold cell indices, not pixels. The match also needs the same sprite index. The footprint is
     * reset before the item leaves the list.
     */
    public final void removeItem(MapItem item) {
        int i = 0;
        MapItem other;

        while (true) {
            if (i >= placedItems.size()) {
                other = null;
                break;
            }

            other = (MapItem) placedItems.elementAt(i);
            if (other.width / 24 == item.width && other.height / 24 == item.height && other.spriteIndex == item.spriteIndex) {
                break;
            }

            i++;
        }

        removeTransform(other);
        GameMap.actors2.removeElement(other);
        placedItems.removeElement(other);
        MapMessageHandler.register();
        CanvasAvatar.clearDialogs();
    }

    @Override
    public final void draw(Painter2 painter) {
        CanvasAvatar.viewport.paint(painter);
        if (upgradeMode && paintTile != -1) {
            float maxCol = 1.0F + (MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) / (GameMap.cellSize * scale);
            if (maxCol > GameMap.mapCols) {
                maxCol = GameMap.mapCols;
            }

            int row = (int) (MapCamera.getInstance().scrollY / (GameMap.cellSize * scale));
            float maxRow = 1.0F + (MapCamera.getInstance().scrollY + CanvasAvatar.viewHeight) / (GameMap.cellSize * scale);
            if (maxRow > GameMap.mapRows) {
                maxRow = GameMap.mapRows;
            }

            int startCol = (int) (MapCamera.getInstance().scrollX / (GameMap.cellSize * scale));
            if (startCol < 0) {
                startCol = 0;
            }

            if (row < 0) {
                row = 0;
            }

            for (; row < maxRow; row++) {
                for (int col = startCol; col < maxCol; col++) {
                    if (GameMap.tileCodes[GameMap.mapCols * row + col] != -1 && (paintTile < tileThreshold && GameMap.tileCodes[GameMap.mapCols * row + col] < tileThreshold || paintTile >= tileThreshold && GameMap.tileCodes[GameMap.mapCols * row + col] >= tileThreshold) && (tileOptions[GameMap.tileCodes[GameMap.mapCols * row + col]].rank != -1 || tileOptions[GameMap.tileCodes[GameMap.mapCols * row + col]].score != -1)) {
                        drawTileMarker(painter, col * 24 + 2, row * 24 + 2);
                    }
                }
            }
        }

        if (selectedItemIndex != -1 && itemSelected) {
            drawTileMarkers(painter, ItemRegistry.getInfo((int) ((MapItem) placedItems.elementAt(selectedItemIndex)).spriteIndex));
        } else if (moveMode && movingIndex != -1) {
            drawTileMarkers(painter, (SpriteInfo) ItemRegistry.items.elementAt(movingIndex));
        }

        CanvasAvatar.viewport.paintActors(painter);
        if (selectedItemIndex != -1 && itemSelected) {
            MapItem item = (MapItem) placedItems.elementAt(selectedItemIndex);
            SpriteFrame2 frame = ItemRegistry.getFrame((item.dynamic ? GameMap.getSpriteInfo(item.spriteIndex) : ItemRegistry.getInfo((int) item.spriteIndex)).frameId);
            if (frame.state != -1) {
                // Three button frames sit left of, right of and above the item, offset by half the
                // sprite bitmap's width so they track its middle.
                buttonFrame.drawFrameAt(0, item.getScreenX() * scale - buttonFrame.frameWidth + frame.bitmap.getWidth() / 2 - scale * 10, item.getScreenY() * scale - buttonFrame.frameHeight, 0, 3);
                buttonFrame.drawFrameAt(1, item.getScreenX() * scale + item.x + buttonFrame.frameWidth + frame.bitmap.getWidth() / 2 + scale * 10, item.getScreenY() * scale - buttonFrame.frameHeight, 0, 3);
                buttonFrame.drawFrameAt(2, item.getScreenX() * scale + frame.bitmap.getWidth() / 2, item.getScreenY() * scale - (buttonFrame.frameHeight << 1), 0, 3);
                // The two-tone square blinks, switching color every 10 frames of a 20-frame cycle,
                // and marks the point 12 units in that canPlaceAt and snapping use.
                if (CanvasAvatar.frameCounter % 20 >= 10) {
                    painter.setColor(-16318720);
                } else {
                    painter.setColor(-14114779);
                }

                painter.strokeRect((item.width + 12) * scale - 2, (item.height + 12) * scale - 2, 5, 5);
                if (CanvasAvatar.frameCounter % 20 >= 10) {
                    painter.setColor(-7537271);
                } else {
                    painter.setColor(-9973148);
                }

                painter.strokeRect((item.width + 12) * scale - 2 + 1, (item.height + 12) * scale - 2 + 1, 3, 3);
            }
        } else if (moveMode && movingIndex != -1) {
            SpriteInfo info = (SpriteInfo) ItemRegistry.items.elementAt(movingIndex);
            Bitmap image = ItemRegistry.getFrame(info.frameId).bitmap;
            // The sprite being placed is drawn at the cursor with its offsets; only the left and
            // right buttons exist in this mode.
            Painter2.drawBitmapAnchored(image, (cursorX + info.offsetX) * scale, (cursorY + info.offsetY) * scale, 0);
            buttonFrame.drawFrameAt(0, (cursorX + info.offsetX) * scale - buttonFrame.frameWidth, (cursorY + info.offsetY) * scale - buttonFrame.frameHeight, 0, 3);
            buttonFrame.drawFrameAt(1, (cursorX + info.offsetX) * scale + image.getWidth() + buttonFrame.frameWidth, (cursorY + info.offsetY) * scale - buttonFrame.frameHeight, 0, 3);
            if (CanvasAvatar.frameCounter % 20 >= 10) {
                painter.setColor(-16318720);
            } else {
                painter.setColor(-14114779);
            }

            painter.strokeRect((cursorX + 12) * scale - 2, (cursorY + 12) * scale - 2, 5, 5);
            if (CanvasAvatar.frameCounter % 20 >= 10) {
                painter.setColor(-7537271);
            } else {
                painter.setColor(-9973148);
            }

            painter.strokeRect((cursorX + 12) * scale + 1 - 2, (cursorY + 12) * scale + 1 - 2, 3, 3);
        }
    }

    @Override
    public final void update() {
        super.update();
        if (!busy && !moveMode && !upgradeMode) {
            if (!ChatScreen.active7 && ItemGridScreen.getInstance() != CanvasAvatar.currentState) {
                CanvasAvatar.viewport.refreshIfChanged();
            }

            GameMidlet.player.handleInput();
        } else if (busy) {
            if (CanvasAvatar.pressStarted) {
                // With no item selected, each item's sprite rectangle is hit-tested in screen
                // pixels ((position + offset) * scale - scroll), and the lowest list index wins.
                // The pick stores the held center (position + 12) for snapping back and frees the
                // item's cells so they do not block its own move.
                if (!itemSelected) {
                    for (int i = 0; i < placedItems.size(); i++) {
                        MapItem item = (MapItem) placedItems.elementAt(i);
                        SpriteInfo info;
                        if (item.dynamic) {
                            info = GameMap.getSpriteInfo(item.spriteIndex);
                        } else {
                            info = ItemRegistry.getInfo((int) item.spriteIndex);
                        }

                        SpriteFrame2 frame = ItemRegistry.getFrame(info.frameId);
                        if (frame.state != -1) {
                            int left = (int) ((item.width + info.offsetX) * scale - MapCamera.getInstance().scrollX);
                            int itemY = item.height;
                            if (CanvasAvatar.isTouchInRect(left, (int) ((info.offsetY + itemY) * scale - MapCamera.getInstance().scrollY), frame.bitmap.getWidth(), frame.bitmap.getHeight())) {
                                CanvasAvatar.pressStarted = false;
                                dragging = true;
                                selectedItemIndex = i;
                                holdX = dragX = item.width + 12;
                                holdY = dragY = item.height + 12;
                                removeTransform(item);
                                break;
                            }
                        }
                    }
                } else {
                    // With an item selected, a press on its sprite starts a drag from its current
                    // position, and a press on a button only records which button. The button
                    // rectangles are 32 * scale squares, shifted by half a frame and 3 * scale,
                    // and scaled by zoom.
                    MapItem item = (MapItem) placedItems.elementAt(selectedItemIndex);
                    SpriteInfo info;
                    if (item.dynamic) {
                        info = GameMap.getSpriteInfo(item.spriteIndex);
                    } else {
                        info = ItemRegistry.getInfo((int) item.spriteIndex);
                    }

                    SpriteFrame2 frame = ItemRegistry.getFrame(info.frameId);
                    if (frame.state == -1) {
                        return;
                    }

                    int left = (int) ((item.width + info.offsetX) * scale - MapCamera.getInstance().scrollX);
                    int itemY = item.height;
                    if (CanvasAvatar.isTouchInRect(left, (int) ((info.offsetY + itemY) * scale - MapCamera.getInstance().scrollY), frame.bitmap.getWidth(), frame.bitmap.getHeight())) {
                        dragX = item.width;
                        dragY = item.height;
                        dragging = true;
                        CanvasAvatar.pressStarted = false;
                    } else if (CanvasAvatar.isTouchInRect((int) ((item.getScreenX() * scale - buttonFrame.frameWidth + frame.bitmap.getWidth() / 2 - scale * 10 - buttonFrame.frameWidth / 2
                            - scale * 3 - (int) MapCamera.getInstance().scrollX) * zoom),
                            (int) ((item.getScreenY() * scale - buttonFrame.frameHeight - buttonFrame.frameHeight / 2 - scale * 3 - (int) MapCamera.getInstance().scrollY) * zoom),
                            (int) (scale * 32 * zoom), (int) (scale * 32 * zoom))) {
                        // Left button: place the item where it now stands.
                        hitButton0 = 1;
                        dragging = true;
                        CanvasAvatar.pressStarted = false;
                    } else if (CanvasAvatar.isTouchInRect((int) ((item.getScreenX() * scale + item.x + buttonFrame.frameWidth + frame.bitmap.getWidth() / 2 + scale * 10
                            - buttonFrame.frameWidth / 2 - scale * 3 - (int) MapCamera.getInstance().scrollX) * zoom),
                            (int) ((item.getScreenY() * scale - buttonFrame.frameHeight - buttonFrame.frameHeight / 2 - scale * 3 - (int) MapCamera.getInstance().scrollY) * zoom),
                            (int) (scale * 32 * zoom), (int) (scale * 32 * zoom))) {
                        // Right button: drop the move and return to the held cell.
                        hitButton1 = 1;
                        dragging = true;
                        CanvasAvatar.pressStarted = false;
                    } else if (CanvasAvatar.isTouchInRect((int) ((item.getScreenX() * scale + frame.bitmap.getWidth() / 2 - buttonFrame.frameWidth / 2 - scale * 3
                            - (int) MapCamera.getInstance().scrollX) * zoom),
                            (int) ((item.getScreenY() * scale - (buttonFrame.frameHeight << 1) - buttonFrame.frameHeight / 2 - scale * 3 - (int) MapCamera.getInstance().scrollY) * zoom),
                            (int) (scale * 32 * zoom), (int) (scale * 32 * zoom))) {
                        // Top button: runs moveAction, command 16.
                        hitButton2 = 1;
                        dragging = true;
                        CanvasAvatar.pressStarted = false;
                    }
                }
            }

            if (dragging) {
                // The item follows the finger once the drag passes 10 pixels on either axis;
                // screen distance is divided by scale * zoom to give map units, so 60 pixels at
                // scale 2 and zoom 1.5 move it 20 units.
                if (CanvasAvatar.touchDown && selectedItemIndex != -1 && itemSelected && dragX != -1
                        && (GameUtil.abs(CanvasAvatar.getDragDeltaX()) > 10 || GameUtil.abs(CanvasAvatar.getDragDeltaY()) > 10)) {
                    MapItem item = (MapItem) placedItems.elementAt(selectedItemIndex);
                    item.width = item.gridX = (int) (dragX - CanvasAvatar.getDragDeltaX() / (scale * zoom));
                    item.height = item.gridY = (int) (dragY - CanvasAvatar.getDragDeltaY() / (scale * zoom));
                }

                if (CanvasAvatar.tapReleased) {
                    CanvasAvatar.tapReleased = false;
                    dragging = false;
                    dragY = -1;
                    dragX = -1;
                    if (selectedItemIndex != -1) {
                        // A release within 10 pixels counts as a tap and fires the button pressed.
                        // Any other release, including the first tap that picked the item, only
                        // sets itemSelected, so a fresh pick first shows its buttons.
                        if (itemSelected && GameUtil.abs(CanvasAvatar.getDragDeltaX()) <= 10 && GameUtil.abs(CanvasAvatar.getDragDeltaY()) <= 10) {
                            MapItem item = (MapItem) placedItems.elementAt(selectedItemIndex);
                            third = null;
                            if (hitButton0 == 1) {
                                hitButton0 = 0;
                                // On acceptance the server gets the old cell from the held center
                                // and the new cell from the current center. The item snaps to the
                                // nearest cell, the old center cell is set back to 80 and the new
                                // footprint is stamped.
                                if (!canPlaceAt(ItemRegistry.getInfo((int) item.spriteIndex), item.width, item.height)) {
                                    GamePacketSender.getInstance().sendMultiStat(item.spriteIndex, holdX / 24, holdY / 24, (item.width + 12) / 24, (item.height + 12) / 24, item.alpha);
                                    hoverIndex = -1;
                                    selectedIndex = -1;
                                    item.width = item.gridX = (item.width + 12) / 24 * 24;
                                    item.height = item.gridY = (item.height + 12) / 24 * 24;
                                    int oldCell = holdY / 24 * GameMap.mapCols + holdX / 24;
                                    GameMap.cellFlags[oldCell] = 80;
                                    applyTile(item);
                                    GameMap.sortActors(GameMap.actors2);
                                    initDialogs();
                                    itemSelected = false;
                                    selectedItemIndex = -1;
                                }
                            } else if (hitButton1 == 1) {
                                hitButton1 = 0;
                                // Only the grid target changes; release then eases the drawn
                                // position back to it over a few frames.
                                item.gridX = holdX / 24 * 24;
                                item.gridY = holdY / 24 * 24;
                                selectedItemIndex = -1;
                                itemSelected = false;
                                applyTile(item);
                            } else if (hitButton2 == 1) {
                                hitButton2 = 0;
                                moveAction.activate();
                            }
                        } else {
                            itemSelected = true;
                        }
                    }
                }
            }

            CanvasAvatar.viewport.handleTouchInput();
        } else if (moveMode) {
            if (CanvasAvatar.pressStarted) {
                // Touch point converted to map units: screen coordinates divided by zoom, plus
                // scroll, divided by scale.
                int tileX = (int) (CanvasAvatar.touchX / zoom + MapCamera.getInstance().scrollX) / scale;
                int tileY = (int) (CanvasAvatar.touchY / zoom + MapCamera.getInstance().scrollY) / scale;
                SpriteInfo info = (SpriteInfo) ItemRegistry.items.elementAt(movingIndex);
                Bitmap image = ItemRegistry.getFrame(info.frameId).bitmap;
                // Strictly inside the sprite bitmap starts a cursor drag from the current cursor
                // position.
                if (tileX > cursorX + info.offsetX && tileX < cursorX + info.offsetX + image.getWidth() / scale && tileY > cursorY + info.offsetY
                        && tileY < cursorY + info.offsetY + image.getHeight() / scale) {
                    dragging = true;
                    dragX = cursorX;
                    dragY = cursorY;
                    CanvasAvatar.pressStarted = false;
                } else if (CanvasAvatar.isTouchInRect((int) (((cursorX + info.offsetX) * scale - buttonFrame.frameWidth - buttonFrame.frameWidth / 2 - scale * 3 - (int) MapCamera.getInstance().scrollX)
                        * zoom),
                        (int) (((cursorY + info.offsetY) * scale - buttonFrame.frameHeight - buttonFrame.frameHeight / 2 - scale * 3 - (int) MapCamera.getInstance().scrollY) * zoom),
                        (int) (scale * 32 * zoom), (int) (scale * 32 * zoom))) {
                    CanvasAvatar.pressStarted = false;
                    dragging = true;
                    hitButton0 = 1;
                } else {
                    // The right button sits past the sprite's right edge, level with the left
                    // button.
                    int left = (int) (((cursorX + info.offsetX) * scale + image.getWidth() + buttonFrame.frameWidth - buttonFrame.frameWidth / 2 - scale * 3 - (int) MapCamera.getInstance().scrollX)
                            * zoom);
                    int cursorTop = cursorY;
                    if (CanvasAvatar.isTouchInRect(left,
                            (int) (((info.offsetY + cursorTop) * scale - buttonFrame.frameHeight - buttonFrame.frameHeight / 2 - scale * 3 - (int) MapCamera.getInstance().scrollY) * zoom),
                            (int) (scale * 32 * zoom), (int) (scale * 32 * zoom))) {
                        CanvasAvatar.pressStarted = false;
                        dragging = true;
                        hitButton1 = 1;
                    }
                }
            }

            if (dragging) {
                if (CanvasAvatar.touchDown && (GameUtil.abs(CanvasAvatar.getDragDeltaX()) > 10 || GameUtil.abs(CanvasAvatar.getDragDeltaY()) > 10)) {
                    SpriteInfo info = (SpriteInfo) ItemRegistry.items.elementAt(movingIndex);
                    Bitmap image = ItemRegistry.getFrame(info.frameId).bitmap;
                    // Dragging off a held button by more than 10 pixels cancels that button; with
                    // no button held, the cursor follows the finger.
                    if (hitButton0 == 1 && !CanvasAvatar.isTouchInRect((cursorX + info.offsetX) * scale - buttonFrame.frameWidth - buttonFrame.frameWidth / 2 - scale * 3 - (int) MapCamera.getInstance().scrollX,
                            (cursorY + info.offsetY) * scale - buttonFrame.frameHeight - buttonFrame.frameHeight / 2 - scale * 3 - (int) MapCamera.getInstance().scrollY, scale * 32, scale * 32)) {
                        hitButton0 = 0;
                    } else if (hitButton1 == 1) {
                        int left = (cursorX + info.offsetX) * scale;
                        int right = image.getWidth() + left + buttonFrame.frameWidth - buttonFrame.frameWidth / 2 - scale * 3 - (int) MapCamera.getInstance().scrollX;
                        int cursorTop = cursorY;
                        if (!CanvasAvatar.isTouchInRect(right, (info.offsetY + cursorTop) * scale - buttonFrame.frameHeight - buttonFrame.frameHeight / 2 - scale * 3 - (int) MapCamera.getInstance().scrollY,
                                scale * 32, scale * 32)) {
                            hitButton1 = 0;
                        } else {
                            cursorX = (int) (dragX - CanvasAvatar.getDragDeltaX() / (scale * zoom));
                            cursorY = (int) (dragY - CanvasAvatar.getDragDeltaY() / (scale * zoom));
                        }
                    } else {
                        cursorX = (int) (dragX - CanvasAvatar.getDragDeltaX() / (scale * zoom));
                        cursorY = (int) (dragY - CanvasAvatar.getDragDeltaY() / (scale * zoom));
                    }
                }

                if (CanvasAvatar.tapReleased) {
                    CanvasAvatar.tapReleased = false;
                    dragging = false;
                    // Left button: if the spot is accepted, a dialog offers the two prices (col
                    // and row), each paired with a PlaceItemCallback, plus a reset.
                    if (hitButton0 == 1) {
                        SpriteInfo info = (SpriteInfo) ItemRegistry.items.elementAt(movingIndex);
                        String name = info.tag.substring(info.tag.indexOf(":") + 1);
                        int index = movingIndex;
                        SpriteInfo chosen = (SpriteInfo) ItemRegistry.items.elementAt(index);
                        if (!canPlaceAt(chosen, cursorX, cursorY)) {
                            CanvasAvatar.showConfirmDialog(chosen.col, chosen.row, new PlaceItemCallback(this, chosen, 1, name), new PlaceItemCallback(this, chosen, 2, name), new ResetAction(this));
                        }
                    } else if (hitButton1 == 1) {
                        TileMapScreen.instance.reset();
                        CanvasAvatar.clearDialogs();
                        movingIndex = -1;
                        moveMode = false;
                        searchItems(currentSearch);
                    }

                    hitButton0 = 0;
                    hitButton1 = 0;
                }
            }

            CanvasAvatar.viewport.handleTouchInput();
        } else if (upgradeMode) {
            // Every press is taken so a tap can paint.
            if (CanvasAvatar.pressStarted) {
                CanvasAvatar.pressStarted = false;
                dragging = true;
            }

            if (dragging) {
                // A drag past 10 pixels is not a tap, so tap tracking stops and pressStarted,
                // which was cleared above, is set again.
                if (CanvasAvatar.touchDown && (GameUtil.abs(CanvasAvatar.getDragDeltaX()) > 10 || GameUtil.abs(CanvasAvatar.getDragDeltaY()) > 10)) {
                    dragging = false;
                    CanvasAvatar.pressStarted = true;
                }

                if (CanvasAvatar.tapReleased) {
                    CanvasAvatar.tapReleased = false;
                    dragging = false;
                    if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) < 10 && GameUtil.abs(CanvasAvatar.getDragDeltaY()) < 10) {
                        // Cell from touch: with touchX 300, zoom 1, scrollX 60 and scale 2, (300 +
                        // 60) / 2 / 24 gives column 7.
                        int col = (int) (CanvasAvatar.touchX / zoom + MapCamera.getInstance().scrollX) / scale / 24;
                        int row = (int) (CanvasAvatar.touchY / zoom + MapCamera.getInstance().scrollY) / scale / 24;
                        int cell = GameMap.mapCols * row + col;
                        if (GameMap.tileCodes[cell] != -1 && (paintTile < tileThreshold && GameMap.tileCodes[cell] < tileThreshold || paintTile >= tileThreshold && GameMap.tileCodes[cell] >= tileThreshold)
                                && (tileOptions[GameMap.tileCodes[cell]].rank != -1 || tileOptions[GameMap.tileCodes[cell]].score != -1)) {
                            GameMap.tileCodes[col + row * GameMap.mapCols] = (short) paintTile;
                        }
                    }
                }
            }

            CanvasAvatar.viewport.handleTouchInput();
        }
    }

    /**
     * Xoa danh sach vat pham.
     */
    public final void clearItems() {
        itemsB = null;
        itemsA = null;
        // Drops both item lists, sends position 21, 0 and clears the map hint.
        MessageSender.getInstance().sendPosition(21, 0);
        GameMap.hintX = -1;
    }

    @Override
    public final void onResize() {
        MapCamera.getInstance().focusOn(levelType + 70, CanvasAvatar.viewHeight);
    }

    /**
     * Rebuilds the grid but keeps the current tab. The selection falls back to 0 when it is past
     * the end of the rebuilt list, for example index 5 in a tab that now has 5 entries, and the
     * scroller is synced to it.
     */
    public final void refreshItems() {
        int tab = ItemGridScreen.currentTab;
        int selected = ItemGridScreen.selectedIndex;
        ItemGridScreen.getInstance().close();
        openItemMenu(itemsA, itemsB, tabIndex, tabOption);
        ItemGridScreen.currentTab = tab;
        ItemGridScreen.getInstance().refreshLayout();
        ItemGridScreen.selectedIndex = selected >= ItemGridScreen.getInstance().itemLists[tab].size() ? 0 : selected;
        ItemGridScreen.getInstance().updateSelection();
        CanvasAvatar.scroller.cellIndex = ItemGridScreen.selectedIndex;
        CanvasAvatar.scroller.updateScroll();
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Plays background sound 83 each time the screen is entered.
        SoundManager.playBGSound(83);
    }

    @Override
    public final void close() {
        GameState.getInstance().reset();
    }

    /**
     * Camera inertia runs only with no overlay menu or dialog. Each call moves scroll by velocity
     * / 15 and keeps 19/20 of the velocity: a velocity of 300 moves 20 and drops to 285. Within
     * scale * 100 of a limit, the velocity is damped by another twentieth; past the limit, scroll
     * is clamped and the velocity reversed at one sixth of its size, a bounce.
     */
    @Override
    public final void release() {
        if (CanvasAvatar.overlayMenu == null && CanvasAvatar.activeDialog == null) {
            if (MapCamera.getInstance().velocityY != 0.0F) {
                // Vertical limits run from minus a third of the view height up to maxScrollY plus
                // one scaled cell.
                if (MapCamera.getInstance().scrollY + MapCamera.getInstance().velocityY / 15.0F < -(CanvasAvatar.viewHeight / 3 - scale * 100)) {
                    if (MapCamera.getInstance().scrollY + MapCamera.getInstance().velocityY / 15.0F < -(CanvasAvatar.viewHeight / 3)) {
                        MapCamera.getInstance().scrollY = MapCamera.getInstance().targetY = -(CanvasAvatar.viewHeight / 3);
                        MapCamera.getInstance().velocityY /= 6.0F;
                        MapCamera camera = MapCamera.getInstance();
                        camera.velocityY = -camera.velocityY;
                    } else {
                        MapCamera.getInstance().velocityY -= MapCamera.getInstance().velocityY / 20.0F;
                    }
                }

                if (MapCamera.getInstance().scrollY + MapCamera.getInstance().velocityY / 15.0F > MapCamera.getInstance().maxScrollY + GameMap.cellSize * scale - GameScreen.scale * 100) {
                    if (MapCamera.getInstance().scrollY + MapCamera.getInstance().velocityY / 15.0F >= MapCamera.getInstance().maxScrollY + GameMap.cellSize * scale) {
                        MapCamera.getInstance().scrollY = MapCamera.getInstance().targetY = MapCamera.getInstance().maxScrollY + GameMap.cellSize * scale;
                        MapCamera.getInstance().velocityY /= 6.0F;
                        MapCamera camera = MapCamera.getInstance();
                        camera.velocityY = -camera.velocityY;
                    } else {
                        MapCamera.getInstance().velocityY -= MapCamera.getInstance().velocityY / 20.0F;
                    }
                }

                MapCamera.getInstance().scrollY += MapCamera.getInstance().velocityY / 15.0F;
                MapCamera.getInstance().targetY = MapCamera.getInstance().scrollY;
                MapCamera.getInstance().velocityY -= MapCamera.getInstance().velocityY / 20.0F;
            }

            if (MapCamera.getInstance().velocityX != 0.0F) {
                // Horizontal limits run from minus one scaled cell up to maxScrollX plus one
                // scaled cell.
                if (MapCamera.getInstance().scrollX + MapCamera.getInstance().velocityX / 15.0F < -GameMap.cellSize * scale + GameScreen.scale * 100) {
                    if (MapCamera.getInstance().scrollX + MapCamera.getInstance().velocityX / 15.0F < -GameMap.cellSize * scale) {
                        MapCamera.getInstance().scrollX = MapCamera.getInstance().targetX = -GameMap.cellSize * scale;
                        MapCamera.getInstance().velocityX /= 6.0F;
                        MapCamera camera = MapCamera.getInstance();
                        camera.velocityX = -camera.velocityX;
                    } else {
                        MapCamera.getInstance().velocityX -= MapCamera.getInstance().velocityX / 20.0F;
                    }
                }

                if (MapCamera.getInstance().scrollX + MapCamera.getInstance().velocityX / 15.0F > MapCamera.getInstance().maxScrollX + GameMap.cellSize * scale - GameScreen.scale * 100) {
                    if (MapCamera.getInstance().scrollX + MapCamera.getInstance().velocityX / 15.0F >= MapCamera.getInstance().maxScrollX + GameMap.cellSize * scale) {
                        MapCamera.getInstance().scrollX = MapCamera.getInstance().targetX = MapCamera.getInstance().maxScrollX + GameMap.cellSize * scale;
                        MapCamera.getInstance().velocityX /= 6.0F;
                        MapCamera camera = MapCamera.getInstance();
                        camera.velocityX = -camera.velocityX;
                    } else {
                        MapCamera.getInstance().velocityX -= MapCamera.getInstance().velocityX / 20.0F;
                    }
                }

                MapCamera.getInstance().scrollX += MapCamera.getInstance().velocityX / 15.0F;
                MapCamera.getInstance().targetX = MapCamera.getInstance().scrollX;
                MapCamera.getInstance().velocityX -= MapCamera.getInstance().velocityX / 20.0F;
            }
        }

        GameState.getInstance().release();
        if (hoverIndex == -1) {
            for (int i = 0; i < placedItems.size(); i++) {
                MapItem item = (MapItem) placedItems.elementAt(i);
                // Each item closes half its remaining gap to its grid cell per call and snaps once
                // within 1: width 40 toward 48 goes 44, 46, 47, then 48.
                if (GameUtil.abs(item.width - item.gridX) <= 1 && GameUtil.abs(item.height - item.gridY) <= 1) {
                    item.width = item.gridX;
                    item.height = item.gridY;
                } else {
                    item.width += (item.gridX - item.width) / 2;
                    item.height += (item.gridY - item.height) / 2;
                }
            }
        }

        // Outside item editing, an empty second slot is filled from GameMap.background once
        // GameState has its own second slot.
        if (!menuOpen && second == null && GameState.getInstance().second != null) {
            second = GameMap.background;
        }

        if (menuOpen) {
            // Counts 0 through 5 and wraps.
            blinkTick++;
            if (blinkTick > 5) {
                blinkTick = 0;
            }
        }
    }

    @Override
    public final void onResume() {
        Vector entries = new Vector<>();
        // Only the room's owner gets commands 6, 7 and 9, plus 8 when more than one actor has
        // state 0; everyone gets settings, command 13.
        if (ownerId == GameMidlet.player.targetId2) {
            entries.addElement(new MenuItem(Strings.titleOther, 6, this));
            entries.addElement(new MenuItem(Strings.decorateHouse, 7, this));
            int idleCount = 0;

            for (int i = 0; i < GameMap.actors.size(); i++) {
                idleCount = ((GameObject) GameMap.actors.elementAt(i)).state == 0 ? idleCount + 1 : idleCount;
            }

            if (idleCount > 1) {
                entries.addElement(new MenuItem(Strings.labelPeople, 8, this));
            }

            entries.addElement(new MenuItem(Strings.labelShowB, 9, this));
        }

        entries.addElement(new MenuItem(Strings.labelSettings, 13, this));
        ListScroller.getInstance().setItems(entries);
    }

    /**
     * Center of the edited item, position plus 12, when it was picked up; command 18 and the right
     * button snap back to this cell, and placement reports it as the old cell.
     */
    private int holdX;
    private int holdY;
    private Vector itemsA;
    private Vector itemsB;
    private int tabIndex;
    /**
     * Tile codes held for comparison by command 17 and put back by onResult on status 2.
     */
    short[] savedTiles;
    /**
     * typeA items are stamped with flag 111 and cannot be deleted with command 19; typeB items are
     * stamped with 112.
     */
    private short typeA = 69;
    private short typeB = 68;
    /**
     * Index into placedItems of the item being edited, -1 when none.
     */
    private int selectedItemIndex = -1;
    /**
     * True once the picked item's buttons are shown; button presses and item drags happen only
     * while it is set.
     */
    private boolean itemSelected;
    private int blinkTick = 0;
}
