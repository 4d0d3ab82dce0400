/*
 * Draws and hit-tests the game's shared screen pieces and sets the assets and layout they need.
 * The constructor, reset, dispose, hide, select and flush load bitmaps into static fields of this
 * class and of other screens, while layout, update and stop release some of them again. The
 * drawing methods read those fields: tabbed popups, card faces, the three bottom buttons, the top
 * icon bar, text fields, a progress bar and the gender picker. Touch handling works off the press,
 * hold and release flags on CanvasAvatar, and a handler that claims a press clears pressStarted or
 * tapReleased so later handlers skip it. Several methods depend on call order: setMode before
 * getLabelForCode, hide before any card is drawn, dispose before the framed buttons and money bar,
 * flush before renderFrame, and reset or dispose before destroy.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Every bitmap and label is held in a static field, so all instances share them and a load or
 * release through one instance affects the others. The press flags, the card size and the idle
 * timer are per instance.
 */
public final class FarmScene implements Painter
{
   /**
    * Like the other label fields further down, these stay null until setMode runs. getLabelForCode
    * returns them as they are, so a lookup made before setMode gives null, and inBounds then
    * treats the spot as having no place name and goes on to try the neighbouring tiles.
    */
   private static String goToHouseLabel;
   private static String ticketAgentLabel;
   /**
    * The constructor loads both tab frames. renderBatch draws every unselected tab with
    * tabFocusFrame and the selected tab with tabNotFocusFrame. Each frame supplies a left cap
    * (frame 0) and a right cap (frame 1).
    */
   private static FrameImage tabFocusFrame;
   private static FrameImage tabNotFocusFrame;
   /**
    * hide loads cardDownImage and stop clears it. Besides holding the face-down card, it tells
    * hide whether the deck is already loaded.
    */
   private static Bitmap cardDownImage;
   /**
    * dispose sets this to the bar image stretched to the full screen width. It is not cleared in
    * layout, so pause keeps drawing the bar after the other online assets are dropped.
    */
   private static Bitmap bottomBarImage;
   /**
    * dispose loads this and layout nulls it. fillRect draws it without a null check, so it can
    * only be called between those two.
    */
   private static Bitmap moneyBarImage;
   /**
    * The 52 card faces. Entry 4*k + s is taken from cursor.order[cellIndex / 4] as k and cellIndex
    * % 4 as s.
    */
   private static Bitmap[] cardImages;
   /**
    * The four edge tiles of the popup border as renderSprite uses them: 0 top, 1 bottom, 2 left, 3
    * right.
    */
   private static Bitmap[] popupBackImages;
   /**
    * reset loads the two button images. drawCenteredLabel picks image 0 or 1 from a button state
    * divided by 3, and pickItem reports no hit while this is still null.
    */
   private static Bitmap[] buttonImages;
   /**
    * Frame 0 is the empty box. renderFlagged draws frame 1 over it when the option is checked.
    */
   private static FrameImage checkBox;
   /**
    * Only dispose creates this and layout clears it. drawSelected takes its frame from firstFrame,
    * secondFrame or thirdFrame, and its frameWidth becomes ShopPanel.buttonWidth.
    */
   private static FrameImage buttonFrame;
   /**
    * These are the middle tiles that fill the space between a tab's two caps in renderBatch.
    */
   private static Bitmap tabFocusImage;
   private static Bitmap tabNotFocusImage;
   /**
    * render repeats this image on an 80 px grid across the screen.
    */
   private static Bitmap transImage;
   /**
    * drawOverlay places this badge on the message icon while MessageScreen is dirty.
    */
   private static Bitmap messageInImage;
   /**
    * Each of these icon arrays has two entries: 0 is the normal icon and 1 the pressed one, chosen
    * by the matching icon flag. reset loads them all, and update nulls menuActionImages,
    * feelImages and actionImages, so reset has to run again before drawOverlay can draw those
    * icons.
    */
   private static Bitmap[] menuActionImages;
   private static Bitmap[] actionImages;
   private static Bitmap[] feelImages;
   private static Bitmap[] msgImages;
   private static Bitmap[] menuImages;
   private static Bitmap[] rotaImages;
   private static String bankLabel;
   private static String casinoLabel;
   private static String shopLabel;
   private static String parkLabel;
   private static String anabasLabel;
   private static String snakeheadLabel;
   private static String sharkLabel;
   private static String fishingAreaLabel;
   private static String prisonLabel;
   private static String suburbanLabel;
   private static String farmRoadLabel;
   private static String farmLabel;
   private static String farmFriendLabel;
   private static String entertainmentLabel;
   private static String aestheticLabel;
   private static String warehouseLabel;
   private static String foodLabel;
   private static String petFoodLabel;
   private static String feedPigLabel;
   private static String feedDogLabel;
   private static String getMilkLabel;
   private static String getEggLabel;
   /**
    * These are the corner frames of the popup border: 0 top-left, 1 top-right, 2 bottom-right and
    * 3 bottom-left, as renderSprite places them.
    */
   private static FrameImage popupBackFrame;
   private static String topFarmLabel;
   private static String fishingTitle;
   private static String houseRoadLabel;
   /**
    * The direction flags are 0 or 1. indexAt sets them on press, and renderAt uses them as the
    * first index into ShopPanel.shopIcons.
    */
   private int leftFlag;
   private int downFlag;
   private int upFlag;
   /**
    * Stays null until flush loads it. renderFrame draws the two gender buttons from it, so flush
    * must run before the first renderFrame.
    */
   private FrameImage genderFrame;
   /**
    * These are 0 or 1, set by combine, and used as the frame of buttonFrame in drawSelected.
    */
   private byte firstFrame;
   private byte secondFrame;
   private byte thirdFrame;
   /**
    * This is the fourth of the direction flags. renderAt draws the right-hand arrow as
    * shopIcons[rightFlag][3].
    */
   private int rightFlag;
   /**
    * Half of the scaled card back. hide doubles these to get 120x162.
    */
   private int cardWidth;
   private int cardHeight;
   /**
    * A value of -1 means the timer is not armed. init arms it with randomBelow(200) + 50 and
    * counts it down by one per call.
    */
   private int idleTimer;
   /**
    * init runs its countdown only while this list holds at least one element.
    */
   private Vector pendingList;
   /**
    * Set when a press lands on one of indexAt's direction squares and cleared on the next release.
    * While it is set, indexAt keeps following the drag.
    */
   private boolean touchActive;
   /**
    * The icon flags are 0 or 1 and index the two-image icon arrays in drawOverlay. save
    * sets them.
    */
   private int actionIconFlag;
   private int feelIconFlag;
   private int menuIconFlag;
   private int msgIconFlag;
   private int chatIconFlag;
   private int spareFlag;
   /**
    * Set when save claims a press for the top icon bar. It stays set until the release, so the
    * drag and release are read against the icon that was pressed.
    */
   private boolean menuActive;

   static {
      int[] colors = new int[3];
      colors[0] = -15881550;
      colors[1] = -8724780;
   }

   /**
    * The card size starts at half of 120x162. hide relies on this when it scales the card back,
    * and every card-drawing method offsets by it.
    */
   public FarmScene() {
      this.cardWidth = 60;
      this.cardHeight = 81;
      this.idleTimer = -1;
      this.pendingList = new Vector();
      this.touchActive = false;
      this.actionIconFlag = 0;
      this.feelIconFlag = 0;
      this.menuIconFlag = 0;
      this.msgIconFlag = 0;
      this.chatIconFlag = 0;
      this.spareFlag = 0;
      this.menuActive = false;
      TextInputField.keyboardMode = 8;
      TextInputField.textColor = 8;
      ShopPanel.sizes = new int[]{-13255770, -14398638, -8724780, -14060693, -75520, -9734656};
      // Every PackFile.loadImage call in the constructor reads from the pack opened here. They
      // must all come before PackFile.instance is nulled below; from that point on only
      // GameUtil.loadAssetBitmap paths are used.
      PackFile.open2(Strings.main + Strings.packSuffixes[CanvasAvatar.scaleFactor]);
      Actor2.spriteLayerB = FrameImage.loadImage("5", 100, 96);
      Actor2.spriteLayerC = FrameImage.loadImage("2", 22, 20);
      CanvasAvatar.transitionTable = PackFile.loadImage("transtab");
      GameState.barImage = PackFile.loadImage("bar");
      MonsterAi.sprites[0] = PackFile.loadImage("s1");
      MonsterAi.sprites[1] = PackFile.loadImage("s2");
      ScrollableMenu.instance = FrameImage.loadImage("cmd", 48, 48);
      CircleMenuScreen.cursorImage = FrameImage.loadImage("go", 48, 48);
      GameState.arrowImage = PackFile.loadImage("arF");
      GameState.iconFrames = FrameImage.loadImage("icon", 34, 38);
      Actor2.spriteLayerA = new FrameImage(PackFile.loadImage("dauhoathi"), 18, 18);
      TextInputField.fieldCallback = FrameImage.loadImage("tb", 60, 60);
      transImage = PackFile.loadImage("trans");
      // Dropping the pack reference and asking for a collection frees the pack's data once the
      // images above have been read out of it.
      PackFile.instance = null;
      System.gc();
      GameScreen.gold = 58;
      // The first index is the pressed flag (0 or 1). The second is the arrow direction as
      // renderAt draws it: 0 up, 1 down, 2 left, 3 right, loaded from files a00 to a13.
      ShopPanel.shopIcons = new Bitmap[2][];

      for(int i = 0; i < 2; ++i) {
         ShopPanel.shopIcons[i] = new Bitmap[4];

         for(int j = 0; j < 4; ++j) {
            ShopPanel.shopIcons[i][j] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/ios/a" + i + j + ".png");
         }
      }

      new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/effectPopupBack.png"), 100, 50);
      popupBackFrame = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/popupBack.png"), 40, 40);
      popupBackImages = new Bitmap[4];

      for(int j = 0; j < 4; ++j) {
         popupBackImages[j] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/popupBack" + j + ".png");
      }

      tabNotFocusFrame = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/tabnotfocus.png"), 24, 75);
      tabFocusFrame = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/tabfocus.png"), 24, 61);
      tabNotFocusImage = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/tabnotfocus1.png");
      tabFocusImage = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/tabfocus1.png");
      // This reads the height of shopIcons[0][0], so it has to come after the loop above has
      // filled that array.
      BusyIndicator.spacing = ShopPanel.shopIcons[0][0].getHeight();
      // Each pair is index 0 for normal and 1 for pressed. sharedImages holds the chat icon chosen
      // by chatIconFlag and msgImages the message icon chosen by msgIconFlag. frameImages and
      // iconImages are the two close-button sets that renderBatch and renderSprite pick by index.
      msgImages = new Bitmap[2];
      BaseScreen.sharedImages = new Bitmap[2];
      FriendListScreen.iconImages = new Bitmap[2];
      FriendListScreen.frameImages = new Bitmap[2];

      for(int j = 0; j < 2; ++j) {
         BaseScreen.sharedImages[j] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/chat" + j + ".png");
         msgImages[j] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/msg" + j + ".png");
         FriendListScreen.frameImages[j] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/close" + j + ".png");
         FriendListScreen.iconImages[j] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/closenot" + j + ".png");
      }

      messageInImage = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/imgMessIn.png");
      checkBox = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/check.png"), 40, 40);
   }

   /**
    * x is the button's horizontal centre and y its top. The image is drawn from x minus half of
    * ShopPanel.buttonWidth, and the label is lifted half a line above the button's vertical middle
    * so it sits centred. Callers pass a button state divided by 3, so states 0 to 2 show
    * buttonImages[0] and states 3 to 5 show buttonImages[1].
    */
   private static void drawCenteredLabel(Painter2 graphics, int x, int y, int index, String label) {
      Painter2.drawBitmapAnchored(buttonImages[index], x - ShopPanel.buttonWidth / 2, y, 0);
      int textY = ShopPanel.buttonHeight / 2 + y;
      TextRenderer.plainFont.drawString(graphics, label, x, textY - TextRenderer.getLineHeight() / 2, 2);
   }

   /**
    * Looks up the map cell code at the tile and returns its place label. Several codes share a
    * label, and any code not listed gives null unless it falls in the door range. For example,
    * code 14 gives anabasLabel and code 10 gives null, after which inBounds tries neighbouring
    * tiles.
    */
   private static String getLabelForCode(int tileX, int tileY) {
      int code = GameMap.cellCode(tileX, tileY);
      String label;
      switch(code) {
      case -1:
         label = Strings.menu;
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
         label = parkLabel;
         break;
      case 9:
         label = entertainmentLabel;
         break;
      case 12:
         label = parkLabel;
         break;
      case 13:
         label = fishingAreaLabel;
         break;
      case 14:
         label = anabasLabel;
         break;
      case 15:
         label = snakeheadLabel;
         break;
      case 16:
         label = sharkLabel;
         break;
      case 17:
         label = suburbanLabel;
         break;
      case 18:
         label = prisonLabel;
         break;
      case 21:
         label = houseRoadLabel;
         break;
      case 24:
         label = farmLabel;
         break;
      case 25:
         label = farmRoadLabel;
         break;
      case 27:
      case 56:
         label = Strings.emptyString;
         break;
      case 28:
         label = warehouseLabel;
         break;
      case 29:
         label = Strings.emptyString;
         break;
      case 52:
         label = shopLabel;
         break;
      case 53:
         label = farmFriendLabel;
         break;
      case 54:
         label = fishingTitle;
         break;
      case 55:
         label = bankLabel;
         break;
      case 57:
      case 62:
         label = shopLabel;
         break;
      case 58:
      case 63:
         label = aestheticLabel;
         break;
      case 59:
      case 64:
         label = shopLabel;
         break;
      case 68:
      case 69:
      case 70:
         label = goToHouseLabel;
         break;
      case 71:
         label = ticketAgentLabel;
         break;
      case 72:
         label = Strings.boardNamesShort[0];
         break;
      case 73:
         label = Strings.boardNamesShort[1];
         break;
      case 76:
         label = Strings.boardNamesShort[2];
         break;
      case 77:
         // Code 77 shows the third board name when CanvasAvatar.maxLoad is 0 and the first board
         // name in every other case.
         label = CanvasAvatar.maxLoad == 0 ? Strings.boardNamesShort[2] : Strings.boardNamesShort[0];
         break;
      case 78:
         label = petFoodLabel;
         break;
      case 83:
         label = Strings.emptyString;
         break;
      case 84:
         label = feedPigLabel;
         break;
      case 85:
         label = feedDogLabel;
         break;
      case 86:
         label = getMilkLabel;
         break;
      case 87:
         label = getEggLabel;
         break;
      case 89:
         label = topFarmLabel;
         break;
      case 93:
         label = foodLabel;
         break;
      case 108:
      case 109:
         label = casinoLabel;
         break;
      default:
         // negative codes mark doors
         label = code >= -125 && code < 0 ? "V\u00e0o" : null;
         break;
      }

      return label;
   }

   /**
    * Hit-tests the three framed buttons for combine and returns 1, 2 or 3, one-based, unlike
    * pickItem, or -1 for no hit. A button with an empty label is skipped. posX -1 puts a button in
    * its default slot on the bar at panelHeight - buttonHeight, at x = 4, centred, or at
    * screenWidth - 4 - buttonWidth. These are the same slots drawSelected draws, and when boxes
    * overlap the earlier button wins.
    */
   private static int pickTouchTarget(MenuItem first, MenuItem second, MenuItem third) {
      int target;
      if(first != null && !first.label.equals("") && ((first.posX != -1?CanvasAvatar.isTouchInRect(first.posX, first.posY, ShopPanel.buttonWidth, ShopPanel.buttonHeight):CanvasAvatar.isTouchInRect(4, CanvasAvatar.panelHeight - ShopPanel.buttonHeight, ShopPanel.buttonWidth, ShopPanel.buttonHeight)))) {
         target = 1;
      } else if(second != null && !second.label.equals("") && ((second.posX != -1?CanvasAvatar.isTouchInRect(second.posX, second.posY, ShopPanel.buttonWidth, ShopPanel.buttonHeight):CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth / 2 - ShopPanel.buttonWidth / 2, CanvasAvatar.panelHeight - ShopPanel.buttonHeight, ShopPanel.buttonWidth, ShopPanel.buttonHeight)))) {
         target = 2;
      } else if(third != null && !third.label.equals("")) {
         if(third.posX != -1) {
            if(CanvasAvatar.isTouchInRect(third.posX, third.posY, ShopPanel.buttonWidth, ShopPanel.buttonHeight)) {
               target = 3;
               return target;
            }
         } else if(CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 4 - ShopPanel.buttonWidth, CanvasAvatar.panelHeight - ShopPanel.buttonHeight, ShopPanel.buttonWidth, ShopPanel.buttonHeight)) {
            target = 3;
            return target;
         }

         // The third button exists but the touch missed its box, so the result is no hit, the same
         // as when it is absent.
         target = -1;
      } else {
         target = -1;
      }

      return target;
   }

   // Direction pad around (x, y): 1 left, 2 up, 3 right, 4 down, -1 none.
   @Override
   public final int indexAt(int x, int y) {
      // Each square is 80x80 and centred 80 px from (x, y) in its direction. With (200, 300), the
      // right square covers x 240 to 320 and y 260 to 340. A hit consumes the press by clearing
      // pressStarted, so other handlers in the same frame do not react to it.
      if(CanvasAvatar.pressStarted) {
         if(CanvasAvatar.isTouchInRect(x + 80 - 40, y - 40, 80, 80)) {
            this.touchActive = true;
            CanvasAvatar.pressStarted = false;
            this.rightFlag = 1;
         } else if(CanvasAvatar.isTouchInRect(x - 80 - 40, y - 40, 80, 80)) {
            this.touchActive = true;
            CanvasAvatar.pressStarted = false;
            this.leftFlag = 1;
         } else if(CanvasAvatar.isTouchInRect(x - 40, y + 80 - 40, 80, 80)) {
            this.touchActive = true;
            CanvasAvatar.pressStarted = false;
            this.downFlag = 1;
         } else if(CanvasAvatar.isTouchInRect(x - 40, y - 80 - 40, 80, 80)) {
            this.touchActive = true;
            CanvasAvatar.pressStarted = false;
            this.upFlag = 1;
         }
      }

      // While the finger is held down, moving it out of a square clears that square's flag.
      // Letting go outside the pressed square therefore returns -1 instead of a direction.
      if(this.touchActive) {
         if(CanvasAvatar.touchDown) {
            if(!CanvasAvatar.isTouchInRect(x + 80 - 40, y - 40, 80, 80)) {
               this.rightFlag = 0;
            }

            if(!CanvasAvatar.isTouchInRect(x - 80 - 40, y - 40, 80, 80)) {
               this.leftFlag = 0;
            }

            if(!CanvasAvatar.isTouchInRect(x - 40, y + 80 - 40, 80, 80)) {
               this.downFlag = 0;
            }

            if(!CanvasAvatar.isTouchInRect(x - 40, y - 80 - 40, 80, 80)) {
               this.upFlag = 0;
            }
         }

         // The release always ends tracking. Only the first flag still set is reported, checked in
         // the order right, left, down, up, and that flag is reset. A release with no flag set
         // returns -1.
         if(CanvasAvatar.tapReleased) {
            this.touchActive = false;
            if(this.rightFlag == 1) {
               this.rightFlag = 0;
               return 3;
            }

            if(this.leftFlag == 1) {
               this.leftFlag = 0;
               return 1;
            }

            if(this.downFlag == 1) {
               this.downFlag = 0;
               return 4;
            }

            if(this.upFlag == 1) {
               this.upFlag = 0;
               return 2;
            }
         }
      }

      return -1;
   }

   /**
    * Hit-tests the bottom buttons that drawTriple draws and returns the zero-based index of the
    * first one hit, or -1. A placed button treats posX as its centre, so its box starts
    * sharedIndexA / 2 to the left. A default button uses touchPoints[i].x as its left edge and
    * screen height - buttonHeight - 3 as its top, which match the positions drawTriple uses.
    */
   @Override
   public final int pickItem(MenuItem first, MenuItem second, MenuItem third) {
      int index = -1;
      if(buttonImages == null) {
         return -1;
      } else {
         if(first != null) {
            if(first.posX != -1) {
               // A placed button is hit-tested as buttonWidth (172) by GameScreen.gold (58), the
               // size of the button image drawn there.
               if(CanvasAvatar.isTouchInRect(first.posX - BaseScreen.sharedIndexA / 2, first.posY, BaseScreen.sharedIndexA, GameScreen.gold)) {
                  index = 0;
                  return index;
               }
            } else if(CanvasAvatar.isTouchInRect(CanvasAvatar.touchPoints[0].x, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, BaseScreen.sharedIndexA, GameScreen.gold)) {
               index = 0;
               return index;
            }
         }

         if(second != null) {
            if(second.posX != -1) {
               if(CanvasAvatar.isTouchInRect(second.posX - BaseScreen.sharedIndexA / 2, second.posY, BaseScreen.sharedIndexA, GameScreen.gold)) {
                  index = 1;
                  return index;
               }
            } else if(CanvasAvatar.isTouchInRect(CanvasAvatar.touchPoints[1].x, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, BaseScreen.sharedIndexA, GameScreen.gold)) {
               index = 1;
               return index;
            }
         }

         if(third != null) {
            if(third.posX != -1) {
               if(CanvasAvatar.isTouchInRect(third.posX - BaseScreen.sharedIndexA / 2, third.posY, BaseScreen.sharedIndexA, GameScreen.gold)) {
                  index = 2;
                  return index;
               }
            } else if(CanvasAvatar.isTouchInRect(CanvasAvatar.touchPoints[2].x, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, BaseScreen.sharedIndexA, GameScreen.gold)) {
               index = 2;
               return index;
            }
         }

         return index;
      }
   }

   /**
    * Loads the icon pairs for the top bar and the two bottom-button images, then takes the bottom
    * button size from the second button image. Calling this again reloads the icons that update
    * released.
    */
   @Override
   public final void reset() {
      menuActionImages = new Bitmap[2];
      feelImages = new Bitmap[2];
      actionImages = new Bitmap[2];
      menuImages = new Bitmap[2];
      rotaImages = new Bitmap[2];

      int i;
      for(i = 0; i < 2; ++i) {
         menuActionImages[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/menuAction" + i + ".png");
         actionImages[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/action" + i + ".png");
         feelImages[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/feel" + i + ".png");
         menuImages[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/menu" + i + ".png");
         rotaImages[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/rota" + i + ".png");
      }

      ScrollableMenu.instanceAlt = new FrameImage(GameUtil.loadAssetBitmap("hd/menu/backcmd.png"), 60, 60);
      GameUtil.loadAssetBitmap("hd/menu/menuTab.png");
      buttonImages = new Bitmap[2];

      for(i = 0; i < 2; ++i) {
         buttonImages[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/iconMenu/button" + i + ".png");
      }

      // dispose later overwrites these with the online button frame width and bar height,
      // so whichever runs last sets the layout.
      ShopPanel.buttonWidth = buttonImages[1].getWidth();
      ShopPanel.buttonHeight = buttonImages[1].getHeight();
      GameUtil.loadAssetBitmap("hd/menu/arrowMenu.png");
      BusyIndicator.spinner = new FrameImage(GameUtil.loadAssetBitmap("hd/menu/busyA.png"), 32, 32);
      // Lets go of any pack data still referenced before the collection request.
      PackFile.instance = null;
      System.gc();
   }

   /**
    * Fills every place label used by getLabelForCode. Mode 0 sets the Vietnamese strings and any
    * other value sets the English ones, except aestheticLabel, which has the same text in both.
    * reload calls screenRenderer.setMode with 1 or 0, depending on a player option.
    */
   @Override
   public final void setMode(int mode) {
      if(mode == 0) {
         bankLabel = "ATM";
         casinoLabel = "H\u1ed9i \u0111\u00e1nh c\u1edd";
         shopLabel = "C\u1eeda h\u00e0ng";
         parkLabel = "C\u00f4ng vi\u00ean";
         anabasLabel = "khu c\u00e2u c\u00e1 r\u00f4";
         snakeheadLabel = "khu c\u00e2u c\u00e1 l\u00f3c";
         sharkLabel = "khu c\u00e2u c\u00e1 m\u1eadp";
         fishingAreaLabel = "khu c\u00e2u c\u00e1";
         prisonLabel = "Nh\u00e0 giam";
         suburbanLabel = "Khu ngo\u1ea1i \u00f4";
         farmRoadLabel = "\u0110\u01b0\u1eddng v\u00e0o n\u00f4ng tr\u1ea1i";
         farmLabel = "N\u00f4ng tr\u1ea1i";
         farmFriendLabel = "N\u00f4ng tr\u1ea1i b\u1ea1n b\u00e8";
         entertainmentLabel = "Khu gi\u1ea3i tr\u00ed";
         aestheticLabel = "Th\u1ea9m m\u1ef9 vi\u1ec7n";
         warehouseLabel = "Nh\u00e0 kho";
         foodLabel = "Th\u1ee9c \u0103n";
         petFoodLabel = "Th\u1ee9c \u0103n th\u00fa nu\u00f4i";
         feedPigLabel = "Cho heo \u0103n";
         feedDogLabel = "Cho b\u00f2 \u0103n";
         getMilkLabel = "L\u1ea5y s\u1eefa";
         getEggLabel = "L\u1ea5y tr\u1ee9ng";
         topFarmLabel = "TOP n\u00f4ng tr\u1ea1i";
         fishingTitle = "C\u00e2u c\u00e1";
         houseRoadLabel = "\u0110\u01b0\u1eddng v\u00e0o nh\u00e0";
         goToHouseLabel = "V\u00e0o nh\u00e0";
         ticketAgentLabel = "Qu\u00e0y v\u00e9";
      } else {
         bankLabel = "Bank";
         casinoLabel = "Casino";
         shopLabel = "Shop";
         parkLabel = "Park";
         anabasLabel = " Area anabas";
         snakeheadLabel = "Area Snakehead  fish";
         sharkLabel = " Area shark";
         fishingAreaLabel = " Area fishing";
         suburbanLabel = "Area suburban";
         prisonLabel = "Prison";
         farmRoadLabel = "Farm road";
         farmLabel = "Farm";
         farmFriendLabel = "Farm Friend";
         entertainmentLabel = "Entertaiment";
         aestheticLabel = "Th\u1ea9m m\u1ef9 vi\u1ec7n";
         warehouseLabel = "Warehouse";
         foodLabel = "Food";
         petFoodLabel = "Pet Food";
         feedPigLabel = "Feed Pig";
         feedDogLabel = "Feed Dog";
         getMilkLabel = "Get Milk";
         getEggLabel = "Get Egg";
         topFarmLabel = "TOP Farm";
         fishingTitle = "Fishing";
         houseRoadLabel = "House Road";
         goToHouseLabel = "Go to House";
         ticketAgentLabel = "ticket agent";
      }

   }

   /**
    * Only the rectangle's centre matters: the money bar is drawn centred there, 4 px lower,
    * whatever the width and height are. moneyBarImage must be loaded by dispose and not yet
    * cleared by layout.
    */
   @Override
   public final void fillRect(int x, int y, int width, int height) {
      Painter2.drawBitmapAnchored(moneyBarImage, x + width / 2, y + height / 2 + 4, 3);
   }

   /**
    * Lays out a 510x310 panel on the controller, centred at CanvasAvatar.centerX and vertically
    * around y, 3 px higher. With y = 400, panelY = 400 - 155 - 3 = 242. The three rects have
    * height 230 and are offset 10, 95 and 177 from panelY + BaseScreen.zero, which resume sets to
    * 18.
    */
   @Override
   public final void drawSlot(GameController controller, int y) {
      controller.panelWidth = 510;
      controller.panelHeight = 310;
      controller.panelY = y - controller.panelHeight / 2 - 3;
      controller.panelX = CanvasAvatar.centerX - controller.panelWidth / 2;
      controller.firstRect.height = 230;
      controller.firstRect.x = controller.panelY + 10 + BaseScreen.zero;
      controller.firstRect.y = controller.panelX + controller.panelWidth - 230 - 60;
      controller.secondRect.x = controller.panelY + BaseScreen.zero + 95;
      controller.secondRect.y = controller.panelX + controller.panelWidth - 230 - 60;
      controller.secondRect.height = 230;
      controller.thirdRect.x = controller.panelY + BaseScreen.zero + 177;
      controller.thirdRect.y = controller.panelX + controller.panelWidth - 230 - 60;
      controller.thirdRect.height = 230;
      controller.avatarY = controller.panelX + 130;
      controller.avatarX = controller.panelY + controller.panelHeight - 115;
   }

   /**
    * Shares its drawing with setNextScene, pushScene and drawScene. cellIndex -1 shows the card
    * face down, and any other index shows a face from cardImages.
    */
   @Override
   public final void setScene(Cursor cursor) {
      if(cursor.cellIndex == -1) {
         // The offset of 60, 81 is half of the 120x162 size the back image is scaled to in
         // hide, so cursor (x, y) is the back's centre. hide must have run first.
         Painter2.drawBitmapAnchored(cardDownImage, cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
      } else {
         // For cellIndex 9, order[2] is used. If order[2] is 5, the face drawn is cardImages[5 * 4
         // + 9 % 4] = cardImages[21].
         Painter2.drawBitmapAnchored(cardImages[(cursor.order[cursor.cellIndex / 4] << 2) + cursor.cellIndex % 4], cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
      }

   }

   /**
    * Covers the view with transImage tiles. The extra column and row cover a partial tile at the
    * edge. A 1280x720 screen with rowHeight 80 gives 1280/80 + 1 = 17 columns and (720 + 80)/80 +
    * 1 = 11 rows.
    */
   @Override
   public final void render(Painter2 graphics) {
      CanvasAvatar.applyCameraOffset(graphics);
      int xTiles = CanvasAvatar.screenWidth / 80 + 1;
      int yTiles = (CanvasAvatar.screenHeight + CanvasAvatar.rowHeight) / 80 + 1;

      for(int i = 0; i < xTiles; ++i) {
         for(int j = 0; j < yTiles; ++j) {
            Painter2.drawBitmapAnchored(transImage, i * 80, j * 80, 0);
         }
      }

   }

   /**
    * Draws the four direction arrows 80 px from (x, y), the same centres that indexAt hit-tests.
    * Each flag picks the normal (0) or pressed (1) icon, so the arrow a finger is holding shows as
    * pressed.
    */
   @Override
   public final void renderAt(Painter2 graphics, int x, int y) {
      CanvasAvatar.applyCameraOffset(graphics);
      Painter2.drawBitmapAnchored(ShopPanel.shopIcons[this.leftFlag][2], x - 80, y, 3);
      Painter2.drawBitmapAnchored(ShopPanel.shopIcons[this.rightFlag][3], x + 80, y, 3);
      Painter2.drawBitmapAnchored(ShopPanel.shopIcons[this.upFlag][0], x, y - 80, 3);
      Painter2.drawBitmapAnchored(ShopPanel.shopIcons[this.downFlag][1], x, y + 80, 3);
   }

   /**
    * Draws the gender picker and the arrows either side of the player preview, relative to the
    * panel's origin. Mode 2 swaps which gender button gets frame 1. A state below 3 picks
    * menuIcons 0 or 1, and a state of 3 or more picks 2 or 3. refresh hit-tests the same places:
    * buttons centred at width/2 ± 41 and cellHeight + 45, arrows centred at ± 90 and cellHeight +
    * 130.
    */
   @Override
   public final void renderFrame(Painter2 graphics, int mode, int leftState, int rightState) {
      graphics.setColor(-11478075);
      graphics.fillRect(8, ShopPanel.cellHeight + 90, ShopPanel.getInstance().width - 16, 80);
      this.genderFrame.drawFrameAt(mode == 2?1:0, ShopPanel.getInstance().width / 2 - 41, ShopPanel.cellHeight + 45, 0, 3);
      this.genderFrame.drawFrameAt(mode == 2?0:1, ShopPanel.getInstance().width / 2 + 41, ShopPanel.cellHeight + 45, 0, 3);
      TextRenderer.boldFont.drawString(graphics, Strings.genders[0], ShopPanel.getInstance().width / 2 - 42, ShopPanel.cellHeight + 45 - TextRenderer.getLineHeight() / 2, 2);
      TextRenderer.boldFont.drawString(graphics, Strings.genders[1], ShopPanel.getInstance().width / 2 + 42, ShopPanel.cellHeight + 45 - TextRenderer.getLineHeight() / 2, 2);
      Painter2.drawBitmapAnchored(BattleMenu.getInstance().menuIcons[leftState / 3 == 0?0:2], ShopPanel.getInstance().width / 2 - 90, ShopPanel.cellHeight + 130, 3);
      Painter2.drawBitmapAnchored(BattleMenu.getInstance().menuIcons[rightState / 3 == 0?1:3], ShopPanel.getInstance().width / 2 + 90, ShopPanel.cellHeight + 130, 3);
      GameMidlet.player.paintExtra(graphics, ShopPanel.getInstance().width / 2 + 1, ShopPanel.cellHeight + 160, false);
      CanvasAvatar.applyCameraOffset(graphics);
   }

   @Override
   public final void renderRegion(Painter2 graphics, int x, int y, int width, int height) {
      graphics.setColor(-13344180);
      graphics.fillRect(x, y, width, height);
   }

   /**
    * Draws a tabbed popup. Tab a is centred at x + 25 + a*dx + dx/2, with dx = tabWidth + 20. With
    * tabWidth 100, tab 1 is centred at x + 205 and its left edge is at x + 155. Unselected tabs
    * are drawn first, then the popup body via renderSprite, then the selected tab 6 px lower so
    * that it overlaps the body's top edge.
    */
   @Override
   public final void renderBatch(Painter2 graphics, int x, int y, int totalHeight, int width, int selectedIndex, int tabWidth, int tabTop, int count, String label, int iconIndex, int textOffset, boolean closable, String[] labels, Bitmap[][] icons) {
      CanvasAvatar.applyCameraOffset(graphics);

      try {
         int dx = tabWidth + 20;
         graphics.setColor(0);

         for(int a = 0; a < count; ++a) {
            if(a != selectedIndex) {
               tabFocusFrame.drawFrame(0, x + 25 + a * dx + dx / 2 - tabWidth / 2, y + tabTop - tabFocusFrame.frameHeight);
               tabFocusFrame.drawFrame(1, x + 25 + a * dx + dx / 2 + tabWidth / 2 - tabFocusFrame.frameWidth, y + tabTop - tabFocusFrame.frameHeight);

               // Middle tiles fill from the left cap onward. One more tile is placed so that it
               // ends where the right cap starts, which covers any leftover width. If the frame
               // width were 24 and the tab 100 wide, two tiles would go at +24 and +48 and the
               // extra one at +52, and the right cap at +76.
               for(int b = 0; b < (tabWidth - (tabFocusFrame.frameWidth << 1)) / tabFocusFrame.frameWidth; ++b) {
                  Painter2.drawBitmapAnchored(tabFocusImage, x + 25 + a * dx + dx / 2 - tabWidth / 2 + tabFocusFrame.frameWidth + tabFocusFrame.frameWidth * b, y + tabTop - tabFocusFrame.frameHeight, 0);
               }

               Painter2.drawBitmapAnchored(tabFocusImage, x + 25 + a * dx + dx / 2 - tabWidth / 2 + tabWidth - (tabFocusFrame.frameWidth << 1), y + tabTop - tabFocusFrame.frameHeight, 0);
               if(icons != null) {
                  Painter2.drawBitmapAnchored(icons[a][1], x + 25 + a * dx + dx / 2, y + tabTop - tabFocusFrame.frameHeight / 2 + 4, 3);
               } else {
                  int textX = dx / 2 + (x + 25 + a * dx);
                  int textY = y + tabTop - tabFocusFrame.frameHeight / 2;
                  TextRenderer.smallFont.drawString(graphics, labels[a], textX, textY - TextRenderer.getLineHeight() / 2, 2);
               }
            }
         }

         renderSprite(graphics, x, y + tabTop, width, totalHeight - tabTop, -1, closable);
         tabNotFocusFrame.drawFrame(0, x + 25 + selectedIndex * dx + dx / 2 - tabWidth / 2, y + tabTop - tabNotFocusFrame.frameHeight + 6);
         tabNotFocusFrame.drawFrame(1, x + 25 + selectedIndex * dx + dx / 2 + tabWidth / 2 - tabNotFocusFrame.frameWidth, y + tabTop - tabNotFocusFrame.frameHeight + 6);

         for(int k = 0; k < (tabWidth - (tabNotFocusFrame.frameWidth << 1)) / tabNotFocusFrame.frameWidth; ++k) {
            Painter2.drawBitmapAnchored(tabNotFocusImage, x + 25 + selectedIndex * dx + dx / 2 - tabWidth / 2 + tabNotFocusFrame.frameWidth + tabNotFocusFrame.frameWidth * k, y + tabTop - tabNotFocusFrame.frameHeight + 6, 0);
         }

         Painter2.drawBitmapAnchored(tabNotFocusImage, x + 25 + selectedIndex * dx + dx / 2 - tabWidth / 2 + tabWidth - (tabNotFocusFrame.frameWidth << 1), y + tabTop - tabNotFocusFrame.frameHeight + 6, 0);
         // With several tabs, the selected one shows icon 0 or its own label from labels. With a
         // single tab, the free-standing label is drawn instead, clipped to the tab less 4 px on
         // each side and shifted by textOffset.
         if(count > 1) {
            if(icons != null) {
               Painter2.drawBitmapAnchored(icons[selectedIndex][0], x + 25 + selectedIndex * dx + dx / 2, y + tabTop - tabNotFocusFrame.frameHeight / 2 + 2, 3);
            } else {
               int textX = dx / 2 + (x + 25 + selectedIndex * dx);
               int textY = y + tabTop - tabNotFocusFrame.frameHeight / 2 + 2;
               TextRenderer.smallFont.drawString(graphics, labels[selectedIndex], textX, textY - TextRenderer.getLineHeight() / 2, 2);
            }
         } else if(icons != null) {
            Painter2.drawBitmapAnchored(icons[selectedIndex][0], x + 25 + selectedIndex * dx + dx / 2, y + tabTop - tabFocusFrame.frameHeight / 2, 3);
         } else {
            Painter2.clipRect(x + 25 + selectedIndex * dx + dx / 2 - tabWidth / 2 + 4, y + tabTop - tabNotFocusFrame.frameHeight + 6, tabWidth - 8, tabTop);
            int textX = textOffset + (x + 25 + selectedIndex * dx + dx / 2);
            int textY = y + tabTop - tabFocusFrame.frameHeight / 2;
            TextRenderer.smallFont.drawString(graphics, label, textX, textY - TextRenderer.getLineHeight() / 2, 2);
         }

         CanvasAvatar.applyCameraOffset(graphics);
         // The clip is widened by one close icon so that an icon drawn past the popup's right edge
         // is still visible.
         Painter2.clipRect(x, 0, FriendListScreen.iconImages[0].getWidth() + width, totalHeight);
         // iconIndex -1 means no close icon. A non-closable popup uses iconImages at the right
         // edge and a closable one uses frameImages, set 10 px in and raised. Each is drawn only
         // when the index fits its array.
         if(iconIndex != -1) {
            if(!closable) {
               if(iconIndex < FriendListScreen.iconImages.length) {
                  Painter2.drawBitmapAnchored(FriendListScreen.iconImages[iconIndex], x + width + 5 - GameScreen.scale * 5, y + tabTop + 2, 3);
               }
               return;
            }

            if(iconIndex < FriendListScreen.frameImages.length) {
               Painter2.drawBitmapAnchored(FriendListScreen.frameImages[iconIndex], x + width - 10 - (closable?25:0), y + tabTop + 10 - (closable?23:0), 3);
            }
         }
      } catch (Exception ignored) {
         // drawing errors are ignored
      }

   }

   /**
    * Draws the popup body. A non-closable popup gets four corner frames, tiled edges and a filled
    * interior inset by one frame on every side. A closable popup gets only its top edge tiled
    * across the width, plus one tile for the remainder, with the fill directly below and no
    * corners.
    */
   @Override
   public final void renderSprite(Painter2 graphics, int x, int y, int width, int height, int index, boolean closable) {
      if(!closable) {
         popupBackFrame.drawFrame(0, x, y);
         popupBackFrame.drawFrame(1, x + width - popupBackFrame.frameWidth, y);

         int i;
         // Edges are tiled the same way as the tab middles: whole tiles after the first corner,
         // plus one tile placed flush against the far corner to close any gap.
         for(i = 0; i < (width - (popupBackFrame.frameWidth << 1)) / popupBackFrame.frameWidth; ++i) {
            Painter2.drawBitmapAnchored(popupBackImages[0], popupBackFrame.frameWidth + x + popupBackFrame.frameWidth * i, y, 0);
            Painter2.drawBitmapAnchored(popupBackImages[1], popupBackFrame.frameWidth + x + popupBackFrame.frameWidth * i, y + height - popupBackFrame.frameHeight, 0);
         }

         Painter2.drawBitmapAnchored(popupBackImages[0], x + width - (popupBackFrame.frameWidth << 1), y, 0);
         Painter2.drawBitmapAnchored(popupBackImages[1], x + width - (popupBackFrame.frameWidth << 1), y + height - popupBackFrame.frameHeight, 0);

         for(i = 0; i < (height - (popupBackFrame.frameHeight << 1)) / popupBackFrame.frameHeight; ++i) {
            Painter2.drawBitmapAnchored(popupBackImages[2], x, popupBackFrame.frameHeight + y + popupBackFrame.frameHeight * i, 0);
            Painter2.drawBitmapAnchored(popupBackImages[3], x + width - popupBackFrame.frameWidth, popupBackFrame.frameHeight + y + popupBackFrame.frameHeight * i, 0);
         }

         Painter2.drawBitmapAnchored(popupBackImages[2], x, y + height - (popupBackFrame.frameHeight << 1), 0);
         Painter2.drawBitmapAnchored(popupBackImages[3], x + width - popupBackFrame.frameWidth, y + height - (popupBackFrame.frameHeight << 1), 0);
         graphics.setColor(-3281921);
         graphics.fillRect(popupBackFrame.frameWidth + x, popupBackFrame.frameHeight + y, width - (popupBackFrame.frameWidth << 1), height - (popupBackFrame.frameHeight << 1));
      } else {
         for(int i = 0; i < width / popupBackImages[0].getWidth() + 1; ++i) {
            Painter2.drawBitmapAnchored(popupBackImages[0], popupBackImages[0].getWidth() * i + x, y, 0);
         }

         graphics.setColor(-3281921);
         graphics.fillRect(x, popupBackFrame.frameHeight + y, width, height - popupBackFrame.frameHeight);
      }

      if(!closable) {
         popupBackFrame.drawFrame(3, x, y + height - popupBackFrame.frameHeight);
         popupBackFrame.drawFrame(2, x + width - popupBackFrame.frameWidth, y + height - popupBackFrame.frameHeight);
      }

      // index -1 skips the corner icon. Unlike renderBatch, there is no range check here, so index
      // must be valid for the array chosen.
      if(index != -1) {
         if(!closable) {
            Painter2.drawBitmapAnchored(FriendListScreen.iconImages[index], x + width - 3, y, 3);
         } else {
            Painter2.drawBitmapAnchored(FriendListScreen.frameImages[index], x + width - 10, y + 10, 3);
         }
      }

   }

   /**
    * Builds the field border from fieldCallback frames: left cap at x - 7, 52 px middle tiles, and
    * a right cap ending at x + width + 7. With width 300, (314/52) - 2 = 4 tiles are placed, one
    * more sits at x + 195 against the cap, and the cap is at x + 247.
    */
   @Override
   public final void renderWithItem(Painter2 graphics, int x, int y, int width, int height, TextInputField item) {
      TextInputField.fieldCallback.drawFrame(0, x - 7, y);

      for(int i = 0; i < (width + 14) / 52 - 2; ++i) {
         TextInputField.fieldCallback.drawFrame(1, x - 7 + 52 + i * 52, y);
      }

      TextInputField.fieldCallback.drawFrame(1, x - 7 + (width + 14) - 60 - 52, y);
      TextInputField.fieldCallback.drawFrame(2, x - 7 + (width + 14) - 60, y);
      Painter2.clipRect(x + 3, y + 1, width - 8, height - 4);
      graphics.setColor(0);
      String text;
      int textY;
      int offset;
      // An empty field shows its hint. Typed text is moved 1 px lower, then by 4 px more when
      // inputType is 2, or by 2 px less for other input types.
      if(item.displayText.equals("")) {
         text = item.hint;
         textY = y + (height - TextRenderer.getLineHeight()) / 2;
         offset = 1;
      } else {
         text = item.displayText;
         textY = (height - TextRenderer.getLineHeight()) / 2 + y + 1;
         if(item.inputType == 2) {
            offset = 4;
         } else {
            offset = -2;
         }
      }

      TextRenderer.menuFont.drawString(graphics, text, x + (item.textOffset + 4), offset + textY, 0);
      // The caret is drawn only while the field is active, and only on 3 of every 8 frames
      // (counter values 5 to 7 modulo 8), which makes it blink. Its x position is the measured
      // width of the text before caretIndex.
      if(item.isActive()) {
         int maxLines = item.maxLines;
         graphics.setColor(0);
         // blinking caret
         if(CanvasAvatar.frameCounter % 8 > 4) {
            graphics.fillRect(item.textOffset + 4 + x + TextRenderer.menuFont.getWidth(item.displayText.substring(0, item.caretIndex) + "a") - TextRenderer.menuFont.getWidth("a") - 1 + 1, y + 10, 1, height - 24);
         }
      }

   }

   /**
    * Draws the check box half a line below y, with the tick frame on top when checked, and the
    * remember label 50 px to its right.
    */
   @Override
   public final void renderFlagged(Painter2 graphics, int x, int y, boolean checked) {
      checkBox.drawFrame(0, x, TextRenderer.getLineHeight() / 2 + y);
      if(checked) {
         checkBox.drawFrame(1, x, TextRenderer.getLineHeight() / 2 + y);
      }

      TextRenderer.labelFont.drawString(graphics, Strings.remember, x + 50, checkBox.frameHeight / 2 + y + 2, 0);
   }

   /**
    * Draws a progress bar centred on x, with its top at y + 2. The fill starts 4 px inside and is
    * clamped to 0 to width - 8. On a bar 208 wide, 50 gives 104 px and 100 gives 208, clamped to
    * 200. The label is placed left of the bar, and the number right of it only when percent is
    * above 0.
    */
   @Override
   public final void drawText(Painter2 graphics, String label, int x, int y, int percent) {
      Painter2.drawBitmapAnchored(GameState.barImage, x, y + 2, 17);
      int width = GameState.barImage.getWidth();
      int fillWidth = percent * width / 100;
      if(fillWidth > width - 8) {
         fillWidth = width - 8;
      }

      if(fillWidth < 0) {
         fillWidth = 0;
      }

      int height = GameState.barImage.getHeight();
      if(label != null) {
         int textY = y + 2 + height / 2;
         TextRenderer.boldFont.drawString(graphics, label, x - width / 2 - 5, textY - TextRenderer.getLineHeight() / 2, 1);
      }

      int barX = x - width / 2;
      ShopPanel.drawClipped(barX + 4, y + 5, fillWidth, 10, -16730132, graphics);
      ShopPanel.drawClipped(barX + 4, y + 6, fillWidth, 1, -8201226, graphics);
      ShopPanel.drawClipped(barX + 4 + fillWidth, y + 5, 1, 10, -16763837, graphics);
      if(percent > 0) {
         int textY = y + 2 + height / 2;
         TextRenderer.boldFont.drawString(graphics, String.valueOf(percent), width / 2 + x + 5, textY - TextRenderer.getLineHeight() / 2, 0);
      }

   }

   /**
    * Draws the three bottom buttons with drawCenteredLabel, in the boxes pickItem tests. A default
    * button is centred at touchPoints[i].x plus half the button width. GameScreen.stateJ, stateK
    * and stateL pick the image, and chooseTarget sets them to 4 on a press, which shows
    * buttonImages[1].
    */
   @Override
   public final void drawTriple(Painter2 graphics, MenuItem first, MenuItem second, MenuItem third) {
      int btnWidth = ShopPanel.buttonWidth;
      if(first != null && first.label != null) {
         if(first.posX != -1) {
            drawCenteredLabel(graphics, first.posX, first.posY, GameScreen.stateJ / 3, first.label);
         } else {
            drawCenteredLabel(graphics, CanvasAvatar.touchPoints[0].x + btnWidth / 2, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, GameScreen.stateJ / 3, first.label);
         }
      }

      if(second != null && second.label != null) {
         if(second.posX != -1) {
            drawCenteredLabel(graphics, second.posX, second.posY, GameScreen.stateK / 3, second.label);
         } else {
            drawCenteredLabel(graphics, CanvasAvatar.touchPoints[1].x + btnWidth / 2, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, GameScreen.stateK / 3, second.label);
         }
      }

      if(third != null && third.label != null) {
         if(third.posX != -1) {
            drawCenteredLabel(graphics, third.posX, third.posY, GameScreen.stateL / 3, third.label);
         } else {
            int x = CanvasAvatar.touchPoints[2].x;
            drawCenteredLabel(graphics, btnWidth / 2 + x, CanvasAvatar.getScreenHeight() - ShopPanel.buttonHeight - 3, GameScreen.stateL / 3, third.label);
         }
      }

   }

   /**
    * Same as setScene, except that the camera offset is applied again after a face-up card is
    * drawn.
    */
   @Override
   public final void drawScene(Painter2 graphics, Cursor cursor) {
      if(cursor.cellIndex == -1) {
         Painter2.drawBitmapAnchored(cardDownImage, cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
      } else {
         Painter2.drawBitmapAnchored(cardImages[(cursor.order[cursor.cellIndex / 4] << 2) + cursor.cellIndex % 4], cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
         CanvasAvatar.applyCameraOffset(graphics);
      }

   }

   /**
    * Releases the action, feel and menu-action icons and the alternate scrollable-menu frame. The
    * other icon arrays stay loaded.
    */
   @Override
   public final void update() {
      menuActionImages = null;
      ScrollableMenu.instanceAlt = null;
      feelImages = null;
      actionImages = null;
   }

   /**
    * Sets the banner for the mode: 0 and 1 have their own banners and any other value uses a
    * third. The table assets load only while numPlayerImage is still null, so later calls only
    * replace the banner.
    */
   @Override
   public final void select(int mode) {
      String name = mode == 0 ? "imgBan2" : mode == 1 ? "imgBan4" : "imgBan5";
      TableView.bannerImage = new FrameImage(GameUtil.loadAssetBitmap("hd/on/" + name + ".png"), 162, 128);
      if(TableView.getInstance().numPlayerImage == null) {
         TableView.getInstance().numPlayerImage = GameUtil.loadAssetBitmap("hd/on/imgNumPlayer.png");
         TableView.getInstance().playImage = GameUtil.loadAssetBitmap("hd/on/imgPlay.png");
         TableView.getInstance();
         TableView.lockImage = GameUtil.loadAssetBitmap("hd/on/imgLock.png");
         TableView.getInstance();
         TableView.selectBanImage = GameUtil.loadAssetBitmap("hd/on/imgSelectban.png");
         BattleScreen.boardImages = new Bitmap[3];

         for(int i = 0; i < 3; ++i) {
            BattleScreen.boardImages[i] = GameUtil.loadAssetBitmap("hd/on/imgTable" + i + ".png");
         }

         BattleScreen.center = CanvasAvatar.screenWidth / 2;
         BattleScreen.cy = (CanvasAvatar.panelHeight - ShopPanel.buttonHeight) / 2 + 15;
         // The board is 200 px narrower than the screen, capped at 900 wide. Its height leaves 100
         // px above the button bar, capped at 700.
         if((BattleScreen.hudWidth = CanvasAvatar.screenWidth - 200) > 900) {
            BattleScreen.hudWidth = 900;
         }

         if((BattleScreen.hudHeight = CanvasAvatar.panelHeight - ShopPanel.buttonHeight - 100) > 700) {
            BattleScreen.hudHeight = 700;
         }

         // The end pieces keep their width and are stretched only in height. The middle piece gets
         // half of what the four end widths leave. With hudWidth 900 and ends 50 wide, that is
         // (900 - 200) / 2 = 350.
         int middleWidth = (BattleScreen.hudWidth - (BattleScreen.boardImages[0].getWidth() << 1) - (BattleScreen.boardImages[2].getWidth() << 1)) / 2;
         BattleScreen.boardImages[1] = Bitmap.createScaledBitmap(BattleScreen.boardImages[1], middleWidth, BattleScreen.hudHeight, true);
         BattleScreen.boardImages[0] = Bitmap.createScaledBitmap(BattleScreen.boardImages[0], BattleScreen.boardImages[0].getWidth(), BattleScreen.hudHeight, true);
         BattleScreen.boardImages[2] = Bitmap.createScaledBitmap(BattleScreen.boardImages[2], BattleScreen.boardImages[2].getWidth(), BattleScreen.hudHeight, true);
         BackgroundPanel.backgroundImage = GameUtil.loadAssetBitmap("hd/on/p.png");
         (BattleScreen.cardImages = new Bitmap[2])[0] = GameUtil.loadAssetBitmap("hd/on/ready.png");
         BattleScreen.cardImages[1] = GameUtil.loadAssetBitmap("hd/on/owner.png");
         BattleScreen.star = GameUtil.loadAssetBitmap("hd/on/imgStar.png");
      }
   }

   /**
    * Sets the pressed look for drawTriple's buttons. While the finger is held down, every button
    * not under it is reset to state 0, and all three are reset when none is hit. A new press sets
    * the hit button's state to 4 and consumes the press.
    */
   @Override
   public final void chooseTarget(MenuItem first, MenuItem second, MenuItem third) {
      if(CanvasAvatar.touchDown) {
         switch(pickItem(first, second, third)) {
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
      }

      if(CanvasAvatar.pressStarted) {
         switch(pickItem(first, second, third)) {
         case 0:
            if(first != null) {
               CanvasAvatar.pressStarted = false;
               GameScreen.stateJ = 4;
            }
            break;
         case 1:
            if(second != null) {
               CanvasAvatar.pressStarted = false;
               GameScreen.stateK = 4;
            }
            break;
         case 2:
            if(third != null) {
               CanvasAvatar.pressStarted = false;
               GameScreen.stateL = 4;
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Same drawing as setScene.
    */
   @Override
   public final void setNextScene(Cursor cursor) {
      if(cursor.cellIndex == -1) {
         Painter2.drawBitmapAnchored(cardDownImage, cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
      } else {
         Painter2.drawBitmapAnchored(cardImages[(cursor.order[cursor.cellIndex / 4] << 2) + cursor.cellIndex % 4], cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
      }

   }

   /**
    * Draws the top icon bar. The menu icon takes the left 140 px in GameState and 100 px
    * elsewhere. The message icon follows it, and the chat icon follows that, 45 px further. The
    * action and feel icons sit 40 px in from the right edge, 80 px apart. save hit-tests these
    * same positions, so any move here must be matched there.
    */
   @Override
   public final void drawOverlay(Painter2 graphics) {
      CanvasAvatar.applyCameraOffset(graphics);
      graphics.setColor(0);
      int menuWidth;
      if(CanvasAvatar.isInMenuScreen()) {
         if(CanvasAvatar.currentState == GameState.instance) {
            menuWidth = 140;
            Painter2.drawBitmapAnchored(menuActionImages[this.menuIconFlag], 65, CanvasAvatar.infoState + 35, 3);
         } else {
            menuWidth = 100;
            Painter2.drawBitmapAnchored(menuImages[this.menuIconFlag], 45, CanvasAvatar.infoState + 41, 3);
         }
      } else {
         menuWidth = 0;
      }

      if(CanvasAvatar.canUseMenu()) {
         Painter2.drawBitmapAnchored(msgImages[this.msgIconFlag], msgImages[0].getWidth() / 2 + menuWidth, CanvasAvatar.infoState + 40, 3);
         if(MessageScreen.getInstance().dirty) {
            // The new-message badge is placed 6 px inside the bottom-right corner of the message
            // icon.
            Painter2.drawBitmapAnchored(messageInImage, msgImages[0].getWidth() / 2 + menuWidth + msgImages[this.msgIconFlag].getWidth() / 2 - 6, CanvasAvatar.infoState + 40 + msgImages[this.msgIconFlag].getHeight() / 2 - 6, 3);
         }
      }

      if(CanvasAvatar.isNotInBattle()) {
         Painter2.drawBitmapAnchored(BaseScreen.sharedImages[this.chatIconFlag], menuWidth + msgImages[0].getWidth() + 45, CanvasAvatar.infoState + 40, 3);
         if(CanvasAvatar.currentState != Game.instance) {
            boolean updateMail = BounceEffect.active;
         }

         // The action and feel icons are hidden while ScrollMenu2 is loaded, in the Game state,
         // and while ScrollingMenu is the overlay. The action icon is also hidden when the
         // player's actionState is 14. save uses the same conditions for their touch boxes.
         if(!ScrollMenu2.loaded && CanvasAvatar.currentState != Game.instance && (CanvasAvatar.overlayMenu == null || CanvasAvatar.overlayMenu != ScrollingMenu.instance)) {
            if(GameMidlet.player.actionState != 14) {
               Painter2.drawBitmapAnchored(actionImages[this.actionIconFlag], CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState + 40, 3);
            }

            Painter2.drawBitmapAnchored(feelImages[this.feelIconFlag], CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState + 120, 3);
         }
      }

   }

   /**
    * Uses BaseScreen.noSelection as the colour unless it is -1, in which case black is used.
    */
   @Override
   public final void drawOverlayAt(Painter2 graphics, int x, int y, int width) {
      if(BaseScreen.noSelection != -1) {
         graphics.setColor(BaseScreen.noSelection);
      } else {
         graphics.setColor(0);
      }

      graphics.fillRect(0, x, y, width);
   }

   /**
    * In the framed mode, a placed button treats posX and posY as its top-left corner, so the frame
    * is centred half a button in. drawTriple instead treats posX as the centre. Default buttons
    * are centred on barY, the middle of the bottom bar. The frame drawn is firstFrame, secondFrame
    * or thirdFrame, which combine sets.
    */
   @Override
   public final void drawSelected(Painter2 graphics, MenuItem first, MenuItem second, MenuItem third) {
      int barY = CanvasAvatar.panelHeight - ShopPanel.buttonHeight / 2;
      // buttonFrame exists only between dispose and layout. Outside that
      // window the city's buttons stand in, at the places combine hit-tests.
      if(buttonFrame == null) {
         drawTriple(graphics, first, second, third);
      }
      if(buttonFrame != null) {
         if(first != null && !"".equals(first.label)) {
            if(first.posX != -1) {
               buttonFrame.drawFrameAt(this.firstFrame, first.posX + ShopPanel.buttonWidth / 2, first.posY + ShopPanel.buttonHeight / 2, 0, 3);
               TextRenderer.buttonFont.drawTextShifted(graphics, first.label, ShopPanel.buttonWidth / 2 + first.posX, ShopPanel.buttonHeight / 2 + first.posY, -TextRenderer.getLineHeight() / 2);
            } else {
               buttonFrame.drawFrameAt(this.firstFrame, ShopPanel.buttonWidth / 2 + 4, barY, 0, 3);
               TextRenderer.buttonFont.drawString(graphics, first.label, ShopPanel.buttonWidth / 2 + 4, barY - TextRenderer.getLineHeight() / 2, 2);
            }
         }

         if(second != null && !"".equals(second.label)) {
            if(second.posX != -1) {
               buttonFrame.drawFrameAt(this.secondFrame, second.posX + ShopPanel.buttonWidth / 2, second.posY + ShopPanel.buttonHeight / 2, 0, 3);
               TextRenderer.buttonFont.drawTextShifted(graphics, second.label, ShopPanel.buttonWidth / 2 + second.posX, ShopPanel.buttonHeight / 2 + second.posY, -TextRenderer.getLineHeight() / 2);
            } else {
               buttonFrame.drawFrameAt(this.secondFrame, CanvasAvatar.screenWidth / 2, barY, 0, 3);
               TextRenderer.buttonFont.drawString(graphics, second.label, CanvasAvatar.screenWidth / 2, barY - TextRenderer.getLineHeight() / 2, 2);
            }
         }

         if(third != null && !"".equals(third.label)) {
            if(third.posX != -1) {
               buttonFrame.drawFrameAt(this.thirdFrame, third.posX + ShopPanel.buttonWidth / 2, third.posY + ShopPanel.buttonHeight / 2, 0, 3);
               int textY = third.posY + ShopPanel.buttonHeight / 2;
               TextRenderer.buttonFont.drawString(graphics, third.label, ShopPanel.buttonWidth / 2 + third.posX, textY - TextRenderer.getLineHeight() / 2, 2);
            } else {
               buttonFrame.drawFrameAt(this.thirdFrame, CanvasAvatar.screenWidth - ShopPanel.buttonWidth / 2 - 4, barY, 0, 3);
               TextRenderer.buttonFont.drawString(graphics, third.label, CanvasAvatar.screenWidth - ShopPanel.buttonWidth / 2 - 4, barY - TextRenderer.getLineHeight() / 2, 2);
            }
         }
      }

   }

   // Opens the context menu for actors and places near the tapped map point.
   @Override
   public final boolean inBounds(int x, int y) {
      // x and y divided by GameScreen.scale are compared with the player's width and height
      // fields, used as coordinates. The allowed distance is scale * 300 on level 24 and 70 on any
      // other level. Outside that range the method returns false and does nothing.
      if(x > 0 && y > 0 && GameUtil.distance(x / GameScreen.scale, y / GameScreen.scale, GameMidlet.player.width, GameMidlet.player.height) <= (GameMap.levelId == 24 ? GameScreen.scale * 300 : 70)) {
         boolean[] shown = new boolean[3];
         shown[0] = true;
         int found = 0;
         Vector positions = new Vector();
         Vector items = new Vector();

         // An actor is listed when the tap is within 40 px of its scaled width coordinate and up
         // to 60 px above its scaled height coordinate. If that value is 500, taps at y 441 to 499
         // qualify. The size check runs before an actor is added, so at most six actors are
         // offered.
         for(int i = 0; i < GameMap.actors.size(); ++i) {
            Actor actor = (Actor) GameMap.actors.elementAt(i);
            if(actor.targetId2 != GameMidlet.player.targetId2 && actor.state != 4
                  && (actor.targetId2 == GameMidlet.player.targetId2 && GameMap.levelId != 24 || actor.targetId2 != GameMidlet.player.targetId2)
                  && GameUtil.abs(actor.width * GameScreen.scale - x) <= 40 && actor.height * GameScreen.scale - y < 60 && actor.height * GameScreen.scale - y > 0) {
               GameMap.target = actor;
               if(actor.state == 0) {
                  GameState.selectedActor = (Actor2) actor;
               }

               shown[1] = true;
               found = 1;
               String name = actor.nameText;
               // Actors in state 2 get an empty menu entry. Longer names are cut to 8 characters
               // followed by "..".
               if(actor.state == 2) {
                  name = "";
               }

               if(name.length() > 8) {
                  name = name.substring(0, 8) + "..";
               }

               if(items.size() >= 6) {
                  break;
               }

               // The actor stays blocked while it is offered in the menu. positions keeps its
               // on-screen point and targetId2 so it can be found again later.
               actor.blocked = true;
               positions.addElement(new Position3D((int) (actor.width * GameScreen.scale - MapCamera.getInstance().scrollX), (int) (actor.height * GameScreen.scale - MapCamera.getInstance().scrollY), actor.targetId2));
               items.addElement(new OffsetMenuItem(name, new CommandHandler(actor), actor));
               found = 1;
            }
         }

         // The place label comes from the tile at the camera bounds. When that tile has none, the
         // tiles 24 away to the left, right, above and below are tried in that order.
         int tileX = GameMap.cameraBounds.x / GameMap.cellSize;
         int tileY = GameMap.cameraBounds.y / GameMap.cellSize;
         String label = getLabelForCode(tileX, tileY);
         if(label == null) {
            label = getLabelForCode(tileX - 24, tileY);
         }

         if(label == null) {
            label = getLabelForCode(tileX + 24, tileY);
         }

         if(label == null) {
            label = getLabelForCode(tileX, tileY - 24);
         }

         if(label == null) {
            label = getLabelForCode(tileX, tileY + 24);
         }

         if(label != null) {
            shown[2] = true;
            found = 1;
            items.addElement(new FixedMenuItem(label, new TargetSearchAction()));
            // A place entry that is the only item does not open a menu. The method returns false
            // and leaves GameMap.busy as it was.
            if(items.size() == 1) {
               return false;
            }
         } else if(items.size() == 1 && positions.size() > 0) {
            ((MenuItem) items.elementAt(0)).action.performAction();
            // With a single actor and no place entry, that actor's action runs at once. Because no
            // menu will be shown, the actor is looked up by its targetId2 again and unblocked.
            Actor2 avatar = GameMap.findActor(((Position3D) positions.elementAt(0)).z);
            if(avatar != null) {
               avatar.blocked = false;
            }

            return true;
         }

         // Nothing found sets the player's mode to -5 (walk to the tap) and closes any open menu. It still
         // returns true, so the tap counts as handled.
         if(items.size() == 0) {
            GameMidlet.player.mode = -5;
            GameMap.busy = false;
            CanvasAvatar.viewport.navigateToTarget();
            return true;
         }

         // The menu is centred on the camera bounds point, converted to screen coordinates. The
         // actors2 list is re-sorted and the path index and focus are reset before
         // CircleMenuScreen takes over. While the menu is open, GameMap.busy stays true.
         if(found != 0) {
            (CircleMenuScreen.target = new NameLabelActor("", (int) (GameMap.cameraBounds.x - MapCamera.getInstance().scrollX), (int) (GameMap.cameraBounds.y - MapCamera.getInstance().scrollY))).flag = 1;
            GameMap.actors2 = GameMap.sortActors(GameMap.actors2);
            GameMap.busy = true;
            GameMap.pathIndex = 0;
            GameMap.focusTransform = -1;
            CircleMenuScreen.getInstance().enterPathMode(items, positions);
            return true;
         }

         GameMap.busy = false;
      }

      return false;
   }

   /**
    * The card back is scaled to twice cardWidth by cardHeight, 120x162, and loaded last. If a face
    * load throws, cardDownImage stays null and the next call retries the whole deck.
    */
   @Override
   public final void hide() {
      if(cardDownImage == null) {
         try {
            cardImages = new Bitmap[52];

            for(int i = 0; i < 52; ++i) {
               cardImages[i] = GameUtil.loadAssetBitmap("hd/card/" + i + ".png");
            }

            cardDownImage = GameUtil.scaleBitmap(GameUtil.loadAssetBitmap("hd/card/down.png"), this.cardWidth << 1, this.cardHeight << 1);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Runs the pressed states of drawSelected's framed buttons. A press marks the hit button with
    * frame 1 and consumes the press. While the finger is held, buttons not under it are reset. A
    * release over a button whose frame is still 1 calls activate, resets the frame and consumes
    * the release, so a finger that slides off and back before letting go does not trigger it.
    */
   @Override
   public final void combine(MenuItem first, MenuItem second, MenuItem third) {
      if(CanvasAvatar.pressStarted) {
         switch(pickTouchTarget(first, second, third)) {
         case 1:
            this.firstFrame = 1;
            CanvasAvatar.pressStarted = false;
            break;
         case 2:
            this.secondFrame = 1;
            CanvasAvatar.pressStarted = false;
            break;
         case 3:
            this.thirdFrame = 1;
            CanvasAvatar.pressStarted = false;
            break;
         default:
            break;
         }
      }

      if(CanvasAvatar.touchDown) {
         switch(pickTouchTarget(first, second, third)) {
         case 1:
            this.thirdFrame = 0;
            this.secondFrame = 0;
            break;
         case 2:
            this.thirdFrame = 0;
            this.firstFrame = 0;
            break;
         case 3:
            this.firstFrame = 0;
            this.secondFrame = 0;
            break;
         default:
            this.thirdFrame = 0;
            this.firstFrame = 0;
            this.secondFrame = 0;
            break;
         }
      }

      if(CanvasAvatar.tapReleased) {
         switch(pickTouchTarget(first, second, third)) {
         case 1:
            // first is non-null here, because pickTouchTarget returns 1 only when first exists
            // with a non-empty label.
            if(this.firstFrame == 1) {
               first.activate();
               CanvasAvatar.tapReleased = false;
               this.firstFrame = 0;
            }
            break;
         case 2:
            if(this.secondFrame == 1) {
               this.secondFrame = 0;
               second.activate();
               CanvasAvatar.tapReleased = false;
            }
            break;
         case 3:
            if(this.thirdFrame == 1) {
               this.thirdFrame = 0;
               third.activate();
               CanvasAvatar.tapReleased = false;
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Same drawing as setScene.
    */
   @Override
   public final void pushScene(Cursor cursor) {
      if(cursor.cellIndex == -1) {
         Painter2.drawBitmapAnchored(cardDownImage, cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
      } else {
         Painter2.drawBitmapAnchored(cardImages[(cursor.order[cursor.cellIndex / 4] << 2) + cursor.cellIndex % 4], cursor.x - this.cardWidth, cursor.y - this.cardHeight, 0);
      }
   }

   /**
    * Draws the splash background as one full image.
    */
   @Override
   public final void start() {
      Painter2.drawImage(SplashScreen.backgroundImage);
   }

   /**
    * Clearing cardDownImage makes the next hide reload everything.
    */
   @Override
   public final void stop() {
      cardImages = null;
      cardDownImage = null;
   }

   @Override
   public final void pause() {
      // bottomBarImage is the bar stretched to screen width in dispose; like buttonFrame in
      // drawSelected, nothing is drawn before dispose has run.
      if(bottomBarImage != null) {
         int height = bottomBarImage.getHeight();
         Painter2.drawBitmapAnchored(bottomBarImage, 0, CanvasAvatar.panelHeight - height, 0);
      }
   }

   /**
    * BaseScreen.zero is the offset drawSlot adds to the x of all three rects.
    */
   @Override
   public final void resume() {
      BaseScreen.zero = 18;
   }

   /**
    * Sets the menu-bar height and the panel height, then places the three default button slots
    * along the bottom of the screen. The left slot is at x 2, the middle slot is centred on
    * centerX, and the right slot is 2 px from the right edge: with width 1280 and buttonWidth 168,
    * that is 1110. BaseScreen.rowHeight ends at 64 with no CanvasAvatar instance and at 0
    * otherwise.
    */
   @Override
   public final void destroy() {
      // sharedIndexB (the menu-bar height) is a twelfth of the screen height, but at least 80. A 720 px screen gives 60,
      // raised to 80; a 1080 px screen gives 90.
      if((BaseScreen.sharedIndexB = CanvasAvatar.screenHeight / 12) < 80) {
         BaseScreen.sharedIndexB = 80;
      }

      GameScreen.exp = 0;
      BaseScreen.rowHeight = 64;
      CanvasAvatar.rowHeight = BaseScreen.sharedIndexB;
      // On a touch device the panel fills the screen and exp is a sixth of the bar: 80 gives
      // 13.
      if(CanvasAvatar.instance != null) {
         GameScreen.exp = CanvasAvatar.rowHeight / 6;
         CanvasAvatar.panelHeight = CanvasAvatar.screenHeight;
      }

      BaseScreen.sharedIndexA = 172;
      int screenHeight = CanvasAvatar.screenHeight;
      // The slots use ShopPanel.buttonWidth and buttonHeight, so reset() or dispose must run before
      // this.
      CanvasAvatar.touchPoints[0] = new Position3D(2, screenHeight - ShopPanel.buttonHeight, 2);
      CanvasAvatar.touchPoints[1] = new Position3D(CanvasAvatar.centerX - ShopPanel.buttonWidth / 2, screenHeight - ShopPanel.buttonHeight, 2);
      CanvasAvatar.touchPoints[2] = new Position3D(CanvasAvatar.screenWidth - ShopPanel.buttonWidth - 2, screenHeight - ShopPanel.buttonHeight, 2);
      // A single point at the top-right corner, 2 px in from the right and 1 px down.
      CanvasAvatar.touchpoint = new Position3D(CanvasAvatar.screenWidth - 2, 1, 1);
      if(CanvasAvatar.instance != null) {
         BaseScreen.rowHeight = 0;
      }
   }

   /**
    * Counts the idle timer down while the list is non-empty. When it goes from 0 to -1, an element
    * is chosen at random, and the next call arms a new delay of randomBelow(200) + 50.
    */
   @Override
   public final void init() {
      if(this.pendingList.size() > 0) {
         if(this.idleTimer == -1) {
            this.idleTimer = GameUtil.randomBelow(200) + 50;
         } else {
            --this.idleTimer;
            if(this.idleTimer == -1) {
               this.pendingList.elementAt(GameUtil.randomBelow(this.pendingList.size()));
            }
         }
      }
   }

   /**
    * Places the four table seats as top, left, bottom and right, inside the area above the button
    * bar. With panelHeight 720 and buttonHeight 56, that area is 664 high and the side seats sit
    * at y 332. GameScreen.exp lifts the bottom seat. BattleScreen2.cardWidth and cardHeight must
    * be set before this runs.
    */
   @Override
   public final void load() {
      int height = CanvasAvatar.panelHeight - ShopPanel.buttonHeight;
      BattleScreen2.anchors = new Position3D[]{new Position3D(CanvasAvatar.centerX + 5, 5, 0), new Position3D(5, height / 2, 0), new Position3D(CanvasAvatar.centerX + 5, height - 50, 0),
            new Position3D(CanvasAvatar.screenWidth - 5, height / 2, 0)};
      BattleScreen2.spareAnchors = new Position3D[]{new Position3D(CanvasAvatar.centerX, 2, 3), new Position3D(10, height / 2, Painter2.LEFT | Painter2.VCENTER),
            new Position3D(CanvasAvatar.centerX - 10, height - 75 - GameScreen.exp, 3), new Position3D(CanvasAvatar.screenWidth - 60, height / 2, 3)};
      int tableHeight = CanvasAvatar.panelHeight - ShopPanel.buttonHeight;
      BattleScreen2.seatPoints = new Position3D[]{new Position3D(CanvasAvatar.centerX, BattleScreen2.cardHeight / 2, 0), new Position3D(BattleScreen2.cardWidth, tableHeight / 2, 0),
            new Position3D(CanvasAvatar.centerX, (height - GameScreen.exp) - (BattleScreen2.cardHeight / 3 << 1) + 20, 0), new Position3D(CanvasAvatar.screenWidth - BattleScreen2.cardWidth, tableHeight / 2, 0)};
      BattleScreen2.handPoints = new Position3D[]{new Position3D(CanvasAvatar.centerX, 0, 0), new Position3D(BattleScreen2.cardWidth / 2, tableHeight / 2, 0),
            new Position3D(CanvasAvatar.centerX, (height - GameScreen.exp) - BattleScreen2.cardHeight / 3 + 10, 0), new Position3D(CanvasAvatar.screenWidth - BattleScreen2.cardWidth / 2, tableHeight / 2, 0)};
      Position3D[] points = new Position3D[4];
      points[0] = new Position3D(CanvasAvatar.centerX, BattleScreen2.cardHeight, 2);
      points[1] = new Position3D(BattleScreen2.cardWidth + BattleScreen2.cardWidth / 2 + 5, tableHeight / 2 - 10, 0);
      // The bottom label sits one line and 1 px above the top of the bottom seat's card. Its y is
      // the seat y, which is centred, less half a card height.
      int labelY = (height - GameScreen.exp) - (BattleScreen2.cardHeight / 3 << 1) + 20 - BattleScreen2.cardHeight / 2;
      points[2] = new Position3D(CanvasAvatar.centerX, labelY - TextRenderer.getLineHeight() - 1, 2);
      points[3] = new Position3D(CanvasAvatar.screenWidth - BattleScreen2.cardWidth / 2 - BattleScreen2.cardWidth - 5, tableHeight / 2 - 10, 1);
      BattleScreen2.labelPositions = points;
   }

   // Handles touches on the menu, message, chat, action and feel icons at the top of the screen.
   @Override
   public final void save() {
      int menuWidth;
      if(CanvasAvatar.isInMenuScreen()) {
         if(CanvasAvatar.currentState == GameState.instance) {
            menuWidth = 140;
         } else {
            menuWidth = 100;
         }
      } else {
         menuWidth = 0;
      }

      // The press is claimed at first. Whichever icon box is hit first, in the order menu,
      // message, chat, action, feel, gets its flag set. The boxes match drawOverlay: for example,
      // the action box spans screenWidth - 80 to screenWidth, from infoState down 80 px, around
      // the icon centred 40 px in.
      if(CanvasAvatar.pressStarted) {
         this.menuActive = true;
         CanvasAvatar.pressStarted = false;
         if(CanvasAvatar.isInMenuScreen() && (CanvasAvatar.currentState == GameState.instance && CanvasAvatar.isTouchInRect(0, 0, 130, CanvasAvatar.infoState + 70)
               || CanvasAvatar.currentState != GameState.instance && CanvasAvatar.isTouchInRect(0, 0, 90, CanvasAvatar.infoState + 70))) {
            this.menuIconFlag = 1;
         } else if(CanvasAvatar.canUseMenu() && CanvasAvatar.isTouchInRect(menuWidth, 0, 80, CanvasAvatar.infoState + 80)) {
            this.msgIconFlag = 1;
         } else if(CanvasAvatar.isNotInBattle() && CanvasAvatar.isTouchInRect(msgImages[0].getWidth() + menuWidth + 6, 0, 77, CanvasAvatar.infoState + 80)) {
            this.chatIconFlag = 1;
         } else if(CanvasAvatar.isNotInBattle() && GameMidlet.player.actionState != 14 && !ScrollMenu2.loaded && CanvasAvatar.currentState != Game.instance
               && (CanvasAvatar.overlayMenu == null || CanvasAvatar.overlayMenu != ScrollingMenu.instance)
               && CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 80, CanvasAvatar.infoState, 80, 80)) {
            this.actionIconFlag = 1;
         } else if(CanvasAvatar.isNotInBattle() && !ScrollMenu2.loaded && CanvasAvatar.currentState != Game.instance
               && (CanvasAvatar.overlayMenu == null || CanvasAvatar.overlayMenu != ScrollingMenu.instance)
               && CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 80, CanvasAvatar.infoState + 80, 80, 80)) {
            this.feelIconFlag = 1;
         } else if(CanvasAvatar.currentState == Game.instance || BounceEffect.active || !CanvasAvatar.isNotInBattle()
               || !CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 40 - 150, CanvasAvatar.infoState + 40 - 50, 100, 100)) {
            this.menuActive = false;
            CanvasAvatar.pressStarted = true;
         }
      }

      if(this.menuActive) {
         // Sliding off the pressed icon clears its flag, so the later release does nothing. Only
         // one flag is checked per frame, the first in the chain whose condition holds.
         if(CanvasAvatar.touchDown) {
            if(this.menuIconFlag == 1 && CanvasAvatar.currentState != GameState.instance && !CanvasAvatar.isTouchInRect(0, 0, 90, CanvasAvatar.infoState + 70)) {
               this.menuIconFlag = 0;
            }

            if(this.menuIconFlag == 1 && CanvasAvatar.currentState == GameState.instance && !CanvasAvatar.isTouchInRect(0, 0, 130, CanvasAvatar.infoState + 70)) {
               this.menuIconFlag = 0;
            } else if(this.msgIconFlag == 1 && !CanvasAvatar.isTouchInRect(menuWidth, 0, 80, CanvasAvatar.infoState + 70)) {
               this.msgIconFlag = 0;
            } else if(this.chatIconFlag == 1 && !CanvasAvatar.isTouchInRect(menuWidth + msgImages[0].getWidth() + 6, 0, 77, CanvasAvatar.infoState + 70)) {
               this.chatIconFlag = 0;
            } else if(this.actionIconFlag == 1 && !CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 80, CanvasAvatar.infoState, 80, 80)) {
               this.actionIconFlag = 0;
            } else if(this.feelIconFlag == 1 && !CanvasAvatar.isTouchInRect(CanvasAvatar.screenWidth - 80, CanvasAvatar.infoState + 80, 80, 80)) {
               this.feelIconFlag = 0;
            }
         }

         // The release is always consumed while the bar holds the touch. It then runs the action
         // of whichever flag is still set: the current state's resume, the message screen, the
         // chat target, or the action or feel menu opened at that icon's centre.
         if(CanvasAvatar.tapReleased) {
            CanvasAvatar.tapReleased = false;
            this.menuActive = false;
            if(this.menuIconFlag == 1) {
               this.menuIconFlag = 0;
               CanvasAvatar.currentState.onResume();
            } else if(this.msgIconFlag == 1) {
               this.msgIconFlag = 0;
               MessageScreen.getInstance().onEnter();
            } else if(this.chatIconFlag == 1) {
               this.chatIconFlag = 0;
               ChatScreen.getInstance().openTarget();
            } else if(this.actionIconFlag == 1) {
               this.actionIconFlag = 0;
               GameState.getInstance();
               GameState.showActionMenu(CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState + 40);
            } else if(this.feelIconFlag == 1) {
               this.feelIconFlag = 0;
               GameState.getInstance();
               GameState.showFeelMenu(CanvasAvatar.screenWidth - 40, CanvasAvatar.infoState + 120);
            }
         }
      }
   }

   /**
    * Player option 4 set to 1 switches the game texts to GameTexts and asks the screen renderer
    * for mode 1. Any other value uses Strings and mode 0.
    */
   @Override
   public final void reload() {
      if(AvatarNameScreen.getInstance().optionStates[4] == 1) {
         CanvasAvatar.texts = new GameTexts();
         CanvasAvatar.screenRenderer.setMode(1);
      } else {
         CanvasAvatar.texts = new Strings();
         CanvasAvatar.screenRenderer.setMode(0);
      }
   }

   @Override
   public final void dispose() {
      // If a load throws, the fields after it keep their old values, but menuModel below is still
      // created.
      try {
         ScrollableList.frameBitmap = GameUtil.loadAssetBitmap("hd/on/imgTabMenu.png");
         BusyIndicator.loadingBackground = BusyIndicator.loadingImage = GameUtil.loadAssetBitmap("hd/on/loadingbg.png");
         BusyIndicator.spinner = new FrameImage(GameUtil.loadAssetBitmap("hd/on/busy.png"), 54, 36);
         RoomScreen.avatarView = new FrameImage(GameUtil.loadAssetBitmap("hd/on/imgStatus.png"), 54, 36);
         TableView.getInstance().panelBackground = GameUtil.loadAssetBitmap("hd/on/imgkhungsoban.png");
         SelectionMenu.itemSprite = new FrameImage(GameUtil.loadAssetBitmap("hd/on/buttonSmall.png"), 60, 60);
         SelectionMenu.selectSprite = new FrameImage(GameUtil.loadAssetBitmap("hd/on/iconButton.png"), 60, 60);
         buttonFrame = new FrameImage(GameUtil.loadAssetBitmap("hd/on/imgButton.png"), 168, 56);
         RoomScreen.getInstance().slotBitmap = GameUtil.loadAssetBitmap("hd/on/imgRoomtitle.png");
         // These overwrite the sizes that reset took from buttonImages. From now on the bottom
         // buttons, hit boxes and destroy's slots use the framed button width and the bar height.
         ShopPanel.buttonWidth = buttonFrame.frameWidth;
         Bitmap bar = GameUtil.loadAssetBitmap("hd/on/imgBar.png");
         ShopPanel.buttonHeight = bar.getHeight();
         // The bar is stretched only in width, to the full screen, and keeps its own height, so
         // pause can draw it in one call at the bottom.
         bottomBarImage = Bitmap.createScaledBitmap(bar, CanvasAvatar.screenWidth, bar.getHeight(), false);
         moneyBarImage = GameUtil.loadAssetBitmap("hd/on/barMoney.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      ScrollMenu2.getInstance();
      ScrollMenu2.menuModel = new ScrollableList();
   }

   /**
    * Undoes part of dispose. Once buttonFrame is null, drawSelected falls back to drawTriple's
    * buttons, and fillRect must not be called until dispose runs again. bottomBarImage and
    * ShopPanel's button size stay as dispose left them.
    */
   @Override
   public final void layout() {
      buttonFrame = null;
      moneyBarImage = null;
      ScrollMenu2.menuModel = null;
   }

   /**
    * Hit-tests the gender picker and arrows that renderFrame draws, shifted by the shop panel's
    * position on screen. The gender boxes are 80x60, centred at width/2 ± 41, and set mode 1 or 2.
    * The arrow boxes are 80x80 at width/2 - 130 and + 50, centred on renderFrame's arrows at ± 90.
    * They move the selection by -1 or +1 and start a 5-frame hit or flash timer.
    */
   @Override
   public final void refresh() {
      if(CanvasAvatar.pressStarted) {
         if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2 - 41 - 40, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 45 - 30, 80, 60)) {
            BattleMenu.getInstance().mode = 1;
            BattleMenu.getInstance().rebuildLists();
            CanvasAvatar.pressStarted = false;
         } else if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2 + 41 - 40, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 45 - 30, 80, 60)) {
            BattleMenu.getInstance().mode = 2;
            BattleMenu.getInstance().rebuildLists();
            CanvasAvatar.pressStarted = false;
         } else if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2 - 130, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 90, 80, 80)) {
            BattleMenu.getInstance().phase = 1;
            BattleMenu.getInstance().moveSelection(-1);
            BattleMenu.getInstance().hitTimer = 5;
            CanvasAvatar.pressStarted = false;
         } else if(CanvasAvatar.isTouchInRect(ShopPanel.getInstance().posX + ShopPanel.getInstance().width / 2 + 50, ShopPanel.getInstance().posY + ShopPanel.cellHeight + 90, 80, 80)) {
            BattleMenu.getInstance().phase = 1;
            BattleMenu.getInstance().moveSelection(1);
            BattleMenu.getInstance().flashTimer = 5;
            CanvasAvatar.pressStarted = false;
         }
      }
   }

   /**
    * Must run before renderFrame, which draws its gender buttons from this frame set.
    */
   @Override
   public final void flush() {
      this.genderFrame = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/gender.png"), 67, 40);
   }

}
