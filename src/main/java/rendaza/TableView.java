package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The card-table list of a room: one ItemStats row per table (slot = table number, label = name,
 * rank = seated players, count = bet, locked = has a password, active = playing, type = the mode
 * byte sent when joining). The painters load the images (onEnter asks the current one, as
 * BattleScreen.initBattle does); the receiving handler fills items and calls onEnter.
 */
public final class TableView extends SelectionMenu {
   public static TableView instance;
   /** Game type of the room: 0 two-seat tables (match-3), 1 four-seat tables (cards). */
   public static int mode;
   public static FrameImage bannerImage;
   public static Bitmap lockImage;
   public static Bitmap selectBanImage;
   public Bitmap numPlayerImage;
   public Bitmap playImage;
   public Bitmap panelBackground;
   public Vector items = new Vector();
   public int selectedIndex;
   /** The table the next join request is for. */
   public byte itemId;
   /** The amount typed for a join with a bet. */
   public int quantity;
   private int rowHeight;
   private int topPadding;
   private int viewHeight;
   private int scrollPos;
   private int maxScroll;
   private int pressY;
   private boolean dragging;
   private boolean scrolled;

   public static TableView getInstance() {
      if(instance == null) {
         instance = new TableView();
      }

      return instance;
   }

   public TableView() {
      this.first = new MenuItem(Strings.menu, 0, this);
      this.second = new MenuItem(Strings.join, 1, this);
      this.refreshLayout();
   }

   /**
    * Shows the list the receiving handler just filled into items, scrolled to the top.
    */
   @Override
   public final void onEnter() {
      this.scrollPos = 0;
      this.dragging = false;
      CanvasAvatar.screenRenderer.select(mode == 1 ? 1 : 0);
      this.refreshLayout();
      super.onEnter();
   }

   public final void refreshLayout() {
      this.rowHeight = scale * 40;
      this.topPadding = scale * 50;
      this.viewHeight = CanvasAvatar.screenHeight;
      this.maxScroll = this.items.size() * this.rowHeight + this.topPadding - this.viewHeight;
      if(this.maxScroll < 0) {
         this.maxScroll = 0;
      }

      if(this.scrollPos > this.maxScroll) {
         this.scrollPos = this.maxScroll;
      }
   }

   /**
    * After the bet was typed: a locked table asks for its password (SubmitHandler sends), an open
    * one is joined at once.
    */
   public static void refresh() {
      TableView view = getInstance();
      if(view.selectedIndex < view.items.size() && ((ItemStats)view.items.elementAt(view.selectedIndex)).locked) {
         CanvasAvatar.inputBox.show(Strings.passwordLabel, new SubmitHandler(), 0);
      } else {
         ServerRequestSender.getInstance().sendByteString(view.itemId, (byte)view.quantity, "");
         CanvasAvatar.clearDialogs();
      }
   }

   /**
    * Joins the selected table: a locked one asks for its password first (SelectItemHandler
    * sends).
    */
   private void joinSelected() {
      if(this.selectedIndex >= this.items.size()) {
         return;
      }

      ItemStats row = (ItemStats)this.items.elementAt(this.selectedIndex);
      this.itemId = row.slot;
      if(row.locked) {
         CanvasAvatar.inputBox.show(Strings.passwordLabel, new SelectItemHandler(), 0);
      } else {
         ServerRequestSender.getInstance().sendByteString(this.itemId, row.type, "");
         CanvasAvatar.showExitPrompt();
      }
   }

   /**
    * Command 0 opens the options (join with a bet, leave the room), 1 joins the selected table,
    * 2 asks for the bet, 3 leaves for the room list.
    */
   @Override
   public final void onPointerUp(int command, int param) {
      switch(command) {
      case 0:
         Vector options = new Vector();
         options.addElement(new MenuItem(Strings.bet, 2, this));
         options.addElement(new MenuItem(Strings.exit, 3, this));
         ListScroller.getInstance().setItems(options);
         break;
      case 1:
         this.joinSelected();
         break;
      case 2:
         if(this.selectedIndex < this.items.size()) {
            this.itemId = ((ItemStats)this.items.elementAt(this.selectedIndex)).slot;
            CanvasAvatar.inputBox.show(Strings.bet, new NumberInputHandler(), 1);
         }
         break;
      case 3:
         RoomScreen.getInstance().onEnter();
      }
   }

   @Override
   public final void render(Painter2 g) {
      CanvasAvatar.applyCameraOffset(g);
      ScrollMenu2.drawBanner(g, "Phòng " + RoomScreen.roomName, CanvasAvatar.screenWidth / 2, scale * 30 - this.scrollPos);
      int seats = mode == 0 ? 2 : 4;
      int left = scale * 10;
      int width = CanvasAvatar.screenWidth - (left << 1);
      int rowY = this.topPadding - this.scrollPos;
      for(int i = 0; i < this.items.size(); ++i, rowY += this.rowHeight) {
         if(rowY + this.rowHeight < 0 || rowY > CanvasAvatar.panelHeight) {
            continue;
         }

         ItemStats row = (ItemStats)this.items.elementAt(i);
         int centerY = rowY + this.rowHeight / 2;
         // the table pictures (64 high a scale step) are cut to their row
         Painter2.clipRect(left, rowY, width, this.rowHeight - scale * 2);
         if(this.panelBackground != null) {
            Painter2.drawTransformed(this.panelBackground, 0, 0, this.panelBackground.getWidth(), this.panelBackground.getHeight(), 0, left, rowY, 0);
         }

         if(i == this.selectedIndex && selectBanImage != null) {
            Painter2.drawBitmapAnchored(selectBanImage, left, centerY, Painter2.LEFT | Painter2.VCENTER);
         }

         if(bannerImage != null) {
            bannerImage.drawFrameAt(row.active ? 1 : 0, left + bannerImage.frameWidth / 2, centerY, 0, 3);
         }

         TextRenderer.defaultFont.drawString(g, row.slot + " " + (row.label == null ? "" : row.label), left + scale * 50, centerY - TextRenderer.getLineHeight() / 2, 0);
         TextRenderer.smallFont.drawString(g, Strings.bet + ": " + row.count, left + width / 2, centerY - TextRenderer.getLineHeight() / 2, 0);
         if(this.numPlayerImage != null) {
            Painter2.drawBitmapAnchored(this.numPlayerImage, left + width - scale * 60, centerY, 3);
            TextRenderer.smallFont.drawString(g, row.rank + "/" + seats, left + width - scale * 45, centerY - TextRenderer.getLineHeight() / 2, 0);
         }

         if(row.active && this.playImage != null) {
            Painter2.drawBitmapAnchored(this.playImage, left + width - scale * 15, centerY, 3);
         } else if(row.locked && lockImage != null) {
            Painter2.drawBitmapAnchored(lockImage, left + width - scale * 15, centerY, 3);
         }
      }

      super.render(g);
   }

   /** As RoomScreen: the soft keys on the footer (SelectionMenu), then the rows. */
   @Override
   public final void update() {
      super.update();
      this.handleInput();
   }

   public final void handleInput() {
      if(CanvasAvatar.pressStarted && CanvasAvatar.isTouchInRect(0, 0, CanvasAvatar.screenWidth, this.viewHeight)) {
         this.pressY = CanvasAvatar.touchY;
         this.dragging = true;
         this.scrolled = false;
         CanvasAvatar.pressStarted = false;
      }

      if(this.dragging) {
         int moved = this.pressY - CanvasAvatar.touchY;
         if(CanvasAvatar.touchDown && Math.abs(moved) >= scale * 10) {
            this.scrollPos += moved;
            this.scrolled = true;
            this.pressY = CanvasAvatar.touchY;
            if(this.scrollPos < 0) {
               this.scrollPos = 0;
            }

            if(this.scrollPos > this.maxScroll) {
               this.scrollPos = this.maxScroll;
            }
         }

         if(CanvasAvatar.tapReleased) {
            this.dragging = false;
            if(!this.scrolled && Math.abs(moved) < scale * 10) {
               int row = CanvasAvatar.touchY - this.topPadding + this.scrollPos < 0 ? -1 : (CanvasAvatar.touchY - this.topPadding + this.scrollPos) / this.rowHeight;
               if(row >= 0 && row < this.items.size()) {
                  // A tap on the selected row joins it; a tap on another row selects it.
                  if(row == this.selectedIndex) {
                     this.joinSelected();
                  } else {
                     this.selectedIndex = row;
                  }
               }

               CanvasAvatar.tapReleased = false;
            }
         }
      }
   }
}
