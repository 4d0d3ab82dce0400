package rendaza;

import android.graphics.Bitmap;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class GameMap {
    public static Vector extraObjects;
    public static Actor focusedActor;
    public static Command currentCommand;
    public static Vector drawListBack;
    public static Vector drawListMiddle;
    public static Vector drawListFront;
    public static boolean clickConsumed;
    public static Vector npcList;
    public static Vector itemList;
    public static Bitmap[] mapImages;
    public static Bitmap backgroundImage;
    public static TileSheet tileSheet;
    public static short[] tileData;
    public static short columns;
    public static short rows;
    public static byte[] tiles;
    public static int mapId = -1;
    public static byte[] bgIndexes;
    public static int cellSize;
    public static byte mapType;
    public static byte effectState;
    public static Vector mapObjects;
    public static Vector actors;
    public static Vector mapEffects;
    private static int particleMode;
    private static Vector particles;
    private static int[] frameOffsets;
    public static int lastMapType;
    public static int loadedBgIndex;
    public static int areaId;
    private static BackgroundMenu backgroundMenu;
    private static int bgOffsetY;
    static int cloudOffsetY;
    private static float scrollSpeed;
    public static int viewX;
    public static int viewY;
    private static int touchRange;
    public static int savedX;
    public static int savedY;
    private static int frameCounter;
    public static int pendingX;
    public static int lastCommand;
    public static int mapWidth;
    public static int mapHeight;
    public Bitmap cloudImage;
    private MapPoint[] clouds;
    private short[] pathCost;
    private short[] pathEstimate;
    private Actor followTarget;
    private int animTick;
    private Bitmap powerLine0;
    private Bitmap powerLine1;
    private Bitmap powerLine2;
    private int offsetX;
    private int offsetY;
    private int limitX;
    private int limitY;
    private boolean[][] visited;
    private short[] pathParent;
    private Bitmap[] cloudIcons = new Bitmap[2];
    private float cameraX = 0.0F;
    private float cameraY = 0.0F;

    /**
     * Handles a tap on the map and returns true only when it ran a command. Commands that end with
     * break fall through to handled = true after the switch, unknown codes return false, and code
     * 54 returns whatever the mini-game reports.
     */
    public static boolean handleTouch(int touchX, int touchY) {
        int rankingType = 2;
        boolean handled = false;
        clickConsumed = false;
        int command = getCommandAt(touchX, touchY);
        // While a popup is open, only the commands that Popup.allowsCommand accepts get through.
        // Everything else is dropped and the tap counts as unhandled.
        if (CanvasAvatar.currentPopup != null) {
            if (!Popup.allowsCommand(command)) {
                return handled;
            }
        }
        // A code of -2 means the touch maps to no command. Taps are also ignored while the canvas
        // is in the blocking screen state.
        if (command != -2 && CanvasAvatar.state != Screens.blocking) {
            dispatch: switch (command) {
                case -1:
                    {
                        MapScreen.getInstance();
                        MapScreen.closeMenus();
                        // Map 25 also needs the house view reset before the menu opens.
                        if (mapId == 25) {
                            HouseScreen.getInstance();
                            HouseScreen.resetView();
                        }
                        // With a background image loaded, the back command goes through the
                        // background menu instead of opening the main menu.
                        if (backgroundImage != null) {
                            backgroundMenu.setState((byte) -1);
                            break;
                        }
                        MapScreen.getInstance().showMainMenu();
                        break;
                    }
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                    {
                        MapScreen.getInstance();
                        MapScreen.closeMenus();
                        MapService.getInstance().requestCommand(command, -1);
                        break;
                    }
                case 9:
                    CanvasAvatar.showMessage(Texts.featureLockedText, new DismissAction());
                    break;
                case 10:
                    {
                        CanvasAvatar.closeDialogs();
                        MapScreen.getInstance();
                        MapScreen.closeMenus();
                        // Setting lastMapType to -1 makes it differ from any mapType, so the next
                        // loadBackground reloads the background images.
                        lastMapType = -1;
                        MapService.getInstance().requestCommand(10, -1);
                        break;
                    }
                case 12:
                    CanvasAvatar.showMessage(Texts.featureLockedText, new DismissAction());
                    break;
                case 17:
                    CanvasAvatar.showMessage(Texts.featureLockedText, new DismissAction());
                    break;
                case 19:
                    {
                        CanvasAvatar.closeDialogs();
                        MapScreen.getInstance();
                        MapScreen.closeMenus();
                        lastMapType = -1;
                        MapService.getInstance().requestCommand(19, -1);
                        break;
                    }
                case 20:
                    GlobalService.getInstance().requestList((short) 0);
                    CanvasAvatar.closeDialogs();
                    break;
                case 21:
                    TravelManager.getInstance().openList();
                    break;
                case 23:
                    GlobalService.getInstance().requestInfo(9);
                    CanvasAvatar.closeDialogs();
                    break;
                case 24:
                    // A cached house owned by the local player is entered straight away. Any other
                    // case asks the server for the player's house.
                    if (HouseScreen.houseData != null && HouseScreen.houseOwnerId == GameMidlet.player.userId) {
                        HouseScreen.getInstance().enterHouse(HouseScreen.houseOwnerId, HouseScreen.houseData,
                                HouseScreen.houseStyle, HouseScreen.houseX, HouseScreen.houseY,
                                HouseScreen.houseWidth, HouseScreen.houseHeight);
                        break;
                    }
                    CanvasAvatar.closeDialogs();
                    HouseScreen.getInstance().requestHouse(GameMidlet.player.userId, true);
                    break;
                case 25:
                    HouseScreen.getInstance().openMenu();
                    break;
                case 27:
                case 56:
                    // The actor menu opens only in game mode 8 and never on maps 18, 108 or 109.
                    if (mapId != 18 && mapId != 109 && mapId != 108 && GameMidlet.gameMode == 8) {
                        MapScreen.getInstance().showActorMenu(GameMidlet.player);
                    }
                    break;
                case 28:
                    HouseScreen.getInstance().openFurniture();
                    break;
                case 29:
                    CanvasAvatar.closeDialogs();
                    MapService.getInstance().useItem(MapScreen.selectedItem);
                    break;
                case 52:
                    HouseScreen.getInstance().openStorage();
                    break;
                case 53:
                    {
                        HouseScreen.getInstance();
                        HouseScreen.leaveHouse();
                        break;
                    }
                case 54:
                    return MiniGameScreen.getInstance().onTap(touchX, touchY);
                case 55:
                    {
                        CanvasAvatar.closeDialogs();
                        GlobalService service = GlobalService.getInstance();
                        Logger.debug("requestChargeMoneyInfo");
                        service.createMessage((byte) -23);
                        service.send();
                        break;
                    }
                case 57:
                    {
                        MapScreen.getInstance();
                        MapScreen.closeMenus();
                        MapScreen.getInstance();
                        MapScreen.openTab((byte) 1);
                        break;
                    }
                case 58:
                    {
                        MapScreen.getInstance();
                        MapScreen.openTab((byte) 2);
                        break;
                    }
                case 59:
                    {
                        MapScreen.getInstance();
                        MapScreen.openTab((byte) 3);
                        break;
                    }
                case 62:
                    {
                        MapScreen.getInstance();
                        MapScreen.closeMenus();
                        MapScreen.getInstance();
                        MapScreen.openTab((byte) 6);
                        break;
                    }
                case 63:
                    {
                        MapScreen.getInstance();
                        MapScreen.openTab((byte) 7);
                        break;
                    }
                case 64:
                    {
                        MapScreen.getInstance();
                        MapScreen.openTab((byte) 8);
                        break;
                    }
                case 68:
                case 69:
                case 70:
                    {
                        TravelManager travelManager = TravelManager.getInstance();
                        // Codes 68, 69 and 70 become regions 1, 2 and 3.
                        command -= 67;
                        travelManager.selectRegion(command);
                        break;
                    }
                case 71:
                    CanvasAvatar.closeDialogs();
                    GlobalService.getInstance().requestAction((byte) -1);
                    break;
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                    {
                        // The current map and player position are stored before leaving so the
                        // player can be put back later.
                        MapScreen.returnMapId = mapId;
                        savedX = GameMidlet.player.x;
                        savedY = GameMidlet.player.y;
                        // Shop index 2 (code 74) under login type 1 requests list 4 instead of
                        // opening the shop.
                        if (command - 72 == 2 && CanvasAvatar.loginType == 1) {
                            CanvasAvatar.closeDialogs();
                            MapScreen.requestMode = 1;
                            MapScreen.requestPage = 0;
                            GlobalService.getInstance().requestList((short) 4);
                            break;
                        }
                        MapScreen.getInstance();
                        MapScreen.openShop(command - 72);
                        break;
                    }
                case 78:
                    MapScreen.getInstance().showInput(Texts.inputPrompt, 5);
                    break;
                case 83:
                    {
                        GameMap currentMap = CanvasAvatar.gameMap;
                        // Pixel-to-cell conversion; with cellSize 24, a tap at (50, 30) is cell
                        // (2, 1).
                        int cellX = touchX / cellSize;
                        int cellY = touchY / cellSize;
                        if (MapData.portals != null) {
                            for (int portalIndex = 0; portalIndex < MapData.portals.size(); portalIndex++) {
                                Portal portal = (Portal) MapData.portals.elementAt(portalIndex);
                                for (int cellIndex = 0; cellIndex < portal.cells.size(); cellIndex++) {
                                    MapPoint cell = (MapPoint) portal.cells.elementAt(cellIndex);
                                    // A portal cell matches only when its tag equals mapId + 1.
                                    // Only the first matching cell opens a confirm dialog, and
                                    // break dispatch leaves the switch so the tap still counts as
                                    // handled.
                                    if (cell.x == cellX && cell.y == cellY && mapId + 1 == cell.tag) {
                                        CanvasAvatar.confirmDialog.show(portal.name,
                                                new Command(Texts.confirmText, new EnterPortalAction(portal)),
                                                new Command(Texts.cancelText, new CancelAction()));
                                        break dispatch;
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 84:
                    {
                        HouseScreen.getInstance();
                        HouseScreen.setEditMode((byte) 2);
                        break;
                    }
                case 85:
                    {
                        HouseScreen.getInstance();
                        HouseScreen.setEditMode((byte) 3);
                        break;
                    }
                case 86:
                    {
                        // The placement slot is the linear tile offset from the plot origin. With
                        // 20 columns, a target index of 45 and an origin of 42 give slot 3, and
                        // one row down adds 20.
                        int target = getTileIndex(touchX, touchY);
                        int origin = getTileIndex(FarmPlot.origin.x, FarmPlot.origin.y);
                        HouseScreen.getInstance().placeItem(2, target - origin, HouseScreen.plotItemId);
                        break;
                    }
                case 87:
                    {
                        int target = getTileIndex(touchX, touchY);
                        int origin = getTileIndex(FishPond.origin.x, FishPond.origin.y);
                        HouseScreen.getInstance().placeItem(1, target - origin, HouseScreen.pondItemId);
                        break;
                    }
                case 89:
                    // Maps 108 and 109 request ranking 1, map 13 keeps the default 2, and every
                    // other map requests 3.
                    if (mapId != 108 && mapId != 109) {
                        if (mapId != 13) {
                            rankingType = 3;
                        }
                    } else {
                        rankingType = 1;
                    }
                    GlobalService.getInstance().requestRanking(rankingType);
                    CanvasAvatar.closeDialogs();
                    break;
                case 93:
                    MapScreen.getInstance().showInput(Texts.inputPrompt, 4);
                    break;
                case 94:
                    GlobalService.getInstance().requestRanking(4);
                    CanvasAvatar.closeDialogs();
                    break;
                case 95:
                    CanvasAvatar.closeDialogs();
                    HouseScreen.returnX = GameMidlet.player.x;
                    HouseScreen.returnY = GameMidlet.player.y;
                    TradeScreen.getInstance().openBuy(0, 0);
                    break;
                case 96:
                    CanvasAvatar.closeDialogs();
                    HouseScreen.returnX = GameMidlet.player.x;
                    HouseScreen.returnY = GameMidlet.player.y;
                    TradeScreen.getInstance().openSell(0, 0);
                    break;
                case 97:
                    {
                        HouseScreen.getInstance();
                        HouseScreen.openEditor();
                        break;
                    }
                case 98:
                    HouseScreen.getInstance().openDecor();
                    break;
                case 100:
                    {
                        MapScreen.getInstance();
                        MapScreen.openPanel(5);
                        break;
                    }
                case 101:
                    {
                        MapScreen.getInstance();
                        MapScreen.openPanel(6);
                        break;
                    }
                case 103:
                    {
                        MapScreen.getInstance();
                        MapScreen.openPanel(3);
                        break;
                    }
                case 104:
                    {
                        MapScreen.getInstance();
                        MapScreen.openPanel(4);
                        break;
                    }
                case 107:
                    CanvasAvatar.closeDialogs();
                    MapScreen.returnMapId = mapId;
                    savedX = GameMidlet.player.x;
                    savedY = GameMidlet.player.y;
                    GlobalService.getInstance().requestInfo(12);
                    break;
                case 108:
                case 109:
                    CanvasAvatar.closeDialogs();
                    MapScreen.requestMode = 1;
                    MapScreen.requestPage = 0;
                    savedX = GameMidlet.player.x;
                    savedY = GameMidlet.player.y;
                    GlobalService.getInstance().requestList((short) 4);
                    break;
                case 110:
                    CanvasAvatar.closeDialogs();
                    ActionService.getInstance().viewProfile(GameMidlet.player.userId);
                    break;
                case 111:
                    {
                        CanvasAvatar.closeDialogs();
                        GlobalService service = GlobalService.getInstance();
                        service.createMessage((byte) -105);
                        service.send();
                        break;
                    }
                case 112:
                    // Skipped while the player is already in action 14, so the move and the action
                    // are not sent twice.
                    if (GameMidlet.player.action != 14) {
                        TravelManager.getInstance().startX = GameMidlet.player.x;
                        TravelManager.getInstance().startY = GameMidlet.player.y;
                        Logger.debug("pppppppppppppppppp: " + TravelManager.getInstance().startX + "       "
                                + TravelManager.getInstance().startY + "       "
                                + (touchX / cellSize * cellSize + cellSize / 2 + 1) + "     "
                                + (touchY / cellSize * cellSize + 5));
                        // Snaps the target to the touched cell: x is the cell's left edge plus
                        // half a cell plus 1, and y is the cell's top plus 5. With cellSize 24, a
                        // tap at (50, 30) moves to (61, 29).
                        GameMidlet.player.moveTo(touchX / cellSize * cellSize + cellSize / 2 + 1,
                                touchY / cellSize * cellSize + 5);
                        MapScreen.getInstance();
                        // The map screen's player position is updated after moveTo so it reflects
                        // the new coordinates.
                        MapScreen.setPlayerPosition(GameMidlet.player.x, GameMidlet.player.y,
                                GameMidlet.player.direction);
                        GameMidlet.player.setAction((byte) 14);
                        ActionService.getInstance().sendAction(14);
                    }
                    break;
                default:
                    // Codes from -125 to -1 are list requests shifted by 125
                    if (command >= -125 && command < 0) {
                        CanvasAvatar.closeDialogs();
                        lastCommand = command;
                        GlobalService service = GlobalService.getInstance();
                        // -125 becomes list 0 and -2 becomes list 123. Code -1 never gets here
                        // because case -1 takes it first.
                        command += 125;
                        service.requestList((short) command);
                        return true;
                    }
                    // The guide only reacts to code 88 on the top row of cells, and only until
                    // guideShown is set.
                    if (!GameMidlet.player.guideShown && touchY / cellSize == 0 && command == 88) {
                        if (MapScreen.guideActive) {
                            GameMidlet.player.guideShown = true;
                            return handled;
                        }
                        MapService mapService = MapService.getInstance();
                        // guideRequested makes message 92 go out once. A second tap while waiting
                        // does nothing.
                        if (!MapScreen.guideRequested) {
                            MapScreen.guideRequested = true;
                            mapService.createMessage((byte) 92);
                            mapService.send();
                            return handled;
                        }
                    }
                    return handled;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Map 107 always uses background index 0. Maps outside bgIndexes or marked -1 clear every
     * background, cloud and icon image.
     */
    private void loadBackground(int map) {
        if (map != 107 && (map < 0 || map >= bgIndexes.length || bgIndexes[map] == -1)) {
            loadedBgIndex = -1;
            backgroundImage = null;
            cloudImage = null;
            cloudIcons = null;
        } else {
            // A missing background image forces the reload below even if the index looks
            // unchanged.
            if (backgroundImage == null) {
                loadedBgIndex = -1;
            }
            // Images are reloaded only for map 107, when the background index changes, or when the
            // map type differs from lastMapType.
            if (map == 107 || loadedBgIndex != bgIndexes[map] || lastMapType != mapType) {
                byte bgIndex;
                if (map == 107) {
                    bgIndex = 0;
                } else {
                    bgIndex = bgIndexes[map];
                }
                loadedBgIndex = bgIndex;
                // The file name joins the index and the map type with no separator; index 2 with
                // type 1 loads "may21.png" and "21.png".
                cloudImage = Utils.loadImage(new StringBuilder(String.valueOf(Texts.getAssetPath())).append("/bgHD/may")
                        .append(bgIndex).append(mapType).append(".png").toString());
                backgroundImage = Utils.loadImage(new StringBuilder(String.valueOf(Texts.getAssetPath())).append("/bgHD/")
                        .append(bgIndex).append(mapType).append(".png").toString());
                cloudIcons = new Bitmap[2];
                for (int iconIndex = 0; iconIndex < 2; iconIndex++) {
                    cloudIcons[iconIndex] = Utils.loadImage(new StringBuilder(String.valueOf(Texts.getAssetPath()))
                            .append("/iconMenu/cl").append(iconIndex).append(mapType).append(".png").toString());
                }
                // Both offsets are reset first, so background indexes not listed below keep 0.
                bgOffsetY = 0;
                cloudOffsetY = 0;
                // All offsets are multiples of Display.scale. Index 1 gives 25 and 20.
                if (loadedBgIndex == 1) {
                    bgOffsetY = Display.scale * 25;
                    cloudOffsetY += Display.scale * 20;
                    return;
                }
                if (loadedBgIndex == 0) {
                    bgOffsetY = Display.scale * 20;
                    cloudOffsetY = Display.scale * 2;
                    // Map 107 ends with a background offset of 0 and a cloud offset of 24 times
                    // the scale.
                    if (map == 107) {
                        bgOffsetY -= Display.scale * 20;
                        cloudOffsetY += Display.scale * 22;
                    }
                    return;
                }
                if (loadedBgIndex == 2) {
                    bgOffsetY = Display.scale * 10;
                    cloudOffsetY = Display.scale * 15;
                    return;
                }
                if (loadedBgIndex == 3) {
                    bgOffsetY = Display.scale * 33;
                    // Map type 1 on index 3 moves the background up by 12 scaled units (33 becomes
                    // 21) and sets clouds to 12.
                    if (mapType == 1) {
                        cloudOffsetY = Display.scale * 12;
                        bgOffsetY -= Display.scale * 12;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the actor is within touchRange cells of the player on both axes. Actors of
     * type 4 and 6 and the player itself never count.
     */
    private static boolean isActorNearby(int index) {
        Actor actor = (Actor) actors.elementAt(index);
        boolean near;
        // The cell distance uses integer division. With cellSize 24 and touchRange 2, a gap of 47
        // pixels is 1 cell and passes, while 48 pixels is 2 cells and fails.
        if (actor.type != 4 && actor != GameMidlet.player && actor.type != 6
                && Math.abs(actor.x - GameMidlet.player.x) / cellSize < touchRange
                && Math.abs(actor.y - GameMidlet.player.y) / cellSize < touchRange) {
            // A hidden player still counts as near but is not made the focused actor or the
            // selected player.
            if (actor.type != 0 || !((Player) actor).hidden) {
                focusedActor = actor;
            }
            if (actor.type == 0 && !((Player) actor).hidden) {
                MapScreen.selectedPlayer = (Player) actors.elementAt(index);
            }
            near = true;
        } else {
            near = false;
        }
        return near;
    }

    /**
     * Membership test for a fixed set of codes. Codes 52, 71, 95, 96 and the -125..-1 range are
     * also in isServerCommand.
     */
    private static boolean isLocalCommand(int command) {
        return command >= -125 && command < 0 || command == -1 || command == 108 || command == 109 || command == 57
                || command == 62 || command == 0 || command == 1 || command == 2 || command == 3 || command == 4
                || command == 5 || command == 6 || command == 7 || command == 8 || command == 12 || command == 11
                || command == 14 || command == 15 || command == 16 || command == 13 || command == 25 || command == 24
                || command == 52 || command == 53 || command == 9 || command == 58 || command == 63 || command == 59
                || command == 64 || command == 56 || command == 72 || command == 73 || command == 75 || command == 74
                || command == 76 || command == 77 || command == 21 || command == 68 || command == 69 || command == 70
                || command == 110 || command == 17 || command == 18 || command == 51 || command == 71 || command == 95
                || command == 96 || command == 19 || command == 10 || command == 111 || command == 112;
    }

    /**
     * Membership test for a fixed set of codes that overlaps isLocalCommand.
     */
    private static boolean isServerCommand(int command) {
        return command >= -125 && command < 0 || command == 55 || command == 93 || command == 78 || command == 89
                || command == 27 || command == 28 || command == 29 || command == 84 || command == 85 || command == 86
                || command == 83 || command == 87 || command == 54 || command == 67 || command == 81 || command == 71
                || command == 79 || command == 92 || command == 52 || command == 94 || command == 95 || command == 96
                || command == 97 || command == 98 || command == 100 || command == 103 || command == 101
                || command == 104 || command == 23 || command == 107;
    }

    private void loadMapImages(int map) {
        int copyIndex = 0;
        // mapImages stays null when image 0 is missing.
        mapImages = null;
        Bitmap[] bitmaps = new Bitmap[10];
        int count = 0;
        while (true) {
            if (count >= 10) {
                count = 0;
                break;
            }
            bitmaps[count] = Utils.loadImage(new StringBuilder(String.valueOf(Texts.getAssetPath())).append("/imageMap/")
                    .append(map).append("/").append(count).append(".png").toString());
            // Loading stops at the first missing number, so a gap in the file sequence hides every
            // later image.
            if (bitmaps[count] == null) {
                break;
            }
            count++;
        }
        if (count > 0) {
            mapImages = new Bitmap[count];
            for (; copyIndex < count; copyIndex++) {
                mapImages[copyIndex] = bitmaps[copyIndex];
            }
        }
        // The power line images are loaded without a check and may be null for maps that have
        // none.
        powerLine0 = Utils.loadImage(new StringBuilder(String.valueOf(Texts.getAssetPath())).append("/imageMap/")
                .append(map).append("/daydien0.png").toString());
        powerLine1 = Utils.loadImage(new StringBuilder(String.valueOf(Texts.getAssetPath())).append("/imageMap/")
                .append(map).append("/daydien1.png").toString());
        powerLine2 = Utils.loadImage(new StringBuilder(String.valueOf(Texts.getAssetPath())).append("/imageMap/")
                .append(map).append("/daydien2.png").toString());
    }

    // Center of the run of equal tiles starting at index, horizontal first, then vertical
    private static MapPoint findObjectCenter(int index) {
        // A horizontal run takes priority over a vertical one. A run that reaches the end of the
        // tiles array without a differing tile gives null.
        if (index + 1 < tiles.length && tiles[index] == tiles[index + 1]) {
            for (int end = index; end + 1 < tiles.length; end++) {
                if (tiles[end] != tiles[end + 1]) {
                    int size = cellSize;
                    // The point is moved one cell up when the run starts in one of the last two
                    // rows, and one cell down otherwise.
                    int shiftY = index / columns == rows - 1 || index / columns == rows - 2 ? -cellSize : size;
                    int left = tileX(index);
                    // The run spans end - index + 1 cells. With cellSize 24, a 3-tile run starting
                    // at column 2 has its center at 48 + 36 = 84.
                    int centerX = (end - index + 1) * cellSize / 2 + left;
                    int centerY = shiftY + (tileY(index) + cellSize / 2);
                    return new MapPoint(centerX, centerY);
                }
            }
        } else if (columns + index < tiles.length && tiles[index] == tiles[columns + index]) {
            for (int end = index; columns + end < tiles.length; end += columns) {
                if (tiles[end] != tiles[columns + end]) {
                    int shiftX = -cellSize;
                    // The point is moved one cell right for a run in column 0, and one cell left
                    // otherwise.
                    int centerX = (index % columns == 0 ? cellSize : shiftX) + (tileX(index) + cellSize / 2);
                    int top = tileY(index);
                    // The vertical run height in cells is (end - index) / columns + 1.
                    int centerY = ((end - index) / columns + 1) * cellSize / 2 + top;
                    return new MapPoint(centerX, centerY);
                }
            }
        }
        return null;
    }

    /**
     * visited is indexed [column][row]. The flat arrays use index row * columns + column, and
     * pathParent stores those indexes as short, which limits it to maps of at most 32767 cells.
     */
    private void initPathGrid() {
        short width = GameMap.columns;
        short height = GameMap.rows;
        visited = new boolean[width][];
        for (int column = 0; column < width; column++) {
            visited[column] = new boolean[height];
        }
        pathParent = new short[width * height];
        pathCost = new short[width * height];
        pathEstimate = new short[width * height];
    }

    /**
     * With 20 columns and cellSize 24, index 45 is column 5, so x is 120.
     */
    private static int tileX(int index) {
        return index % columns * cellSize;
    }

    private static void spawnParticles() {
        int index = 0;
        particles.removeAllElements();
        // Particles appear only on non-zero map types with particleMode set and effectState -1.
        // Otherwise the list is just emptied.
        if (mapType != 0 && particleMode != 0 && effectState == -1) {
            // Maps 9 and 12 start particles 98 pixels above a random height instead of 38.
            if (mapId != 9 && mapId != 12) {
                int count = Utils.random(CanvasAvatar.width / 10);
                for (; index < count; index++) {
                    particles.addElement(new MapPoint(Utils.random(columns * cellSize),
                            -(Utils.random(CanvasAvatar.height) + 38), Utils.random(4)));
                }
            } else {
                int count = Utils.random(CanvasAvatar.width / 10);
                for (; index < count; index++) {
                    particles.addElement(new MapPoint(Utils.random(columns * cellSize),
                            -(Utils.random(CanvasAvatar.height) + 98), Utils.random(4)));
                }
            }
        }
    }

    /**
     * With 20 columns and cellSize 24, index 45 is row 2, so y is 48.
     */
    private static int tileY(int index) {
        return index / columns * cellSize;
    }

    private void initClouds() {
        int index = 0;
        clouds = null;
        // No clouds are made for map type 1. The sizes below need backgroundImage and cloudIcons,
        // which loadBackground loads together with cloudImage.
        if (mapType != 1 && cloudImage != null) {
            clouds = new MapPoint[6];
            int lift = loadedBgIndex == 0 ? Display.scale * -10
                    : loadedBgIndex == 2 ? Display.scale * 5 : loadedBgIndex == 3 ? Display.scale * 25 : 0;
            for (; index < clouds.length; index++) {
                byte kind = (byte) Utils.random(2);
                // The x position is stored multiplied by 100.
                int startX = Utils.random(columns * cellSize + backgroundImage.getWidth()) * 100;
                int startY = -(backgroundImage.getHeight() / 2 + cloudIcons[kind].getHeight() + lift
                        + Utils.random(backgroundImage.getHeight() / 2));
                clouds[index] = new MapPoint(startX, startY);
                clouds[index].tag = kind;
                // Kind 1 clouds get a speed of 10 plus Utils.random(30), and kind 0 clouds get 30
                // plus Utils.random(30).
                if (clouds[index].tag == 1) {
                    clouds[index].speed = (short) (Utils.random(30) + 10);
                } else {
                    clouds[index].speed = (short) (Utils.random(30) + 30);
                }
            }
            Utils.cleanup();
        }
    }

    private static void clearObjects() {
        CanvasAvatar.effects.removeAllElements();
        mapObjects.removeAllElements();
        actors.removeAllElements();
        mapEffects.removeAllElements();
        // The draw lists are set to null rather than emptied, so they must be rebuilt before the
        // next draw.
        drawListBack = null;
        drawListMiddle = null;
        drawListFront = null;
    }

    /**
     * Map object coordinates are in cells. A new object with pixel coordinates is added, and the
     * shared MapData entry is left unchanged.
     */
    private static void loadMapObjects(int map) {
        for (int index = 0; index < MapData.objects.size(); index++) {
            MapObject object = (MapObject) MapData.objects.elementAt(index);
            if (object.mapId == map) {
                attachImage(object, MapData.getImage((int) object.imageId));
                mapObjects.addElement(new MapObject(object.mapId, object.x * cellSize, object.y * cellSize,
                        object.objectType, object.imageId));
            }
        }
        if (MapData.portals != null) {
            for (int index = 0; index < MapData.portals.size(); index++) {
                Portal portal = (Portal) MapData.portals.elementAt(index);
                for (int cellIndex = 0; cellIndex < portal.cells.size(); cellIndex++) {
                    MapPoint cell = (MapPoint) portal.cells.elementAt(cellIndex);
                    if (cell.tag == map) {
                        // Mark the portal cell so touches on it dispatch command 83
                        if (cell.y * columns + cell.x >= 0 && cell.y * columns + cell.x < tiles.length) {
                            tiles[cell.y * columns + cell.x] = 83;
                        }
                        addPortalEffect(portal.iconId, cell.x * cellSize + cellSize / 2,
                                cell.y * cellSize + cellSize / 2);
                    }
                }
            }
        }
    }

    public final void setTileSheet(byte area, byte[] data) {
        areaId = area;
        // The tile size is cellSize times the canvas zoom on both axes.
        tileSheet = new TileSheet(Utils.createImage(data), cellSize * CanvasAvatar.zoom, CanvasAvatar.zoom * cellSize);
        // Tiles are rebuilt after the sheet is replaced, and only then is loadState reset to 0.
        rebuildTiles();
        CanvasAvatar.loadState = 0;
    }
}
