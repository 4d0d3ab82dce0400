/*
 * Supplies one skin for the game's Painter interface. It loads bitmaps into its own static fields
 * and into static fields of many other screen classes, then draws HUD icons, bottom soft buttons,
 * popups, tab strips, text fields, progress bars and card faces, and turns touches into button
 * presses. Touch handling follows a press, drag, release cycle read from
 * CanvasAvatar.pressStarted, touchDown and tapReleased: indexAt, combine, chooseTarget and save
 * set small per-slot flags on press, clear them when the finger leaves a slot, and act on release,
 * while the matching draw methods use those flags as image or frame indexes so a held button looks
 * pressed. Assets come in load and free pairs (reset and update, hide and stop, dispose and
 * layout), and the constructor loads the rest. inBounds builds the tap context menu from nearby
 * actors and the place label found by placeNameAt, whose labels setMode fills in one of two
 * languages.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class FarmMenu implements Painter {

    static {
        int[] colors = new int[3];
        colors[0] = -15881550;
        colors[1] = -8724780;
    }

    /**
     * Loads the skin's fixed assets and sets layout values that other classes read. Nearly every
     * target is static, so creating another FarmMenu loads and replaces all of them again.
     */
    public FarmMenu() {
        int i = 0;
        cardOffsetX = 36;
        cardOffsetY = 49;
        idleTimer = -1;
        pendingEvents = new Vector();
        touchActive = false;
        chatIconFlag = 0;
        msgIconFlag = 0;
        menuIconFlag = 0;
        msgIndex = 0;
        chatIndex = 0;
        closeFlag = 0;
        menuOpenFlag = false;
        TextInputField.keyboardMode = 8;
        TextInputField.textColor = 8;
        ShopPanel.sizes = (new int[] {
            -13255770, -14398638, -8724780, -14060693, -75520, -9734656
        });
        // The pack is chosen by scaleFactor. Every PackFile.loadImage call below must come before
        // PackFile.instance is dropped.
        PackFile.open2((new StringBuilder()).append(Strings.main).append(Strings.packSuffixes[CanvasAvatar.scaleFactor]).toString());
        Actor2.spriteLayerB = FrameImage.loadImage("5", 50, 48);
        Actor2.spriteLayerC = FrameImage.loadImage("2", 11, 10);
        CanvasAvatar.transitionTable = PackFile.loadImage("transtab");
        GameState.barImage = PackFile.loadImage("bar");
        MonsterAi.sprites[0] = PackFile.loadImage("s1");
        MonsterAi.sprites[1] = PackFile.loadImage("s2");
        ScrollableMenu.instance = FrameImage.loadImage("cmd", 24, 24);
        CircleMenuScreen.cursorImage = FrameImage.loadImage("go", 24, 24);
        GameState.arrowImage = PackFile.loadImage("arF");
        GameState.iconFrames = FrameImage.loadImage("icon", 17, 19);
        Actor2.spriteLayerA = new FrameImage(PackFile.loadImage("dauhoathi"), 9, 9);
        TextInputField.fieldCallback = FrameImage.loadImage("tb", 30, 30);
        // In msgImages and BaseScreen.sharedImages, index 0 is the idle icon and index 1 the
        // pressed one; drawOverlay indexes them with the 0/1 flags msgIndex and chatIndex that
        // save sets.
        BaseScreen.sharedImages = new Bitmap[2];
        msgImages = new Bitmap[2];
        FriendListScreen.iconImages = new Bitmap[2];
        FriendListScreen.frameImages = new Bitmap[2];
        // The close0/close1 files go into FriendListScreen.frameImages and the closenot0/closenot1
        // files into iconImages; renderSprite and renderBatch draw iconImages for the framed style
        // and frameImages for the flat style.
        for(int j = 0; j < 2; j++)
        {
            BaseScreen.sharedImages[j] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/chat").append(j).append(".png").toString());
            msgImages[j] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/msg").append(j).append(".png").toString());
            FriendListScreen.frameImages[j] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/close").append(j).append(".png").toString());
            FriendListScreen.iconImages[j] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/closenot").append(j).append(".png").toString());
        }

        transTile = PackFile.loadImage("trans");
        // Past this point nothing reads the pack; System.gc asks the runtime to reclaim it, and
        // every later image in the constructor comes from a single asset file under the base path.
        PackFile.instance = null;
        System.gc();
        // Used as the height of each soft-button hit box in pickItem and as the vertical band in
        // drawButtonLabel; with 29 the label sits at y + 14 minus half a text line.
        GameScreen.gold = 29;
        // Two rows of four arrow icons, files a00 to a13. renderAt uses column 0 above the pad
        // centre, 1 below it, 2 to its left and 3 to its right, and picks the row from the
        // matching touch flag divided by 5.
        ShopPanel.shopIcons = new Bitmap[2][];
        for(int a = 0; a < ShopPanel.shopIcons.length; a++)
        {
            ShopPanel.shopIcons[a] = new Bitmap[4];
            for(int k = 0; k < ShopPanel.shopIcons[a].length; k++)
                ShopPanel.shopIcons[a][k] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/ios/a").append(a).append(k).append(".png").toString());

        }

        // Needs ShopPanel.shopIcons[0][2] from the loop above. A 40 px image gives a spacing of
        // 44.
        BusyIndicator.spacing = ShopPanel.shopIcons[0][2].getHeight() + 4;
        // 20 px frames: renderSprite uses frames 0 and 1 as the top-left and top-right corners and
        // frames 3 and 2 as the bottom-left and bottom-right, while popupBackImages 0 to 3 are its
        // top, bottom, left and right edge tiles.
        popupBackFrame = new FrameImage(GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/popupBack.png").toString()), 20, 20);
        popupBackImages = new Bitmap[4];
        // i is still 0 from its declaration at the top of the constructor, so all four edge tiles
        // load.
        for(; i < 4; i++)
        {
            popupBackImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/popupBack").append(i).append(".png").toString());
        }
        new FrameImage(GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/effectPopupBack.png").toString()), 100, 50);
        // Frames 0 and 1 of each sheet are a tab's left and right ends, with the matching single
        // image tiled between them by renderBatch; the focus set draws the tabs that are not
        // selected and the notfocus set draws the selected one.
        tabNotFocusSheet = new FrameImage(GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/tabnotfocus.png").toString()), 12, 42);
        tabFocusSheet = new FrameImage(GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/tabfocus.png").toString()), 12, 35);
        tabNotFocusImage = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/tabnotfocus1.png").toString());
        tabFocusImage = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/tabfocus1.png").toString());
        messageInImage = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/imgMessIn.png").toString());
        // Frame 0 is the empty box and frame 1 is drawn over it when renderFlagged is asked to
        // show it checked.
        checkBox = new FrameImage(GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/check.png").toString()), 20, 20);
    }

    /**
     * Draws one soft button whose horizontal centre is x and whose top is y, then puts the label
     * in the middle of the 29 px GameScreen.gold band. buttonIndex picks buttonImages 0 or 1;
     * callers pass a state divided by 3, so the state 4 that chooseTarget sets on press gives 1
     * and the idle state 0 gives 0.
     */
    private static void drawButtonLabel(Painter2 g, int x, int y, int buttonIndex, String text)
    {
        Painter2.drawBitmapAnchored(buttonImages[buttonIndex], x - ShopPanel.buttonWidth / 2, y, 0);
        TextRenderer.plainFont.drawString(g, text, x, y + GameScreen.gold / 2 - TextRenderer.getLineHeight() / 2, 2);
    }

    // Label of the place whose map cell is at the given position, or null.
    private static String placeNameAt(int x, int y)
    {
        // The label fields are filled by setMode, so it must have run first; until then those
        // cases yield null, which inBounds treats the same as no place.
        int code = GameMap.cellCode(x, y);
        String name = null;
        switch(code)
        {
        // -1 gets the general menu label; other codes from -125 to -2 reach the default branch and
        // get a fixed Vietnamese label that setMode does not switch.
        case -1:
            name = Strings.menu;
            break;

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
            name = labelPark;
            break;

        case 9:
            name = labelEntertainment;
            break;

        case 12:
            name = labelPark;
            break;

        case 13:
            name = labelFishing;
            break;

        case 14:
            name = labelAnabas;
            break;

        case 15:
            name = labelSnakehead;
            break;

        case 16:
            name = labelShark;
            break;

        case 17:
            name = labelSuburb;
            break;

        case 18:
            name = labelPrison;
            break;

        case 21:
            name = labelHouseRoad;
            break;

        case 24:
            name = labelFarm;
            break;

        case 25:
            name = labelFarmRoad;
            break;

        // These codes yield Strings.emptyString rather than null, so inBounds still counts the
        // cell as a place and adds a menu item for it.
        case 27:
        case 56:
            name = Strings.emptyString;
            break;

        case 28:
            name = labelWarehouse;
            break;

        case 29:
            name = Strings.emptyString;
            break;

        case 55:
            name = labelBank;
            break;

        case 52:
            name = labelShop;
            break;

        case 57:
        case 62:
            name = labelShop;
            break;

        case 59:
        case 64:
            name = labelShop;
            break;

        case 58:
        case 63:
            name = labelMuseum;
            break;

        case 53:
            name = labelFarmFriend;
            break;

        case 54:
            name = labelFishingRod;
            break;

        case 68:
        case 69:
        case 70:
            name = placeNameVi;
            break;

        case 71:
            name = ticketAgentVi;
            break;

        case 72:
            name = Strings.boardNamesShort[0];
            break;

        case 73:
            name = Strings.boardNamesShort[1];
            break;

        case 76:
            name = Strings.boardNamesShort[2];
            break;

        // The label depends on CanvasAvatar.maxLoad: any non-zero value gives the first short
        // board name, zero gives the third.
        case 77:
            name = CanvasAvatar.maxLoad != 0 ? Strings.boardNamesShort[0] : Strings.boardNamesShort[2];
            break;

        case 78:
            name = labelPetFood;
            break;

        case 93:
            name = labelFood;
            break;

        case 83:
            name = Strings.emptyString;
            break;

        case 84:
            name = labelFeedPig;
            break;

        case 85:
            name = labelFeedDog;
            break;

        case 86:
            name = labelGetMilk;
            break;

        case 87:
            name = labelGetEgg;
            break;

        case 89:
            name = labelFarmTop;
            break;

        case 108:
        case 109:
            name = labelGuild;
            break;

        // Codes of 0 and above that no case lists return null, and so does anything below -125.
        default:
            if(code >= -125 && code < 0)
                name = "V\u00e0o";
            break;
        }
        return name;
    }

    /**
     * Finds which bottom soft button the current touch is over: 1 left, 2 centre, 3 right, -1
     * none. Slots that are null or have an empty label are skipped, and the first hit in left,
     * centre, right order wins. The do/while(false) only serves to give break as an early exit.
     */
    private static int hitTestSlots(MenuItem left, MenuItem center, MenuItem right)
    {
        int column = -1;
        do
        {
            if(left != null && !left.label.equals(""))
            {
                // A posX of -1 means the default bottom-bar slot; otherwise posX/posY is the
                // button's top-left corner. Default boxes are buttonWidth by buttonHeight with
                // their bottom on panelHeight, the left one 4 px from the screen edge.
                if(left.posX != -1 ? CanvasAvatar.isTouchInRect(left.posX, left.posY, ShopPanel.buttonWidth, ShopPanel.buttonHeight) : CanvasAvatar.isTouchInRect(4, CanvasAvatar.panelHeight - ShopPanel.buttonHeight, ShopPanel.buttonWidth, ShopPanel.buttonHeight))
                {
                    column = 1;
                    break;
                }
            }
            if(center != null && !center.label.equals(""))
            {
                // The default centre box starts at screenWidth/2 - buttonWidth/2: for a 480 px
                // screen and an 84 px button it spans 198 to 282.
                if(center.posX != -1)
                {
                    if(CanvasAvatar.isTouchInRect(center.posX, center.posY, ShopPanel.buttonWidth, ShopPanel.buttonHeight))
                    {
                        column = 2;
                        break;
                    }
                } else
                if(CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth / 2 - ShopPanel.buttonWidth / 2, CanvasAvatar.panelHeight - ShopPanel.buttonHeight, ShopPanel.buttonWidth, ShopPanel.buttonHeight))
                {
                    column = 2;
                    break;
                }
            }
            if(right == null || right.label.equals(""))
                break;
            // A custom-positioned right slot ends the search whether or not it was hit; only the
            // default slot goes on to the box 4 px in from the right edge, 392 to 476 for a 480 px
            // screen and an 84 px button.
            if(right.posX != -1)
            {
                if(CanvasAvatar.isTouchInRect(right.posX, right.posY, ShopPanel.buttonWidth, ShopPanel.buttonHeight))
                    column = 3;
                break;
            }
            if(CanvasAvatar.isTouchInRect((CanvasAvatar.screenWidth - 4) - ShopPanel.buttonWidth, CanvasAvatar.panelHeight - ShopPanel.buttonHeight, ShopPanel.buttonWidth, ShopPanel.buttonHeight))
            {
                column = 3;
                break;
            }
        } while(false);
        return column;
    }

    /**
     * Virtual pad around a centre (x, y) made of four 40x40 boxes centred 40 px to the right,
     * left, below and above. Returns 3 for the box at x+40, 1 for x-40, 4 for y+40 and 2 for y-40,
     * but only on the call where the touch is released; every other call returns -1.
     */
    @Override
    public int indexAt(int x, int y)
    {
        int index = -1;
        // On press, the first box under the finger sets its flag and consumes the press. (x + 40)
        // - 20 with width 40 covers x+20 to x+60, so a press at (x+45, y) sets touchLeftFlag, and
        // a release there returns 3.
        if(CanvasAvatar.pressStarted)
            if(CanvasAvatar.isTouchInRect((x + 40) - 20, y - 20, 40, 40))
            {
                touchActive = true;
                CanvasAvatar.pressStarted = false;
                touchLeftFlag = 1;
            } else
            if(CanvasAvatar.isTouchInRect((x - 40) - 20, y - 20, 40, 40))
            {
                touchActive = true;
                CanvasAvatar.pressStarted = false;
                touchRightFlag = 1;
            } else
            if(CanvasAvatar.isTouchInRect(x - 20, (y + 40) - 20, 40, 40))
            {
                touchActive = true;
                CanvasAvatar.pressStarted = false;
                touchDownFlag = 1;
            } else
            if(CanvasAvatar.isTouchInRect(x - 20, (y - 40) - 20, 40, 40))
            {
                touchActive = true;
                CanvasAvatar.pressStarted = false;
                touchUpFlag = 1;
            }
        // touchActive stays true from a pad press until the next release, so the drag and release
        // checks are skipped for touches that started elsewhere. While the finger is held, a flag
        // is dropped once the finger leaves its box and is not set again on return.
        if(touchActive)
        {
            if(CanvasAvatar.touchDown)
            {
                if(!CanvasAvatar.isTouchInRect((x + 40) - 20, y - 20, 40, 40))
                    touchLeftFlag = 0;
                if(!CanvasAvatar.isTouchInRect((x - 40) - 20, y - 20, 40, 40))
                    touchRightFlag = 0;
                if(!CanvasAvatar.isTouchInRect(x - 20, (y + 40) - 20, 40, 40))
                    touchDownFlag = 0;
                if(!CanvasAvatar.isTouchInRect(x - 20, (y - 40) - 20, 40, 40))
                    touchUpFlag = 0;
            }
            // A release ends the gesture even when no flag is left, which happens if the finger
            // slid off its box; the result is then -1.
            if(CanvasAvatar.tapReleased)
            {
                CanvasAvatar.pressStarted = false;
                touchActive = false;
                if(touchLeftFlag == 1)
                {
                    touchLeftFlag = 0;
                    index = 3;
                } else
                if(touchRightFlag == 1)
                {
                    touchRightFlag = 0;
                    index = 1;
                } else
                if(touchDownFlag == 1)
                {
                    touchDownFlag = 0;
                    index = 4;
                } else
                if(touchUpFlag == 1)
                {
                    touchUpFlag = 0;
                    index = 2;
                }
            }
        }
        return index;
    }

    /**
     * Hit test for the soft buttons that drawTriple draws: 0 left, 1 centre, 2 right, -1 none.
     * Nothing hits until reset has loaded buttonImages. Each box is BaseScreen.sharedIndexA wide
     * (86 after destroy) and GameScreen.gold tall (29); a custom posX is the button's centre, so
     * the box starts 43 px left of it. Unlike hitTestSlots, labels are not checked, and left and
     * centre return at once, so they win over the right slot.
     */
    @Override
    public int pickItem(MenuItem left, MenuItem center, MenuItem right)
    {
        int result = -1;
        if(buttonImages != null)
        {
            // Default slots use the touchPoints that destroy computes, with the box top at the
            // screen height minus the button height minus 3, the same spot drawTriple draws at.
            if(left != null)
                if(left.posX != -1)
                {
                    if(CanvasAvatar.isTouchInRect(left.posX - BaseScreen.sharedIndexA / 2, left.posY, BaseScreen.sharedIndexA, GameScreen.gold))
                        return 0;
                } else
                if(CanvasAvatar.isTouchInRect(CanvasAvatar.touchPoints[0].x, (CanvasAvatar.screenHeight - ShopPanel.buttonHeight) - 3, BaseScreen.sharedIndexA, GameScreen.gold))
                    return 0;
            if(center != null)
                if(center.posX != -1)
                {
                    if(CanvasAvatar.isTouchInRect(center.posX - BaseScreen.sharedIndexA / 2, center.posY, BaseScreen.sharedIndexA, GameScreen.gold))
                        return 1;
                } else
                if(CanvasAvatar.isTouchInRect(CanvasAvatar.touchPoints[1].x, (CanvasAvatar.screenHeight - ShopPanel.buttonHeight) - 3, BaseScreen.sharedIndexA, GameScreen.gold))
                    return 1;
            if(right != null)
                if(right.posX != -1)
                {
                    if(CanvasAvatar.isTouchInRect(right.posX - BaseScreen.sharedIndexA / 2, right.posY, BaseScreen.sharedIndexA, GameScreen.gold))
                        result = 2;
                } else
                if(CanvasAvatar.isTouchInRect(CanvasAvatar.touchPoints[2].x, (CanvasAvatar.screenHeight - ShopPanel.buttonHeight) - 3, BaseScreen.sharedIndexA, GameScreen.gold))
                    result = 2;
        }
        return result;
    }

    /**
     * Loads the menu icon and button images once; menuActionImages being null is the only check,
     * and update clears it so the next call reloads. ShopPanel.buttonWidth and buttonHeight are
     * taken from buttonImages[1] before destroy runs, because destroy places the default
     * soft-button touch points from those sizes.
     */
    @Override
    public void reset()
    {
        if(menuActionImages == null)
        {
            menuActionImages = new Bitmap[2];
            feelImages = new Bitmap[2];
            actionImages = new Bitmap[2];
            menuImages = new Bitmap[2];
            rotaImages = new Bitmap[2];
            for(int i = 0; i < 2; i++)
            {
                menuActionImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/menuAction").append(i).append(".png").toString());
                actionImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/action").append(i).append(".png").toString());
                feelImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/feel").append(i).append(".png").toString());
                menuImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/menu").append(i).append(".png").toString());
                rotaImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/rota").append(i).append(".png").toString());
            }

            ScrollableMenu.instanceAlt = new FrameImage(GameUtil.loadAssetBitmap("nm/menu/backcmd.png"), 30, 30);
            GameUtil.loadAssetBitmap("nm/menu/menuTab.png");
            buttonImages = new Bitmap[2];
            for(int i = 0; i < 2; i++)
                buttonImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/iconMenu/button").append(i).append(".png").toString());

            ShopPanel.buttonWidth = buttonImages[1].getWidth();
            ShopPanel.buttonHeight = buttonImages[1].getHeight();
            destroy();
            GameUtil.loadAssetBitmap("nm/menu/arrowMenu.png");
            BusyIndicator.spinner = new FrameImage(GameUtil.loadAssetBitmap("nm/menu/busyA.png"), 16, 16);
        }
    }

    /**
     * Fills the place labels used by placeNameAt: 0 gives Vietnamese, any other value gives
     * English. reload calls it with 0 or 1 after switching CanvasAvatar.texts.
     */
    @Override
    public void setMode(int mode)
    {
        if(mode == 0)
        {
            labelBank = "ATM";
            labelGuild = "H\u1ED9i \u0111\u00E1nh c\u1EDD";
            labelShop = "C\u1EEDa h\u00E0ng";
            labelPark = "C\u00F4ng vi\u00EAn";
            labelAnabas = "khu c\u00e2u c\u00e1 r\u00f4";
            labelSnakehead = "khu c\u00e2u c\u00e1 l\u00f3c";
            labelShark = "khu c\u00e2u c\u00e1 m\u1eadp";
            labelFishing = "khu c\u00e2u c\u00e1";
            labelPrison = "Nh\u00e0 giam";
            labelSuburb = "Khu ngo\u1ea1i \u00f4";
            labelFarmRoad = "\u0110\u01B0\u1EDDng v\u00E0o n\u00F4ng tr\u1EA1i";
            labelFarm = "N\u00F4ng tr\u1EA1i";
            labelFarmFriend = "N\u00f4ng tr\u1ea1i b\u1ea1n b\u00e8";
            labelEntertainment = "Khu gi\u1EA3i tr\u00ED";
            labelMuseum = "Th\u1EA9m m\u1EF9 vi\u1EC7n";
            labelWarehouse = "Nh\u00E0 kho";
            labelFood = "Th\u1EE9c \u0103n";
            labelPetFood = "Th\u1EE9c \u0103n th\u00FA nu\u00F4i";
            labelFeedPig = "Cho heo \u0103n";
            labelFeedDog = "Cho b\u00f2 \u0103n";
            labelGetMilk = "L\u1EA5y s\u1EEFa";
            labelGetEgg = "L\u1EA5y tr\u1EE9ng";
            labelFarmTop = "TOP n\u00f4ng tr\u1ea1i";
            labelFishingRod = "C\u00e2u c\u00e1";
            labelHouseRoad = "\u0110\u01B0\u1EDDng v\u00E0o nh\u00E0";
            placeNameVi = "V\u00E0o nh\u00E0";
            ticketAgentVi = "Qu\u00E0y v\u00E9";
        } else
        {
            labelBank = "Bank";
            labelGuild = "Casino";
            labelShop = "Shop";
            labelPark = "Park";
            labelAnabas = " Area anabas";
            labelSnakehead = "Area Snakehead  fish";
            labelShark = " Area shark";
            labelFishing = " Area fishing";
            labelSuburb = "Area suburban";
            labelPrison = "Prison";
            labelFarmRoad = "Farm road";
            labelFarm = "Farm";
            labelFarmFriend = "Farm Friend";
            labelEntertainment = "Entertaiment";
            labelMuseum = "Th\u1EA9m m\u1EF9 vi\u1EC7n";
            labelWarehouse = "Warehouse";
            labelFood = "Food";
            labelPetFood = "Pet Food";
            labelFeedPig = "Feed Pig";
            labelFeedDog = "Feed Dog";
            labelGetMilk = "Get Milk";
            labelGetEgg = "Get Egg";
            labelFarmTop = "TOP Farm";
            labelFishingRod = "Fishing";
            labelHouseRoad = "House Road";
            placeNameVi = "Go to House";
            ticketAgentVi = "ticket agent";
        }
    }

    /**
     * Uses the rectangle only to find its middle: the money icon is drawn with anchor 3 at (x +
     * w/2, y + h/2), so (10, 20, 100, 40) puts it at (60, 40). moneyIconImage comes from dispose
     * and is cleared by layout.
     */
    @Override
    public void fillRect(int x, int y, int w, int h)
    {
        Painter2.drawBitmapAnchored(moneyIconImage, x + w / 2, y + h / 2, 3);
    }

    /**
     * Fixes a 255 by 155 panel and derives the three slot rects and the avatar point from it. The
     * x argument is halved and half the panel height subtracted to give panelY: x = 480 gives 240
     * - 77 = 163. panelX centres the width on CanvasAvatar.centerX. Each slot rect is 115 tall and
     * all share one y; their x values are panelY + zero plus 10, 52 and 93, so with zero at 18
     * (set by resume) and panelY 163 they are 191, 233 and 274.
     */
    @Override
    public void drawSlot(GameController session, int x)
    {
        session.panelWidth = 255;
        session.panelHeight = 155;
        session.panelY = x / 2 - session.panelHeight / 2;
        session.panelX = CanvasAvatar.centerX - session.panelWidth / 2;
        session.firstRect.height = 115;
        session.firstRect.x = (session.panelY + 10 + BaseScreen.zero);
        session.firstRect.y = (session.panelX + session.panelWidth - 115 - 30);
        session.secondRect.x = (session.panelY + 5 + BaseScreen.zero + 47);
        session.secondRect.y = (session.panelX + session.panelWidth - 115 - 30);
        session.secondRect.height = 115;
        session.thirdRect.x = (session.panelY + 5 + BaseScreen.zero + 88);
        session.thirdRect.y = (session.panelX + session.panelWidth - 115 - 30);
        session.thirdRect.height = 115;
        session.avatarY = session.panelX + 65;
        session.avatarX = session.panelY + session.panelHeight - 52;
    }

    /**
     * Draws one card. A cellIndex of -1 shows the back; otherwise cellIndex / 4 picks an entry of
     * order and cellIndex % 4 the column, giving image order[...] * 4 + column, so cellIndex 6
     * with order[1] = 3 gives 12 + 2 = 14. Entries of order must stay within 0 to 12 to index the
     * 52 faces that hide loads, and cardOffsetX/Y move the sprite position to the image's
     * top-left.
     */
    @Override
    public void setScene(Cursor cardSprite)
    {
        if(cardSprite.cellIndex == -1)
            Painter2.drawBitmapAnchored(cardBackImage, cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
        else
            Painter2.drawBitmapAnchored(cardImages[(cardSprite.order[cardSprite.cellIndex / 4] << 2) + cardSprite.cellIndex % 4], cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
    }

    /**
     * Covers the screen plus one menu-bar row with transTile in fixed 80 px steps, whatever the
     * bitmap's real size. One extra column and row cover the remainder: a 480 by 800 screen with a
     * 60 px row gives 7 columns and 11 rows.
     */
    @Override
    public void render(Painter2 g)
    {
        Painter2.clipRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight + CanvasAvatar.rowHeight);
        int transwidth = 80;
        int transheight = 80;
        int transcolumn = CanvasAvatar.screenWidth / transwidth + 1;
        int transrow = (CanvasAvatar.screenHeight + CanvasAvatar.rowHeight) / transheight + 1;
        for (int j = 0; j < transcolumn; j++) {
            for (int k = 0; k < transrow; k++) {
                Painter2.drawBitmapAnchored(transTile, j * transwidth, k * transheight, 0);
            }
        }
    }

    /**
     * Draws the four pad arrows at the points indexAt tests, 40 px from (x, y): the icon at x-40
     * follows touchRightFlag and the one at x+40 follows touchLeftFlag, matching the flag indexAt
     * sets for each box.
     */
    @Override
    public void renderAt(Painter2 g, int x, int y)
    {
        CanvasAvatar.applyCameraOffset(g);
        Painter2.drawBitmapAnchored(ShopPanel.shopIcons[touchRightFlag / 5][2], x - 40, y, 3);
        Painter2.drawBitmapAnchored(ShopPanel.shopIcons[touchLeftFlag / 5][3], x + 40, y, 3);
        Painter2.drawBitmapAnchored(ShopPanel.shopIcons[touchUpFlag / 5][0], x, y - 40, 3);
        Painter2.drawBitmapAnchored(ShopPanel.shopIcons[touchDownFlag / 5][1], x, y + 40, 3);
    }

    /**
     * Draws the character panel: a colour band behind the arrows, two gender frames 21 px either
     * side of the middle with their captions, the left and right arrow icons, the player preview,
     * and the name and money lines. genderImage must have been loaded by flush. A gender of 2
     * swaps which frame each side shows. A press value of 3 or more picks the pressed arrow icon,
     * and the icon moves outward by half the value, so 5 gives menuIcons[2] shifted 2 px left.
     */
    @Override
    public void renderFrame(Painter2 g, int gender, int leftPress, int rightPress)
    {
        g.setColor(5299141);
        g.fillRect(4, ShopPanel.cellHeight + 20 + TextRenderer.getLineHeight() / 2 + 15, ShopPanel.getInstance().width - 8, 50);
        genderImage.drawFrameAt(gender == 2 ? 1 : 0, ShopPanel.getInstance().width / 2 - 21, ShopPanel.cellHeight + 20, 0, 3);
        genderImage.drawFrameAt(gender == 2 ? 0 : 1, ShopPanel.getInstance().width / 2 + 21, ShopPanel.cellHeight + 20, 0, 3);
        TextRenderer.boldFont.drawString(g, Strings.genders[0], ShopPanel.getInstance().width / 2 - 22, ShopPanel.cellHeight + 20 - TextRenderer.getLineHeight() / 2, 2);
        TextRenderer.boldFont.drawString(g, Strings.genders[1], ShopPanel.getInstance().width / 2 + 21, ShopPanel.cellHeight + 20 - TextRenderer.getLineHeight() / 2, 2);
        Painter2.drawBitmapAnchored(BattleMenu.getInstance().menuIcons[leftPress / 3 == 0 ? 0 : 2], ShopPanel.getInstance().width / 2 - 45 - leftPress / 2, ShopPanel.cellHeight + TextRenderer.getLineHeight() / 2 + 60, 3);
        Painter2.drawBitmapAnchored(BattleMenu.getInstance().menuIcons[rightPress / 3 == 0 ? 1 : 3], ShopPanel.getInstance().width / 2 + 45 + rightPress / 2, ShopPanel.cellHeight + TextRenderer.getLineHeight() / 2 + 60, 3);
        GameMidlet.player.paintExtra(g, ShopPanel.getInstance().width / 2 + 1, ShopPanel.cellHeight + 87, false);
        TextRenderer.plainFont.drawString(g, (new StringBuilder()).append(Strings.nameLabel).append(GameMidlet.player.nameText).toString(), ShopPanel.getInstance().width / 2, ShopPanel.cellHeight + 100, 2);
        TextRenderer.plainFont.drawString(g, (new StringBuilder()).append(Strings.moneyLabel).append(GameMidlet.player.displayText).toString(), ShopPanel.getInstance().width / 2, ShopPanel.cellHeight + 115, 2);
        CanvasAvatar.applyCameraOffset(g);
        g.setColor(0);
    }

    /**
     * Draws a single-line text field. The frame is w + 14 px wide starting at x - 7: frame 3 is
     * the left cap, frame 5 the right cap, and frame 4 tiles between them in 29 px steps, with one
     * more frame 4 placed just before the right cap to cover any remainder. For w = 130 that gives
     * 2 tiles at x+22 and x+51, the extra tile at x+79, and the cap at x+108.
     */
    @Override
    public void renderWithItem(Painter2 g, int x, int y, int w, int h, TextInputField field)
    {
        TextInputField.fieldCallback.drawFrame(3, x - 7, y);
        for(int i = 0; i < (w + 14) / 29 - 2; i++)
            TextInputField.fieldCallback.drawFrame(4, x - 7 + 29 + i * 29, y);
        TextInputField.fieldCallback.drawFrame(4, x - 7 + (w + 14) - 29 - 29, y);
        TextInputField.fieldCallback.drawFrame(5, x - 7 + (w + 14) - 29, y);
        // Text is clipped 3 px inside the frame so that long input stays within the caps; the hint
        // is drawn only while the text is empty.
        Painter2.clipRect(x + 3, y + 1, w - 8, h - 4);
        g.setColor(0);
        if(field.text.equals(""))
            TextRenderer.menuFont.drawString(g, field.hint, x + (field.textOffset + 4), (h - TextRenderer.menuFont.lineHeight()) / 2 + y + 3, 0);
        else
            TextRenderer.menuFont.drawString(g, field.text, x + (field.textOffset + 4), (h - TextRenderer.menuFont.lineHeight()) / 2 + y + 3, 0);
        // The caret is drawn only for the active field, placed after the measured width of the
        // text before caretIndex, and it shows on 3 of every 8 frames (counter remainders 5 to 7).
        if(field.isActive())
        {
            int inputType = field.inputType;
            g.setColor(0);
            // blinking caret
            if(CanvasAvatar.frameCounter % 8 > 4)
                g.fillRect(field.textOffset + 4 + x + TextRenderer.menuFont.getWidth(field.text.substring(0, field.caretIndex)) - 1 + 1, y + 6, 1, h - 12);
        }
    }

    /**
     * Draws the box at frame 0, adds the tick frame on top when flag is set, and writes the
     * Strings.remember label 25 px to the right.
     */
    @Override
    public void renderFlagged(Painter2 g, int x, int y, boolean flag)
    {
        checkBox.drawFrame(0, x, y + TextRenderer.labelFont.lineHeight() / 2);
        if(flag)
            checkBox.drawFrame(1, x, y + TextRenderer.labelFont.lineHeight() / 2);
        TextRenderer.labelFont.drawString(g, Strings.remember, x + 25, y + checkBox.frameHeight / 2 + 2, 0);
    }

    /**
     * Draws a progress bar from GameState.barImage, centred on x. The fill is percent of the bar
     * width, clamped between 0 and width - 8 so that it stays within the 4 px margins: with a 100
     * px bar, 50 gives 50 and 95 gives 92. The fill is a 10 px body, a 1 px highlight line and a 1
     * px end mark at its right edge; the number is written to the right of the bar only when
     * percent is above 0.
     */
    @Override
    public void drawText(Painter2 g, String label, int x, int y, int percent)
    {
        Painter2.drawBitmapAnchored(GameState.barImage, x, y + 2, 17);
        int width = GameState.barImage.getWidth();
        int fill = percent * width / 100;
        if(fill > width - 8)
            fill = width - 8;
        if(fill < 0)
            fill = 0;
        int height = GameState.barImage.getHeight();
        if(label != null)
            TextRenderer.boldFont.drawString(g, label, x - width / 2 - 5, y + 2 + height / 2 - TextRenderer.boldFont.lineHeight() / 2, 1);
        int left = x - width / 2;
        ShopPanel.drawClipped(left + 4, y + 5, fill, 10, -16730132, g);
        ShopPanel.drawClipped(left + 4, y + 6, fill, 1, -8201226, g);
        ShopPanel.drawClipped(left + 4 + fill, y + 5, 1, 10, -16763837, g);
        if(percent > 0)
            TextRenderer.boldFont.drawString(g, String.valueOf(percent), width / 2 + x + 5, y + 2 + height / 2 - TextRenderer.boldFont.lineHeight() / 2, 0);
    }

    /**
     * Draws a popup box at (x, y) of size w by h, plus an optional close icon. With flag false it
     * builds a framed box from four corners and tiled edges and then fills the inside; each edge
     * gets (length minus two corners) / 20 whole tiles plus one more tile placed against the far
     * corner to cover the remainder. For w = 110 the top tiles land at x+20, x+40 and x+60, the
     * extra one at x+70, and the right corner at x+90. With flag true, only a row of top tiles is
     * drawn across the width, with one extra to reach the end, and the body is filled below it.
     */
    @Override
    public void renderSprite(Painter2 g, int x, int y, int w, int h, int i, boolean flag)
    {
        int offset = 0;
        if(!flag)
        {
            popupBackFrame.drawFrame(0, x, y);
            popupBackFrame.drawFrame(1, (x + w) - popupBackFrame.frameWidth, y);
            for(offset = 0; offset < (w - (popupBackFrame.frameWidth << 1)) / popupBackFrame.frameWidth; offset++)
            {
                Painter2.drawBitmapAnchored(popupBackImages[0], (x + popupBackFrame.frameWidth) + popupBackFrame.frameWidth * offset, y, 0);
                Painter2.drawBitmapAnchored(popupBackImages[1], (x + popupBackFrame.frameWidth) + popupBackFrame.frameWidth * offset, (y + h) - popupBackFrame.frameHeight, 0);
            }

            Painter2.drawBitmapAnchored(popupBackImages[0], (x + w) - (popupBackFrame.frameWidth << 1), y, 0);
            Painter2.drawBitmapAnchored(popupBackImages[1], (x + w) - (popupBackFrame.frameWidth << 1), (y + h) - popupBackFrame.frameHeight, 0);
            for(offset = 0; offset < (h - (popupBackFrame.frameHeight << 1)) / popupBackFrame.frameHeight; offset++)
            {
                Painter2.drawBitmapAnchored(popupBackImages[2], x, (y + popupBackFrame.frameHeight) + popupBackFrame.frameHeight * offset, 0);
                Painter2.drawBitmapAnchored(popupBackImages[3], (x + w) - popupBackFrame.frameWidth, (y + popupBackFrame.frameHeight) + popupBackFrame.frameHeight * offset, 0);
            }

            Painter2.drawBitmapAnchored(popupBackImages[2], x, (y + h) - (popupBackFrame.frameHeight << 1), 0);
            Painter2.drawBitmapAnchored(popupBackImages[3], (x + w) - popupBackFrame.frameWidth, (y + h) - (popupBackFrame.frameHeight << 1), 0);
            g.setColor(-3281921);
            g.fillRect(x + popupBackFrame.frameWidth, y + popupBackFrame.frameHeight, w - (popupBackFrame.frameWidth << 1), h - (popupBackFrame.frameHeight << 1));
        } else
        {
            for(offset = 0; offset < w / popupBackImages[0].getWidth() + 1; offset++)
                Painter2.drawBitmapAnchored(popupBackImages[0], x + popupBackImages[0].getWidth() * offset, y, 0);

            g.setColor(-3281921);
            g.fillRect(x, y + popupBackFrame.frameHeight, w, h - popupBackFrame.frameHeight);
        }
        if(!flag)
        {
            popupBackFrame.drawFrame(3, x, (y + h) - popupBackFrame.frameHeight);
            popupBackFrame.drawFrame(2, (x + w) - popupBackFrame.frameWidth, (y + h) - popupBackFrame.frameHeight);
        }
        // i picks the close icon image, or -1 for none: the framed style centres it on the
        // top-right corner, and the flat style places it 10 px inside that corner.
        if(i != -1)
        {
            if(!flag)
                Painter2.drawBitmapAnchored(FriendListScreen.iconImages[i], x + w, y - 3, 3);
            else
                Painter2.drawBitmapAnchored(FriendListScreen.frameImages[i], (x + w) - 10, y + 10, 3);
        }
    }

    /**
     * Draws a tabbed popup in three passes: the unselected tabs, then the body through
     * renderSprite, then the selected tab on top so it overlaps the body's top edge. Tabs are k
     * wide with a pitch of k + 10 starting 12 px in, so tab n is centred at x + 12 + n*(k+10) +
     * (k+10)/2; for k = 60, tab 0 is centred at x+47 and tab 1 at x+117. j is the selected tab, l
     * the tab strip height, count the number of tabs, as their labels, and aimage their icons,
     * with aimage[n][0] for the selected look and [n][1] for the unselected one.
     */
    @Override
    public void renderBatch(Painter2 g, int x, int y, int h, int w, int j, int k, int l, int count, String s, int closeIndex, int k1, boolean flag,
            String as[], Bitmap aimage[][])
    {
        CanvasAvatar.applyCameraOffset(g);
        int i = k + 10;
        g.setColor(0);
        // The selected tab is skipped here and drawn after the body, so that it is not covered.
        for(int l1 = 0; l1 < count; l1++)
        {
            if(l1 == j)
            {
                continue;
            }
            tabFocusSheet.drawFrame(0, (x + 12 + l1 * i + i / 2) - k / 2, (y + l) - tabFocusSheet.frameHeight);
            tabFocusSheet.drawFrame(1, (x + 12 + l1 * i + i / 2 + k / 2) - tabFocusSheet.frameWidth, (y + l) - tabFocusSheet.frameHeight);
            for(int i2 = 0; i2 < (k - (tabFocusSheet.frameWidth << 1)) / tabFocusSheet.frameWidth; i2++)
                Painter2.drawBitmapAnchored(tabFocusImage, ((x + 12 + l1 * i + i / 2) - k / 2 + tabFocusSheet.frameWidth) + tabFocusSheet.frameWidth * i2, (y + l) - tabFocusSheet.frameHeight, 0);

            Painter2.drawBitmapAnchored(tabFocusImage, ((x + 12 + l1 * i + i / 2) - k / 2 + k) - (tabFocusSheet.frameWidth << 1), (y + l) - tabFocusSheet.frameHeight, 0);
            if(aimage != null)
                Painter2.drawBitmapAnchored(aimage[l1][1], x + 12 + l1 * i + i / 2, (y + l) - tabFocusSheet.frameHeight / 2 + 4, 3);
            else
                TextRenderer.smallFont.drawString(g, as[l1], x + 12 + l1 * i + i / 2, (y + l) - tabFocusSheet.frameHeight / 2 - TextRenderer.smallFont.lineHeight() / 2, 2);
        }

        // The body starts below the tab strip at y + l and is h - l tall; -1 keeps renderSprite
        // from drawing its own close icon.
        renderSprite(g, x, y + l, w, h - l, -1, flag);
        // The selected tab is drawn 2 px lower than the others.
        tabNotFocusSheet.drawFrame(0, (x + 12 + j * i + i / 2) - k / 2, (y + l) - tabNotFocusSheet.frameHeight + 2);
        tabNotFocusSheet.drawFrame(1, (x + 12 + j * i + i / 2 + k / 2) - tabNotFocusSheet.frameWidth, (y + l) - tabNotFocusSheet.frameHeight + 2);
        for(int i1 = 0; i1 < (k - (tabNotFocusSheet.frameWidth << 1)) / tabNotFocusSheet.frameWidth; i1++)
            Painter2.drawBitmapAnchored(tabNotFocusImage, ((x + 12 + j * i + i / 2) - k / 2 + tabNotFocusSheet.frameWidth) + tabNotFocusSheet.frameWidth * i1, (y + l) - tabNotFocusSheet.frameHeight + 2, 0);

        Painter2.drawBitmapAnchored(tabNotFocusImage, ((x + 12 + j * i + i / 2) - k / 2 + k) - (tabNotFocusSheet.frameWidth << 1), (y + l) - tabNotFocusSheet.frameHeight + 2, 0);
        // With a single tab and no icons, the title s is drawn instead of as[j], clipped to the
        // tab and shifted sideways by k1.
        if(count > 1)
        {
            if(aimage != null)
                Painter2.drawBitmapAnchored(aimage[j][0], x + 12 + j * i + i / 2, (y + l) - tabNotFocusSheet.frameHeight / 2 + 2, 3);
            else
                TextRenderer.smallFont.drawString(g, as[j], x + 12 + j * i + i / 2, ((y + l) - tabNotFocusSheet.frameHeight / 2 + 2) - TextRenderer.smallFont.lineHeight() / 2, 2);
        } else
        if(aimage != null)
            Painter2.drawBitmapAnchored(aimage[j][0], x + 12 + j * i + i / 2, (y + l) - tabFocusSheet.frameHeight / 2, 3);
        else
        {
            Painter2.clipRect((x + 12 + j * i + i / 2) - k / 2 + 2, ((y + l) - tabNotFocusSheet.frameHeight) + 6, k - 4, l);
            TextRenderer.smallFont.drawString(g, s, k1 + (x + 12 + j * i + i / 2), (y + l) - tabFocusSheet.frameHeight / 2 - TextRenderer.smallFont.lineHeight() / 2, 2);
        }
        CanvasAvatar.applyCameraOffset(g);
        // The clip reaches past the body's right edge by one close-icon width, so the icon can
        // stick out.
        Painter2.clipRect(x, 0, FriendListScreen.iconImages[0].getWidth() + w, h);
        if(closeIndex != -1)
        {
            Bitmap image = null;
            int width = 0;
            int height = 0;
            int lift = 0;
            // The framed style centres the close icon on the body's top-right corner at (x + w, y
            // + l); the flat style draws it 30 px left of the right edge and 18 px above the body
            // top, since 5 is added and 23 taken off.
            if(!flag)
            {
                image = FriendListScreen.iconImages[closeIndex];
                width = x + w;
                height = y + l;
                lift = 3;
            } else
            {
                image = FriendListScreen.frameImages[closeIndex];
                width = (x + w) - 5 - (flag ? 25 : 0);
                height = (y + l) + 5;
                lift = flag ? 23 : 0;
            }
            Painter2.drawBitmapAnchored(image, width, height - lift, 3);
        }
    }

    /**
     * Fills the area with the skin's fixed default colour.
     */
    @Override
    public void renderRegion(Painter2 g, int x, int y, int w, int h)
    {
        g.setColor(FarmMenu.defaultColor);
        g.fillRect(x, y, w, h);
    }

    /**
     * Draws the three soft buttons that pickItem tests. A custom posX is the button's centre;
     * default slots use the touchPoints from destroy plus half a button width, with the top 3 px
     * above one button height from the screen bottom. GameScreen.stateJ, stateK and stateL, set by
     * chooseTarget, choose between the idle and pressed image.
     */
    @Override
    public void drawTriple(Painter2 g, MenuItem left, MenuItem center, MenuItem right)
    {
        int width = ShopPanel.buttonWidth;
        if(left != null && left.label != null)
            if(left.posX != -1)
            {
                drawButtonLabel(g, left.posX, left.posY, GameScreen.stateJ / 3, left.label);
            } else
            {
                drawButtonLabel(g, CanvasAvatar.touchPoints[0].x + width / 2, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, GameScreen.stateJ / 3, left.label);
            }
        if(center != null && center.label != null)
            if(center.posX != -1)
            {
                drawButtonLabel(g, center.posX, center.posY, GameScreen.stateK / 3, center.label);
            } else
            {
                drawButtonLabel(g, CanvasAvatar.touchPoints[1].x + width / 2, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, GameScreen.stateK / 3, center.label);
            }
        if(right != null && right.label != null)
            if(right.posX != -1)
            {
                drawButtonLabel(g, right.posX, right.posY, GameScreen.stateL / 3, right.label);
            } else
            {
                int i = CanvasAvatar.touchPoints[2].x;
                drawButtonLabel(g, i + width / 2, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, GameScreen.stateL / 3, right.label);
            }
    }

    @Override
    public void drawScene(Painter2 g, Cursor cardSprite)
    {
        if(cardSprite.cellIndex == -1)
            Painter2.drawBitmapAnchored(cardBackImage, cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
        else
            Painter2.drawBitmapAnchored(cardImages[(cardSprite.order[cardSprite.cellIndex / 4] << 2) + cardSprite.cellIndex % 4], cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
    }

    /**
     * Frees the images that reset loaded. Clearing menuActionImages lets the next reset reload
     * them, and clearing buttonImages makes pickItem report no hits until then.
     */
    @Override
    public void update()
    {
        FarmMenu.menuActionImages = null;
        ScrollableMenu.instanceAlt = null;
        FarmMenu.buttonImages = null;
        FarmMenu.feelImages = null;
        FarmMenu.actionImages = null;
    }

    /**
     * Prepares the table-list screen. The banner sheet is reloaded on every call, chosen by type
     * 0, type 1 or any other value, while the table images and board layout load only once,
     * guarded by numPlayerImage. ShopPanel.buttonHeight must already be set, because the board
     * height is derived from it.
     */
    @Override
    public void select(int type)
    {
        String ban;
        if(type == 0)
            ban = "imgBan2";
        else
        if(type == 1)
            ban = "imgBan4";
        else
            ban = "imgBan5";
        TableView.bannerImage = new FrameImage(GameUtil.loadAssetBitmap((new StringBuilder()).append("nm/on/").append(ban).append(".png").toString()), 81, 64);
        if(TableView.getInstance().numPlayerImage == null)
        {
            TableView.getInstance().numPlayerImage = GameUtil.loadAssetBitmap("nm/on/imgNumPlayer.png");
            TableView.getInstance().playImage = GameUtil.loadAssetBitmap("nm/on/imgPlay.png");
            TableView.getInstance().lockImage = GameUtil.loadAssetBitmap("nm/on/imgLock.png");
            TableView.getInstance().selectBanImage = GameUtil.loadAssetBitmap("nm/on/imgSelectban.png");
            BattleScreen.boardImages = new Bitmap[3];
            for(int i = 0; i < 3; i++)
                BattleScreen.boardImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append("nm/on/imgTable").append(i).append(".png").toString());

            // The board is screenWidth - 100 wide, at most 600, and panelHeight minus the button
            // bar minus 50 tall, at most 400.
            BattleScreen.center = CanvasAvatar.screenWidth / 2;
            BattleScreen.cy = (CanvasAvatar.panelHeight - ShopPanel.buttonHeight) / 2 + 15;
            BattleScreen.hudWidth = CanvasAvatar.screenWidth - 100;
            if(BattleScreen.hudWidth > 600)
                BattleScreen.hudWidth = 600;
            BattleScreen.hudHeight = (CanvasAvatar.panelHeight - ShopPanel.buttonHeight) - 50;
            if(BattleScreen.hudHeight > 400)
                BattleScreen.hudHeight = 400;
            // This is the middle width left after two copies each of the left and right pieces:
            // hudWidth 600 with 40 px ends gives (600 - 160) / 2 = 220. When it is positive, the
            // middle piece is stretched to that width and all three pieces to the board height;
            // otherwise the two ends are squeezed to a quarter of the board width each and the
            // middle is left unscaled. i is computed from the original widths, before any piece is
            // replaced.
            int i = (BattleScreen.hudWidth - (BattleScreen.boardImages[0].getWidth() << 1) - (BattleScreen.boardImages[2].getWidth() << 1)) / 2;
            if(i > 0)
            {
                BattleScreen.boardImages[1] = Bitmap.createScaledBitmap(BattleScreen.boardImages[1], i, BattleScreen.hudHeight, false);
                BattleScreen.boardImages[0] = Bitmap.createScaledBitmap(BattleScreen.boardImages[0], BattleScreen.boardImages[0].getWidth(), BattleScreen.hudHeight, false);
                BattleScreen.boardImages[2] = Bitmap.createScaledBitmap(BattleScreen.boardImages[2], BattleScreen.boardImages[2].getWidth(), BattleScreen.hudHeight, false);
            } else
            {
                BattleScreen.boardImages[0] = Bitmap.createScaledBitmap(BattleScreen.boardImages[0], BattleScreen.hudWidth / 4, BattleScreen.hudHeight, false);
                BattleScreen.boardImages[2] = Bitmap.createScaledBitmap(BattleScreen.boardImages[2], BattleScreen.hudWidth / 4, BattleScreen.hudHeight, false);
            }
            BackgroundPanel.backgroundImage = GameUtil.loadAssetBitmap("nm/on/p.png");
            BattleScreen.cardImages = new Bitmap[2];
            BattleScreen.cardImages[0] = GameUtil.loadAssetBitmap("nm/on/ready.png");
            BattleScreen.cardImages[1] = GameUtil.loadAssetBitmap("nm/on/owner.png");
            BattleScreen.star = GameUtil.loadAssetBitmap("nm/on/imgStar.png");
        }
    }

    /**
     * Press tracking for the drawTriple buttons, with the hit test done by whatever renderer is
     * installed as CanvasAvatar.screenRenderer. While the finger is down, the slot under it keeps
     * its state and the other two are reset; with no slot under it, all three are reset. On press,
     * the hit slot's state becomes 4, which drawTriple shows as pressed (4 / 3 = 1), and the press
     * is consumed only if that item exists.
     */
    @Override
    public void chooseTarget(MenuItem left, MenuItem center, MenuItem right)
    {
        if(CanvasAvatar.touchDown)
            switch(CanvasAvatar.screenRenderer.pickItem(left, center, right))
            {
            case 0:
                GameScreen.stateL = 0;
                GameScreen.stateK = 0;
                break;

            case 1:
                GameScreen.stateL = 0;
                GameScreen.stateJ = 0;
                break;

            case 2:
                GameScreen.stateJ = 0;
                GameScreen.stateK = 0;
                break;

            default:
                GameScreen.stateJ = 0;
                GameScreen.stateK = 0;
                GameScreen.stateL = 0;
                break;
            }
        if(CanvasAvatar.pressStarted)
            switch(CanvasAvatar.screenRenderer.pickItem(left, center, right))
            {
            case 0:
                if(left != null)
                {
                    CanvasAvatar.pressStarted = false;
                    GameScreen.stateJ = 4;
                }
                break;

            case 1:
                if(center != null)
                {
                    CanvasAvatar.pressStarted = false;
                    GameScreen.stateK = 4;
                }
                break;

            case 2:
                if(right != null)
                {
                    CanvasAvatar.pressStarted = false;
                    GameScreen.stateL = 4;
                }
                break;
            }
    }

    @Override
    public void setNextScene(Cursor cardSprite)
    {
        if(cardSprite.cellIndex == -1)
            Painter2.drawBitmapAnchored(cardBackImage, cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
        else
            Painter2.drawBitmapAnchored(cardImages[(cardSprite.order[cardSprite.cellIndex / 4] << 2) + cardSprite.cellIndex % 4], cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
    }

    /**
     * Draws the HUD icon row at infoState + 18. On menu screens the menu icon comes first and
     * pushes the others right by 70 px on the GameState screen or 50 px elsewhere; outside menu
     * screens the offset is 0. The message icon follows, with a small badge on its lower-right
     * corner while MessageScreen is dirty, then the chat icon; the action and feel icons sit at
     * the right edge, 20 and 60 px down. Each image index is a 0/1 flag that save sets while the
     * icon is held, so save's hit boxes must move with any position change here.
     */
    @Override
    public void drawOverlay(Painter2 g)
    {
        CanvasAvatar.applyCameraOffset(g);
        g.setColor(0);
        int offset;
        if(CanvasAvatar.isInMenuScreen())
        {
            if(CanvasAvatar.currentState == GameState.instance)
            {
                offset = 70;
                Painter2.drawBitmapAnchored(menuActionImages[menuIconFlag], 33, CanvasAvatar.infoState + 18, 3);
            } else
            {
                offset = 50;
                Painter2.drawBitmapAnchored(menuImages[menuIconFlag], 23, CanvasAvatar.infoState + 18, 3);
            }
        } else
        {
            offset = 0;
        }
        if(CanvasAvatar.canUseMenu())
        {
            Painter2.drawBitmapAnchored(msgImages[msgIndex], msgImages[0].getWidth() / 2 + offset, CanvasAvatar.infoState + 18, 3);
            if(MessageScreen.getInstance().dirty)
                Painter2.drawBitmapAnchored(messageInImage, msgImages[0].getWidth() / 2 + offset + msgImages[msgIndex].getWidth() / 2 - 3,
                        CanvasAvatar.infoState + 18 + msgImages[msgIndex].getHeight() / 2 - 3, 3);
        }
        if(CanvasAvatar.isNotInBattle())
        {
            Painter2.drawBitmapAnchored(BaseScreen.sharedImages[chatIndex], offset + msgImages[0].getWidth() + 23, CanvasAvatar.infoState + 18, 3);
            if(CanvasAvatar.currentState != Game.instance)
            {
                boolean active = BounceEffect.active;
            }
            // The right-edge icons are hidden while ScrollMenu2 is loaded, in the Game state, or
            // while ScrollingMenu is the overlay; the action icon is also hidden when the player's
            // actionState is 14.
            if(!ScrollMenu2.loaded && CanvasAvatar.currentState != Game.instance && (CanvasAvatar.overlayMenu == null || CanvasAvatar.overlayMenu != ScrollingMenu.instance))
            {
                if(GameMidlet.player.actionState != 14)
                    Painter2.drawBitmapAnchored(actionImages[chatIconFlag], CanvasAvatar.screenWidth - 20, CanvasAvatar.infoState + 20, 3);
                Painter2.drawBitmapAnchored(feelImages[msgIconFlag], CanvasAvatar.screenWidth - 20, CanvasAvatar.infoState + 60, 3);
            }
        }
    }

    /**
     * Fills a band with BaseScreen.noSelection, or with black when it is -1.
     */
    @Override
    public void drawOverlayAt(Painter2 g, int y, int w, int h)
    {
        if(BaseScreen.noSelection != -1)
            g.setColor(BaseScreen.noSelection);
        else
            g.setColor(0);
        g.fillRect(0, y, w, h);
    }

    /**
     * Draws the bottom buttons that combine tracks, using buttonImage frame card1Selected to
     * card3Selected (0 idle, 1 pressed); nothing is drawn until dispose loads buttonImage, or
     * after layout clears it. Here a custom posX/posY is the button's top-left corner. Default
     * centres are buttonWidth/2 + 4 from the left edge, the screen middle, and buttonWidth/2 + 4
     * from the right edge, half a button above panelHeight, which centres each button on the box
     * hitTestSlots tests: with an 84 px button the left centre is 46, inside the box from 4 to 88.
     */
    @Override
    public void drawSelected(Painter2 g, MenuItem left, MenuItem center, MenuItem right)
    {
        if(buttonImage != null)
        {
            int y = CanvasAvatar.panelHeight - ShopPanel.buttonHeight / 2;
            if(left != null && !"".equals(left.label))
            {
                if(left.posX != -1)
                {
                    buttonImage.drawFrameAt(card1Selected, left.posX + ShopPanel.buttonWidth / 2, left.posY + ShopPanel.buttonHeight / 2, 0, 3);
                    TextRenderer.buttonFont.drawTextShifted(g, left.label, ShopPanel.buttonWidth / 2 + left.posX, ShopPanel.buttonHeight / 2 + left.posY, -TextRenderer.buttonFont.lineHeight() / 2);
                } else
                {
                    buttonImage.drawFrameAt(card1Selected, ShopPanel.buttonWidth / 2 + 4, y, 0, 3);
                    TextRenderer.buttonFont.drawString(g, left.label, ShopPanel.buttonWidth / 2 + 4, y - TextRenderer.buttonFont.lineHeight() / 2, 2);
                }
            }
            if(center != null && !"".equals(center.label))
            {
                if(center.posX != -1)
                {
                    buttonImage.drawFrameAt(card2Selected, center.posX + ShopPanel.buttonWidth / 2, center.posY + ShopPanel.buttonHeight / 2, 0, 3);
                    TextRenderer.buttonFont.drawTextShifted(g, center.label, ShopPanel.buttonWidth / 2 + center.posX, ShopPanel.buttonHeight / 2 + center.posY, -TextRenderer.buttonFont.lineHeight() / 2);
                } else
                {
                    buttonImage.drawFrameAt(card2Selected, CanvasAvatar.screenWidth / 2, y, 0, 3);
                    TextRenderer.buttonFont.drawString(g, center.label, CanvasAvatar.screenWidth / 2, y - TextRenderer.buttonFont.lineHeight() / 2, 2);
                }
            }
            if(right != null && !"".equals(right.label))
            {
                if(right.posX != -1)
                {
                    buttonImage.drawFrameAt(card3Selected, right.posX + ShopPanel.buttonWidth / 2, right.posY + ShopPanel.buttonHeight / 2, 0, 3);
                    TextRenderer.buttonFont.drawString(g, right.label, ShopPanel.buttonWidth / 2 + right.posX, right.posY + ShopPanel.buttonHeight / 2 - TextRenderer.buttonFont.lineHeight() / 2, 2);
                } else
                {
                    buttonImage.drawFrameAt(card3Selected, CanvasAvatar.screenWidth - ShopPanel.buttonWidth / 2 - 4, y, 0, 3);
                    TextRenderer.buttonFont.drawString(g, right.label, CanvasAvatar.screenWidth - ShopPanel.buttonWidth / 2 - 4, y - TextRenderer.buttonFont.lineHeight() / 2, 2);
                }
            }
        }
    }

    /**
     * Returns true when the tap was handled by running a single actor's action, opening the circle
     * menu, or calling viewport.navigateToTarget; returns false when the tap is out of range or
     * when only a place label was found and no actor.
     */
    @Override
    public boolean inBounds(int x1, int y1)
    {
        // Handles a tap at map pixel (x1, y1). The tap counts only when it is within 35 map units
        // of the player, or 300 on level 24.
        if(x1 > 0 && y1 > 0 && GameUtil.distance(x1 / GameScreen.scale, y1 / GameScreen.scale, GameMidlet.player.width, GameMidlet.player.height) <= (GameMap.levelId != 24 ? 35 : 300))
        {
            // Items and screen anchors are kept in step for the actors, since each match adds one
            // to each list; the place item is added to menuItems only.
            Vector menuItems = new Vector();
            Vector targets = new Vector();
            boolean flag = false;
            boolean actors[] = new boolean[3];
            actors[0] = true;
            for(int i = 0; i < GameMap.actors.size(); i++)
            {
                Actor actor = (Actor)GameMap.actors.elementAt(i);
                // An actor matches when it is not the player, its state is not 4, and the tap lies
                // within 20 px of it horizontally and less than 30 px above it but not at or below
                // it, with actor.width and actor.height, scaled, serving as its position. At most
                // 6 actors are listed.
                if(actor.targetId2 != GameMidlet.player.targetId2 && actor.state != 4 && (actor.targetId2 == GameMidlet.player.targetId2 && GameMap.levelId != 24 || actor.targetId2 != GameMidlet.player.targetId2) && GameUtil.abs(actor.width * GameScreen.scale - x1) <= 20 && (actor.height * GameScreen.scale - y1) < 30 && (actor.height * GameScreen.scale - y1) > 0)
                {
                    GameMap.target = actor;
                    if(actor.state == 0)
                        GameState.selectedActor = (Actor2)actor;
                    actors[1] = true;
                    // Actors in state 2 get an empty label; names longer than 8 characters are cut
                    // to 8 characters plus two dots, so a 12-character name shows as 10
                    // characters.
                    String text = actor.nameText;
                    if(actor.state == 2)
                        text = "";
                    if(text.length() > 8)
                        text = (new StringBuilder()).append(text.substring(0, 8)).append("..").toString();
                    if(menuItems.size() >= 6)
                        break;
                    // Each listed actor is marked blocked; only the single-actor path below clears
                    // the mark again in this method.
                    actor.blocked = true;
                    targets.addElement(new Position3D((int)(actor.width * GameScreen.scale - MapCamera.getInstance().scrollX), (int)(actor.height * GameScreen.scale - MapCamera.getInstance().scrollY), actor.targetId2));
                    menuItems.addElement(new OffsetMenuItem(text, new CommandHandler(actor), actor));
                    flag = true;
                }
            }

            // The place label is looked up from the camera bounds' cell rather than the tap, then
            // 24 cells to the left, right, above and below in that order; the first non-null label
            // wins.
            int cellX = GameMap.cameraBounds.x / GameMap.cellSize;
            int cellY = GameMap.cameraBounds.y / GameMap.cellSize;
            String name = placeNameAt(cellX, cellY);
            if(name == null)
                name = placeNameAt(cellX - 24, cellY);
            if(name == null)
                name = placeNameAt(cellX + 24, cellY);
            if(name == null)
                name = placeNameAt(cellX, cellY - 24);
            if(name == null)
                name = placeNameAt(cellX, cellY + 24);
            // A place label alone returns false without a menu; together with actors it becomes
            // the last menu entry.
            if(name != null)
            {
                actors[2] = true;
                flag = true;
                menuItems.addElement(new FixedMenuItem(name, new TargetSearchAction()));
                if(menuItems.size() == 1)
                    return false;
            } else
            if(menuItems.size() == 1 && targets.size() > 0)
            {
                ((MenuItem)menuItems.elementAt(0)).action.performAction();
                // With one actor and no place, that actor's action runs at once and the actor
                // found by the id stored in z is unblocked.
                Actor2 playerActor = GameMap.findActor(((Position3D)targets.elementAt(0)).z);
                if(playerActor != null)
                    playerActor.blocked = false;
                return true;
            }
            // With neither an actor nor a place, the player's mode is set to -5 and the viewport
            // is asked to navigate.
            if(menuItems.size() == 0)
            {
                GameMidlet.player.mode = -5;
                GameMap.busy = false;
                CanvasAvatar.viewport.navigateToTarget();
                return true;
            }
            if(flag)
            {
                // The circle menu is anchored at the camera bounds point, turned into screen space
                // by subtracting the camera scroll.
                int x = (int)(GameMap.cameraBounds.x - MapCamera.getInstance().scrollX);
                int y = (int)(GameMap.cameraBounds.y - MapCamera.getInstance().scrollY);
                CircleMenuScreen.target = new NameLabelActor("", x, y);
                CircleMenuScreen.target.flag = 1;
                GameMap.actors2 = GameMap.sortActors(GameMap.actors2);
                GameMap.busy = true;
                GameMap.pathIndex = 0;
                GameMap.focusTransform = -1;
                CircleMenuScreen.getInstance().enterPathMode(menuItems, targets);
                return true;
            }
            GameMap.busy = false;
        }
        return false;
    }

    /**
     * Loads the 52 card faces, nm/card/0.png to 51.png, and the back once. cardBackImage is set
     * last, so if any load throws, the next call starts over; stop frees the images again.
     */
    @Override
    public void hide()
    {
        if(cardBackImage == null)
        {
            try
            {
                cardImages = new Bitmap[52];
                for(int i = 0; i < 52; i++)
                    FarmMenu.cardImages[i] = GameUtil.loadAssetBitmap((new StringBuilder()).append("nm/card/").append(i).append(".png").toString());

                FarmMenu.cardBackImage = GameUtil.loadAssetBitmap("nm/card/down.png");
                PackFile.instance = null;
                System.gc();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Press, drag and release handling for the buttons that drawSelected draws. A press marks the
     * slot under the finger and consumes the press; while the finger is held, only the slot under
     * it keeps its mark; a release over a slot that is still marked activates its item and
     * consumes the release. Pressing left, sliding to the centre and releasing there activates
     * nothing, because the slide cleared the left mark and the centre was never marked.
     */
    @Override
    public void combine(MenuItem left, MenuItem center, MenuItem right)
    {
        if(CanvasAvatar.pressStarted)
            switch(hitTestSlots(left, center, right))
            {
            case 1:
                card1Selected = 1;
                CanvasAvatar.pressStarted = false;
                break;

            case 2:
                card2Selected = 1;
                CanvasAvatar.pressStarted = false;
                break;

            case 3:
                card3Selected = 1;
                CanvasAvatar.pressStarted = false;
                break;
            }
        if(CanvasAvatar.touchDown)
            switch(hitTestSlots(left, center, right))
            {
            case 1:
                card2Selected = 0;
                card3Selected = 0;
                break;

            case 2:
                card1Selected = 0;
                card3Selected = 0;
                break;

            case 3:
                card1Selected = 0;
                card2Selected = 0;
                break;

            default:
                card1Selected = 0;
                card2Selected = 0;
                card3Selected = 0;
                break;
            }
        if(CanvasAvatar.tapReleased)
            switch(hitTestSlots(left, center, right))
            {
            case 1:
                if(card1Selected == 1)
                {
                    left.activate();
                    CanvasAvatar.tapReleased = false;
                    card1Selected = 0;
                }
                break;

            case 2:
                if(card2Selected == 1)
                {
                    card2Selected = 0;
                    center.activate();
                    CanvasAvatar.tapReleased = false;
                }
                break;

            case 3:
                if(card3Selected == 1)
                {
                    card3Selected = 0;
                    right.activate();
                    CanvasAvatar.tapReleased = false;
                }
                break;
            }
    }

    @Override
    public void pushScene(Cursor cardSprite)
    {
        if(cardSprite.cellIndex == -1)
            Painter2.drawBitmapAnchored(cardBackImage, cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
        else
            Painter2.drawBitmapAnchored(cardImages[(cardSprite.order[cardSprite.cellIndex / 4] << 2) + cardSprite.cellIndex % 4], cardSprite.x - cardOffsetX, cardSprite.y - cardOffsetY, 0);
    }

    /**
     * Draws SplashScreen.backgroundImage through Painter2.drawImage.
     */
    @Override
    public void start()
    {
        Painter2.drawImage(SplashScreen.backgroundImage);
    }

    /**
     * Frees the card images; the next hide call loads them again, since it checks cardBackImage.
     */
    @Override
    public void stop()
    {
        cardImages = null;
        cardBackImage = null;
    }

    /**
     * Draws the money bar along the bottom of the panel; barMoneyImage is the bar stretched to
     * screen width by dispose, which must have run first.
     */
    @Override
    public void pause()
    {
        int height = barMoneyImage.getHeight();
        Painter2.drawBitmapAnchored(barMoneyImage, 0, CanvasAvatar.panelHeight - height, 0);
    }

    /**
     * BaseScreen.zero is the offset that drawSlot adds to its slot rect x values.
     */
    @Override
    public void resume()
    {
        BaseScreen.zero = 18;
    }

    /**
     * Recomputes menu-bar and touch layout from screen size. The menu bar is screenHeight / 12,
     * clamped to 50 to 70: 720 gives 60, and 480 gives 40, raised to 50. When the canvas instance
     * exists, exp becomes the menu-bar height / 6, for example 60 gives 10.
     */
    @Override
    public void destroy()
    {
        BaseScreen.sharedIndexB = CanvasAvatar.screenHeight / 12;
        if(BaseScreen.sharedIndexB < 50)
            BaseScreen.sharedIndexB = 50;
        if(BaseScreen.sharedIndexB > 70)
            BaseScreen.sharedIndexB = 70;
        GameScreen.exp = 0;
        // rowHeight is 40 until the canvas instance exists, then it is set to 0 at the end.
        BaseScreen.rowHeight = 40;
        CanvasAvatar.rowHeight = BaseScreen.sharedIndexB;
        if(CanvasAvatar.instance != null)
        {
            GameScreen.exp = CanvasAvatar.rowHeight / 6;
            CanvasAvatar.panelHeight = CanvasAvatar.screenHeight;
        }
        // Width of each soft-button hit box in pickItem.
        BaseScreen.sharedIndexA = 86;
        // Default soft-button positions for pickItem and drawTriple: the left one 2 px from the
        // edge, the centre one on centerX, the right one 2 px from the other edge, each with its
        // top one button height above the screen bottom. ShopPanel.buttonWidth and buttonHeight
        // must be set before this runs.
        int y = (CanvasAvatar.screenHeight - ShopPanel.buttonHeight);
        CanvasAvatar.touchPoints[0] = new Position3D(2, y, 2);
        CanvasAvatar.touchPoints[1] = new Position3D(CanvasAvatar.centerX - ShopPanel.buttonWidth / 2, y, 2);
        CanvasAvatar.touchPoints[2] = new Position3D((CanvasAvatar.screenWidth - ShopPanel.buttonWidth) - 2, y, 2);
        CanvasAvatar.touchpoint = new Position3D(CanvasAvatar.screenWidth - 2, 1, 1);
        if(CanvasAvatar.instance != null)
            BaseScreen.rowHeight = 0;
    }

    /**
     * Runs a random idle countdown. While pendingEvents has items, the timer starts at 50 plus
     * GameUtil.randomBelow(200) and drops by one per call; when it reaches -1 a random entry is
     * picked, and the next call starts a new countdown. With no items nothing changes.
     */
    @Override
    public void init()
    {
        if(pendingEvents.size() > 0)
            if(idleTimer == -1)
            {
                idleTimer = 50 + GameUtil.randomBelow(200);
            } else
            {
                idleTimer--;
                if(idleTimer == -1)
                    pendingEvents.elementAt(GameUtil.randomBelow(pendingEvents.size()));
            }
    }

    /**
     * Builds the four-seat table layouts, indexed 0 top, 1 left, 2 bottom and 3 right, from screen
     * size, card size and GameScreen.exp, so destroy and the BattleScreen2 card size must be set
     * first. Side seats sit at half of y1, the screen height less exp (or less 24 when exp is 0),
     * and bottom seats are measured up from y2, the height less exp. For 720 px and exp 10, y1 and
     * y2 are both 710 and the side seats are at 355; with exp 0, y1 is 696 and y2 is 720.
     */
    @Override
    public void load()
    {
        int height = CanvasAvatar.screenHeight;
        BattleScreen2.anchors = (new Position3D[] {
            new Position3D(CanvasAvatar.centerX + 5, 5, 0), new Position3D(5, height / 2, 0), new Position3D(CanvasAvatar.centerX + 5, height - 50, 0), new Position3D(CanvasAvatar.screenWidth - 5, height / 2, 1)
        });
        BattleScreen2.spareAnchors = (new Position3D[] {
            new Position3D(CanvasAvatar.centerX, 2, 3), new Position3D(10, height / 2, Painter2.TOP | Painter2.LEFT), new Position3D(CanvasAvatar.centerX - 10, height - 75 - GameScreen.exp, 3), new Position3D(CanvasAvatar.screenWidth - 60, height / 2, 3)
        });
        int y1 = CanvasAvatar.screenHeight - (GameScreen.exp != 0 ? GameScreen.exp : 24);
        int y2 = height - GameScreen.exp;
        BattleScreen2.seatPoints = (new Position3D[] {
            new Position3D(CanvasAvatar.centerX, BattleScreen2.cardHeight / 2, 0), new Position3D(BattleScreen2.cardWidth / 2, y1 / 2, 0), new Position3D(CanvasAvatar.centerX, y2 - BattleScreen2.cardHeight, 0), new Position3D(CanvasAvatar.screenWidth - BattleScreen2.cardWidth / 2, y1 / 2, 0)
        });
        BattleScreen2.handPoints = (new Position3D[] {
            new Position3D(CanvasAvatar.centerX, 0, 0), new Position3D((BattleScreen2.cardWidth / 4) * 3, y1 / 2, 0), new Position3D(CanvasAvatar.centerX, y2 - BattleScreen2.cardHeight / 2, 0), new Position3D(CanvasAvatar.screenWidth - BattleScreen2.cardWidth / 4, y1 / 2, 0)
        });
        BattleScreen2.labelPositions = (new Position3D[] {
            new Position3D(CanvasAvatar.centerX, BattleScreen2.cardHeight + 2, 2), new Position3D((BattleScreen2.cardWidth / 4) * 3 + BattleScreen2.cardWidth / 2 + 5, y1 / 2 - 10, 0), new Position3D(CanvasAvatar.centerX, (y2 - BattleScreen2.cardHeight - BattleScreen2.cardHeight / 2) - (TextRenderer.getLineHeight() + 1), 2), new Position3D((CanvasAvatar.screenWidth - BattleScreen2.cardWidth) - 5, y1 / 2 - 10, 1)
        });
    }

    /**
     * Handles touches on the HUD icons that drawOverlay draws and runs the icon's action on
     * release.
     */
    @Override
    public void save()
    {
        int offset = 0;
        if(CanvasAvatar.isInMenuScreen())
            if(CanvasAvatar.currentState == GameState.instance)
                offset = 70;
            else
                offset = 50;
        // Hit areas here must match where drawOverlay draws the icons; offset reserves the same 70
        // or 50 px for the menu icon. On press the first matching icon is flagged and the press is
        // consumed. If nothing matches, pressStarted is set back to true so other handlers still
        // see the press. A press inside the 50x50 area left of the right-hand icons, in normal
        // play, is still consumed without flagging any icon.
        if(CanvasAvatar.pressStarted)
        {
            menuOpenFlag = true;
            CanvasAvatar.pressStarted = false;
            if(CanvasAvatar.currentState == GameState.instance && CanvasAvatar.isTouchInRect(0, 0, 36 + 29, CanvasAvatar.infoState + -1 + 36) || CanvasAvatar.currentState != GameState.instance && CanvasAvatar.isTouchInRect(0, 0, 36 + 9, CanvasAvatar.infoState + -1 + 36))
                menuIconFlag = 1;
            else
            if(CanvasAvatar.canUseMenu() && CanvasAvatar.isTouchInRect(offset - 5, 0, 40, CanvasAvatar.infoState + -1 + 36))
                msgIndex = 1;
            else
            if(CanvasAvatar.isNotInBattle() && CanvasAvatar.isTouchInRect(5 + offset + msgImages[0].getWidth() + -2, 0, 34 + 5, CanvasAvatar.infoState + -1 + 36))
                chatIndex = 1;
            else
            if(CanvasAvatar.isNotInBattle() && GameMidlet.player.actionState != 14 && !ScrollMenu2.loaded && CanvasAvatar.currentState != Game.instance && (CanvasAvatar.overlayMenu == null || CanvasAvatar.overlayMenu != ScrollingMenu.instance) && CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState, 40, 40))
                chatIconFlag = 1;
            else
            if(CanvasAvatar.isNotInBattle() && !ScrollMenu2.loaded && CanvasAvatar.currentState != Game.instance && (CanvasAvatar.overlayMenu == null || CanvasAvatar.overlayMenu != ScrollingMenu.instance) && CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState + 40, 40, 40))
                msgIconFlag = 1;
            else
            if(CanvasAvatar.currentState == Game.instance || BounceEffect.active || !CanvasAvatar.isNotInBattle() || !CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 20 - 75, CanvasAvatar.infoState + 20 - 25, 50, 50))
            {
                menuOpenFlag = false;
                CanvasAvatar.pressStarted = true;
            }
        }
        // While the finger is held, a mark is dropped once the finger leaves its icon's box; a
        // press sets only one mark, so the else chain needs to clear at most one.
        if(menuOpenFlag)
        {
            if(CanvasAvatar.touchDown)
            {
                if(menuIconFlag == 1 && CanvasAvatar.currentState != GameState.instance && !CanvasAvatar.isTouchInRect(0, 0, 36 + 9, CanvasAvatar.infoState + -1 + 36))
                    menuIconFlag = 0;
                if(menuIconFlag == 1 && CanvasAvatar.currentState == GameState.instance && !CanvasAvatar.isTouchInRect(0, 0, 36 + 29, CanvasAvatar.infoState + -1 + 36))
                    menuIconFlag = 0;
                else
                if(msgIndex == 1 && !CanvasAvatar.isTouchInRect(offset - 5, 0, 40, CanvasAvatar.infoState + -1 + 36))
                    msgIndex = 0;
                else
                if(chatIndex == 1 && !CanvasAvatar.isTouchInRect(offset + msgImages[0].getWidth() + 3, 0, 34 + 5, CanvasAvatar.infoState + -1 + 36))
                    chatIndex = 0;
                else
                if(chatIconFlag == 1 && !CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState, 40, 40))
                    chatIconFlag = 0;
                else
                if(msgIconFlag == 1 && !CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState + 40, 40, 40))
                    msgIconFlag = 0;
            }
            // A release consumes the tap and runs the marked icon's action: the menu icon resumes
            // the current state, the message icon opens MessageScreen, the chat icon opens
            // ChatScreen, and the right-edge icons open the action or feel menu at the icon's
            // position. If the finger slid off first, no mark is left and nothing runs.
            if(CanvasAvatar.tapReleased)
            {
                CanvasAvatar.tapReleased = false;
                menuOpenFlag = false;
                if(menuIconFlag == 1)
                {
                    menuIconFlag = 0;
                    CanvasAvatar.currentState.onResume();
                } else
                if(msgIndex == 1)
                {
                    msgIndex = 0;
                    MessageScreen.getInstance().onEnter();
                } else
                if(chatIndex == 1)
                {
                    chatIndex = 0;
                    ChatScreen.getInstance().openTarget();
                } else
                if(chatIconFlag == 1)
                {
                    chatIconFlag = 0;
                    GameState.getInstance();
                    GameState.showActionMenu(CanvasAvatar.screenWidth - 20, CanvasAvatar.infoState + 20);
                } else
                if(msgIconFlag == 1)
                {
                    msgIconFlag = 0;
                    GameState.getInstance();
                    GameState.showFeelMenu(CanvasAvatar.screenWidth - 20, CanvasAvatar.infoState + 60);
                }
            }
        }
    }

    /**
     * Chooses the texts and labels from option 4 of AvatarNameScreen: 1 gives GameTexts with
     * English place labels, any other value gives Strings with Vietnamese ones.
     */
    @Override
    public void reload()
    {
        if(AvatarNameScreen.getInstance().optionStates[4] == 1)
        {
            CanvasAvatar.texts = new GameTexts();
            CanvasAvatar.screenRenderer.setMode(1);
        } else
        {
            CanvasAvatar.texts = new Strings();
            CanvasAvatar.screenRenderer.setMode(0);
        }
    }

    /**
     * Loads the room and table assets. ShopPanel.buttonWidth becomes the 84 px frame width of
     * imgButton and buttonHeight the height of imgBar, replacing the sizes reset set, and the bar
     * is stretched to screen width for pause. If a load throws, the trace is printed, the
     * remaining assets keep their previous values, and ScrollMenu2 still loads its own assets.
     */
    @Override
    public void dispose()
    {
        try
        {
            ScrollableList.frameBitmap = GameUtil.loadAssetBitmap("nm/on/imgTabMenu.png");
            // Both loading fields share one bitmap.
            BusyIndicator.loadingBackground = BusyIndicator.loadingImage = GameUtil.loadAssetBitmap("nm/on/loadingbg.png");
            BusyIndicator.spinner = new FrameImage(GameUtil.loadAssetBitmap("nm/on/busy.png"), 27, 18);
            RoomScreen.avatarView = new FrameImage(GameUtil.loadAssetBitmap("nm/on/imgStatus.png"), 27, 18);
            TableView.getInstance().panelBackground = GameUtil.loadAssetBitmap("nm/on/imgkhungsoban.png");
            SelectionMenu.itemSprite = new FrameImage(GameUtil.loadAssetBitmap("nm/on/buttonSmall.png"), 30, 30);
            SelectionMenu.selectSprite = new FrameImage(GameUtil.loadAssetBitmap("nm/on/iconButton.png"), 30, 30);
            FarmMenu.buttonImage = new FrameImage(GameUtil.loadAssetBitmap("nm/on/imgButton.png"), 84, 28);
            RoomScreen.getInstance().slotBitmap = GameUtil.loadAssetBitmap("nm/on/imgRoomtitle.png");
            ShopPanel.buttonWidth = FarmMenu.buttonImage.frameWidth;
            Bitmap bitmapbar = GameUtil.loadAssetBitmap("nm/on/imgBar.png");
            ShopPanel.buttonHeight = bitmapbar.getHeight();
            barMoneyImage = Bitmap.createScaledBitmap(bitmapbar, CanvasAvatar.screenWidth, bitmapbar.getHeight(), false);
            moneyIconImage = GameUtil.loadAssetBitmap("hd/on/barMoney.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        ScrollMenu2.instance.loadAssets();
    }

    /**
     * Frees what dispose loaded for drawSelected and fillRect and drops ScrollMenu2's menu model;
     * drawSelected draws nothing until dispose runs again.
     */
    @Override
    public void layout()
    {
        FarmMenu.buttonImage = null;
        ScrollMenu2.menuModel = null;
        FarmMenu.moneyIconImage = null;
    }

    /**
     * Handles taps on the panel drawn by renderFrame, tested relative to the ShopPanel origin,
     * with the first matching box winning. The two 40 by 30 boxes over the gender frames set
     * BattleMenu mode 1 or 2 and rebuild its lists; the 40 by 50 boxes centred 45 px either side
     * of the middle set phase 1, move the selection by -1 or +1, and set hitTimer or flashTimer to
     * 5. Any hit consumes the press.
     */
    @Override
    public void refresh()
    {
        if(CanvasAvatar.pressStarted)
            if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2 - 42, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 5, 40, 30))
            {
                BattleMenu.getInstance().mode = 1;
                BattleMenu.getInstance().rebuildLists();
                CanvasAvatar.pressStarted = false;
            } else
            if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 5, 40, 30))
            {
                BattleMenu.getInstance().mode = 2;
                BattleMenu.getInstance().rebuildLists();
                CanvasAvatar.pressStarted = false;
            } else
            if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2 - 20 - 45, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 20 + TextRenderer.getLineHeight() / 2 + 15, 40, 50))
            {
                BattleMenu.getInstance().phase = 1;
                BattleMenu.getInstance().moveSelection(-1);
                BattleMenu.getInstance().hitTimer = 5;
                CanvasAvatar.pressStarted = false;
            } else
            if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2 - 20 + 45, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 20 + TextRenderer.getLineHeight() / 2 + 15, 40, 50))
            {
                BattleMenu.getInstance().phase = 1;
                BattleMenu.getInstance().moveSelection(1);
                BattleMenu.getInstance().flashTimer = 5;
                CanvasAvatar.pressStarted = false;
            }
    }

    /**
     * Loads the gender sheet of 32 by 20 frames that renderFrame needs.
     */
    @Override
    public void flush()
    {
        genderImage = new FrameImage(GameUtil.loadAssetBitmap((new StringBuilder()).append(Strings.getBasePath()).append("/gender.png").toString()), 32, 20);
    }

    /**
     * Pad flags for indexAt, set to 1 by a press in that box and cleared when the finger leaves it
     * or on release; renderAt reads them. The left flag belongs to the box at x+40 and the right
     * flag to the box at x-40.
     */
    private int touchLeftFlag;
    private int touchRightFlag;
    private int touchDownFlag;
    private int touchUpFlag;
    /**
     * The 52 card faces loaded by hide and freed by stop, indexed as setScene computes.
     */
    private static Bitmap cardImages[];
    private static Bitmap cardBackImage;
    /**
     * Subtracted from a card sprite's position to give the image's top-left corner.
     */
    private int cardOffsetX;
    private int cardOffsetY;
    private static Bitmap menuActionImages[];
    private static Bitmap actionImages[];
    private FrameImage genderImage;
    private static Bitmap feelImages[];
    private static Bitmap menuImages[];
    /**
     * Idle and pressed soft-button images from reset; while this is null, pickItem finds no hits.
     */
    private static Bitmap buttonImages[];
    private static Bitmap rotaImages[];
    /**
     * 1 while the bottom soft button at that slot is pressed and still under the finger, else 0.
     * Set by combine, used as the frame index in drawSelected.
     */
    private byte card1Selected;
    private byte card2Selected;
    private byte card3Selected;
    /**
     * Fill colour for renderRegion.
     */
    private static int defaultColor = -16741999;
    private static Bitmap moneyIconImage;
    private static FrameImage buttonImage;
    private static Bitmap barMoneyImage;
    /**
     * -1 while no countdown is running; see init.
     */
    private int idleTimer;
    private Vector pendingEvents;
    /**
     * True between a press on one of indexAt's boxes and the next release.
     */
    private boolean touchActive;
    /**
     * Top, bottom, left and right edge tiles for renderSprite.
     */
    private static Bitmap popupBackImages[];
    private static FrameImage popupBackFrame;
    /**
     * 1 while the matching HUD icon is pressed and still under the finger. Set in save() and shown
     * as image index 1 by drawOverlay.
     */
    private int chatIconFlag;
    /**
     * Pressed flag for the feel icon, used by drawOverlay as the index into feelImages.
     */
    private int msgIconFlag;
    /**
     * Pressed flag for the menu icon, indexing menuActionImages on the GameState screen and
     * menuImages elsewhere.
     */
    private int menuIconFlag;
    /**
     * Pressed flag for the message icon, indexing msgImages.
     */
    private int msgIndex;
    /**
     * Pressed flag for the chat icon, indexing BaseScreen.sharedImages.
     */
    private int chatIndex;
    private int closeFlag;
    /**
     * True from a press that save consumed until the following release.
     */
    private boolean menuOpenFlag;
    private static FrameImage tabFocusSheet;
    private static FrameImage tabNotFocusSheet;
    private static Bitmap tabFocusImage;
    private static Bitmap tabNotFocusImage;
    private static Bitmap messageInImage;
    private static FrameImage checkBox;
    private static Bitmap msgImages[];
    /**
     * Labels set by setMode and returned by placeNameAt.
     */
    private static String ticketAgentVi;
    private static String placeNameVi;
    private static String labelBank;
    private static String labelGuild;
    private static String labelShop;
    private static String labelPark;
    private static String labelAnabas;
    private static String labelSnakehead;
    private static String labelShark;
    private static String labelFishing;
    private static String labelPrison;
    private static String labelSuburb;
    private static String labelFarmRoad;
    private static String labelFarm;
    private static String labelFarmFriend;
    private static String labelEntertainment;
    private static String labelMuseum;
    private static String labelWarehouse;
    private static String labelFood;
    private static String labelPetFood;
    private static String labelFeedPig;
    private static String labelFeedDog;
    private static String labelGetMilk;
    private static String labelGetEgg;
    private static String labelFarmTop;
    private static String labelFishingRod;
    private static String labelHouseRoad;
    /**
     * Background tile repeated across the screen by render.
     */
    private static Bitmap transTile;
}
