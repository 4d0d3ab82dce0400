/*
 * Shows a room's board list as a vertically scrolling table, with a header row before each group
 * of boards of one type, and sends the chosen entry's status to the server. setItems sorts and
 * groups the entries into items2. layoutItems works out the row height, visible height and scroll
 * limit. draw paints a banner and the visible rows, shifted by scrollPos. update turns presses,
 * drags and releases into selection, direct scrolling and a fling speed, and release steps the
 * auto-select countdown, decays the fling, limits overscroll and eases scrollPos toward
 * targetScroll.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class RoomScreen extends SelectionMenu {
   /**
    * Touch y from the previous update, used to compute how far the finger moved since then.
    */
   private int pointerY;
   private int scrollPos;
   private boolean dragging = false;
   private int dragStartScroll;
   private long dragStartFrame;
   /**
    * dragStartTick and dragStartPointer are resampled every second frame while touching, so a
    * fling measures only the last few frames of movement.
    */
   private int dragStartTick;
   private int dragStartPointer;
   private int selectedIndex;
   /**
    * targetScroll is where the list should settle and scrollPos is where it is drawn; release
    * moves the latter toward the former.
    */
   private int targetScroll;
   /**
    * Holds the sub-pixel remainder of the easing step between frames.
    */
   private int scrollVelocity;
   private int scrollDelta;
   /**
    * Counts frames down after a quick tap; reaching zero in release confirms the selection.
    */
   private int autoSelectTimer;
   private MenuItem actionButton;
   private int viewHeight;
   public Vector items2 = new Vector();
   private int frameCount = 0;
   public static RoomScreen instance;
   public static String roomName;
   private int maxScroll;
   /**
    * Fling speed in tenths of a pixel per frame; non-zero only between a fast release and its
    * decay.
    */
   private int flingSpeed;
   private int leftPadding;
   private int topPadding;
   private int rowHeight3;
   public Bitmap slotBitmap;
   private boolean pendingTap = false;
   public static FrameImage avatarView;

   public RoomScreen() {
      this.layoutItems();
      this.onPause();
      this.leftPadding = scale * 20;
      this.first = new MenuItem(Strings.menu, 0);
      this.second = new MenuItem(Strings.join, 1);
      this.addItem(2, 1);
   }

   public static void enterRoom(int index, BattleScreen screen) {
      // Both branches set the same manager; only the name table differs, depending on
      // ScrollMenu2.loaded.
      if (!ScrollMenu2.loaded) {
         roomName = Strings.boardNames[index];
         MainPacketHandler.roomManager = screen;
      } else {
         roomName = Strings.boardNamesAlt[index];
         MainPacketHandler.roomManager = screen;
      }
   }

   private void drawItems(Painter2 g) {
      CanvasAvatar.applyCameraOffset(g);
      // Rows are drawn only while CanvasAvatar.panelState is -1, so confirmSelection, which sets
      // it to 0, hides the list.
      if (this.items2 != null && this.items2.size() != 0 && CanvasAvatar.panelState == -1) {
         g.translate(0, this.topPadding);
         g.translate(0, -this.scrollPos);
         int rowY = 4;
         // All rows share one height, so the first visible row comes straight from scrollPos. With
         // rowHeight3 = 40 and scrollPos = 130, first = 130/40 − 1 = 2, and drawing starts at rowY
         // = 4 + 2·40 = 84. The loop needs layoutItems to have set a non-zero row height.
         int first = this.scrollPos / this.rowHeight3 - 1;
         if (first < 0) {
            first = 0;
         }

         // Two extra rows cover rows that are partly visible at both edges; the end is limited to
         // the list size.
         int last = first + CanvasAvatar.panelHeight / this.rowHeight3 + 2;
         if (last > this.items2.size()) {
            last = this.items2.size();
         }

         rowY += first * this.rowHeight3;

         for(int index = first; index < last && index < this.items2.size(); ++index) {
            StatusFlags item = (StatusFlags)this.items2.elementAt(index);
            // The highlight is hidden while pressed is set, so a drag or a fresh entry shows no
            // selection until a steady touch clears it.
            if (!this.pressed && index == this.selectedIndex && item.status != -1) {
               CanvasAvatar.screenRenderer.renderRegion(g, this.leftPadding + scale * 50 + 1, rowY + 1, CanvasAvatar.screenWidth - (this.leftPadding << 1) - scale * 50, this.rowHeight3 - 2);
            }

            // drawItems and confirmSelection treat an entry with status -1 as a group header,
            // labelled from Strings.roomTypes by its type.
            if (item.status == -1) {
               // group header row
               Painter2.drawBitmapAnchored(this.slotBitmap, this.leftPadding, rowY + this.rowHeight3 / 2 - scale * 12, 0);
               TextRenderer font = TextRenderer.labelFont;
               String label = Strings.roomTypes[item.type];
               font.drawString(g, label, this.leftPadding + scale * 30, rowY + this.rowHeight3 / 2 - TextRenderer.getLineHeight() / 2, 0);
               rowY += this.rowHeight3;
            } else {
               // Board rows have a border, a divider at 50·scale, a filled box with the status
               // number centred at 25·scale, and the avatar frame for prevStatus near the right
               // edge.
               g.setColor(-1580460);
               g.strokeRect(this.leftPadding, rowY, CanvasAvatar.screenWidth - (this.leftPadding << 1), this.rowHeight3);
               g.fillRect(this.leftPadding + scale * 50 + 1, rowY, 1, this.rowHeight3);
               g.setColor(-9169613);
               g.fillRect(this.leftPadding + 1, rowY + 1, scale * 50, this.rowHeight3 - 1);
               TextRenderer font = TextRenderer.countFont;
               String label = (new StringBuilder()).append(item.status).toString();
               font.drawString(g, label, this.leftPadding + scale * 25, rowY + this.rowHeight3 / 2 - TextRenderer.getLineHeight() / 2, 2);
               avatarView.drawFrameAt(item.prevStatus, this.leftPadding + (CanvasAvatar.screenWidth - (this.leftPadding << 1) - avatarView.frameWidth / 2) - (this.rowHeight3 - avatarView.frameHeight) / 2, rowY + this.rowHeight3 / 2, 0, 3);
               rowY += this.rowHeight3;
            }
         }

      }
   }

   public static RoomScreen getInstance() {
      if (instance == null) {
         instance = new RoomScreen();
      }

      return instance;
   }

   private void confirmSelection() {
      // A header entry is ignored. Any other entry sends its status through sendFlag and sets
      // panelState to 0.
      StatusFlags item = (StatusFlags)this.items2.elementAt(this.selectedIndex);
      if (item.status != -1) {
         ServerRequestSender.getInstance().sendFlag(item.status);
         CanvasAvatar.panelState = 0;
      }

   }

   @Override
   public final void onAction() {
      this.onPointerDrag(2, -1);
   }

   public final void setItems(Vector list) {
      // sort by type
      for(int outer = 0; outer < list.size(); ++outer) {
         StatusFlags current = (StatusFlags)list.elementAt(outer);

         for(int inner = outer; inner < list.size(); ++inner) {
            StatusFlags candidate = (StatusFlags)list.elementAt(inner);
            if (candidate.type < current.type) {
               list.setElementAt(current, inner);
               list.setElementAt(candidate, outer);
               current = candidate;
            }
         }
      }

      // insert a header entry before each new type
      this.items2 = new Vector();
      int lastType = -1;

      // For types 2, 1, 2 (entries a, b, c), sorting gives b, a, c, and items2 becomes header 1,
      // b, header 2, a, c.
      for(int index = 0; index < list.size(); ++index) {
         StatusFlags item = (StatusFlags)list.elementAt(index);
         if (lastType == -1 || item.type != lastType) {
            this.items2.addElement(new StatusFlags(item.type));
         }

         this.items2.addElement(item);
         lastType = item.type;
      }

      // Index 1 is the first real entry behind the leading header when the list is not empty.
      this.selectedIndex = 1;
      this.layoutItems();
   }

   @Override
   public final void render(Painter2 g) {
      CanvasAvatar.applyCameraOffset(g);
      this.draw(g);
      super.render(g);
   }

   @Override
   public final void onHide() {
      this.onPointerDrag(2, -1);
   }

   @Override
   public final void onPointerUp(int command, int param) {
      // Commands 1 to 3 each call CanvasAvatar.showExitPrompt before sending the request.
      switch(command) {
      case 1:
         CanvasAvatar.showExitPrompt();
         ServerRequestSender.getInstance().sendPing();
         break;
      case 2:
         CanvasAvatar.showExitPrompt();
         ServerRequestSender.getInstance().sendStart();
         break;
      case 3:
         CanvasAvatar.showExitPrompt();
         PacketWriter.getInstance().sendString(GameMidlet.instance.serverName);
      }

   }

   @Override
   public final void draw(Painter2 g) {
      CanvasAvatar.screenRenderer.start();
      ScrollMenu2.getInstance();
      // The banner's y subtracts scrollPos, so it scrolls away together with the rows.
      ScrollMenu2.drawBanner(g, "Phòng " + roomName, CanvasAvatar.screenWidth / 2, scale * 30 - this.scrollPos);
      this.drawItems(g);
   }

   @Override
   public final void update() {
      super.update();
      ++this.frameCount;
      if (CanvasAvatar.pressStarted) {
         this.pointerY = CanvasAvatar.pressY;
         this.pendingTap = false;
         // Only presses inside the top viewHeight pixels start a drag. A press made while a fling
         // is running sets pendingTap, so it stops the fling without taking part in selection.
         if (CanvasAvatar.isTouchInRect(0, 0, CanvasAvatar.screenWidth, this.viewHeight)) {
            if (this.flingSpeed != 0) {
               this.pendingTap = true;
            }

            this.dragStartScroll = this.targetScroll;
            this.dragStartFrame = (long)this.frameCount;
            this.dragging = true;
         }

         // The press flag is consumed here, so each press is handled only once.
         CanvasAvatar.pressStarted = false;
      }

      if (this.dragging) {
         // Positive when the finger moves up, which scrolls the list down.
         int moved = this.pointerY - CanvasAvatar.touchY;
         this.pointerY = CanvasAvatar.touchY;
         long heldFrames = (long)this.frameCount - this.dragStartFrame;
         if (CanvasAvatar.touchDown) {
            if (this.frameCount % 2 == 0) {
               this.dragStartPointer = CanvasAvatar.touchY;
               this.dragStartTick = this.frameCount;
            }

            this.flingSpeed = 0;
            if (Math.abs(moved) < GameScreen.scale * 10) {
               // 50·scale matches topPadding, so the row under the finger is found from the touch
               // y plus targetScroll.
               int row = (CanvasAvatar.touchY - scale * 50 + this.targetScroll) / this.rowHeight3;
               if (row >= 0 && row < this.items2.size()) {
                  this.selectedIndex = row;
               }
            }

            // A drag of 10·scale or more sets pressed, which hides the highlight and blocks
            // selection on release. A steady hold of 4 to 7 frames clears it again.
            if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale * 10) {
               this.pressed = true;
            } else if (heldFrames > 3L && heldFrames < 8L) {
               int row = (this.targetScroll + CanvasAvatar.touchY - scale * 50) / this.rowHeight3;
               if (row >= 0 && row < this.items2.size() && !this.pendingTap) {
                  this.pressed = false;
               }
            }

            if (this.targetScroll >= 0 && this.targetScroll <= this.maxScroll) {
               // The list moves half as far as the finger: moving 20 px up raises targetScroll by
               // 10. While dragging, scrollPos jumps to the target without easing.
               this.targetScroll = this.dragStartScroll + moved / 2;
               this.dragStartScroll = this.targetScroll;
            } else {
               this.targetScroll = this.dragStartScroll + moved / 2;
               this.dragStartScroll = this.targetScroll;
            }

            this.scrollPos = this.targetScroll;
         }

         if (CanvasAvatar.tapReleased && CanvasAvatar.isTouchInRect(0, 0, CanvasAvatar.screenWidth, this.viewHeight)) {
            this.pendingTap = false;
            int elapsed = this.frameCount - this.dragStartTick;
            int distance = this.dragStartPointer - CanvasAvatar.touchY;
            // A fling needs more than 40 px within the last ten frames and must start strictly
            // inside the scroll range. For example, 60 px over 3 frames gives flingSpeed = 60/3·10
            // = 200.
            if (GameUtil.abs(distance) > 40 && elapsed < 10 && this.targetScroll > 0 && this.targetScroll < this.maxScroll) {
               this.flingSpeed = distance / elapsed * 10;
            }

            this.dragStartTick = -1;
            if (Math.abs(moved) < GameScreen.scale * 10) {
               // A tap of up to four frames starts the five-frame auto-select delay. A longer
               // steady touch confirms at once unless a drag has set pressed.
               if (heldFrames <= 4L) {
                  this.pressed = false;
                  this.autoSelectTimer = 5;
               } else if (!this.pressed) {
                  this.confirmSelection();
               }
            }

            this.dragging = false;
            CanvasAvatar.tapReleased = false;
         }
      }

   }

   @Override
   public final void onPointerDrag(int command, int param) {
      switch(command) {
      case 0:
         Vector options = new Vector();
         options.addElement(new MenuItem(Strings.autoFindBoard, 2, this));
         // The extra GameState menu item is offered only when scaleFactor is 0.
         if (CanvasAvatar.scaleFactor == 0) {
            options.addElement(GameState.getInstance().first);
         }

         options.addElement(new MenuItem(Strings.labelInfo, 3, this));
         ListScroller.getInstance().setItems(options);
         break;
      case 1:
         this.confirmSelection();
         break;
      case 2:
         // Commands 2, used by onAction and onHide, send 9 through PacketWriter.
         PacketWriter.getInstance().sendIntD(9);
         CanvasAvatar.showExitPrompt();
      }

   }

   public final void layoutItems() {
      this.rowHeight3 = BaseScreen.sharedIndexB;
      // Two thirds of a menu row are kept free below the list.
      this.viewHeight = CanvasAvatar.panelHeight - (CanvasAvatar.rowHeight / 3 << 1);
      if (this.items2 != null && this.rowHeight3 != 0) {
         // The 50·scale top padding counts as whole rows, plus one spare row. With 10 items, scale
         // 1, rowHeight3 = 40 and viewHeight = 300: (10 + 1 + 1)·40 − 300 = 180. A short list
         // gives 0.
         this.maxScroll = (this.items2.size() + scale * 50 / this.rowHeight3 + 1) * this.rowHeight3 - this.viewHeight;
         if (this.maxScroll < 0) {
            this.maxScroll = 0;
         }

         // topPadding is set only when the row height is known, so drawing before that uses its
         // previous value.
         this.topPadding = scale * 50;
      }

   }

   @Override
   public final void onEnter() {
      super.onEnter();
      this.selectedIndex = 1;
      TableView.getInstance().items.removeAllElements();
      // With a scaleFactor above 0, entry starts with pressed set, so no row is highlighted until
      // a steady touch.
      if (CanvasAvatar.scaleFactor > 0) {
         this.pressed = true;
      }

      this.layoutItems();
      CanvasAvatar.screenRenderer.reset();
      CanvasAvatar.viewport.reset();
   }

   public final void onPause() {
      new MenuItem(Strings.menu, 0);
      new MenuItem(Strings.options, 1);
      // Only the select item is kept; it carries command 2 and belongs to group 1.
      this.actionButton = new MenuItem(Strings.select, 2);
      this.actionButton.group = 1;
   }

   @Override
   public final void release() {
      // The tap delay from update runs out here; confirming happens exactly when the counter
      // passes from 1 to 0.
      if (this.autoSelectTimer > 0) {
         --this.autoSelectTimer;
         if (this.autoSelectTimer == 0) {
            this.confirmSelection();
         }
      }

      if (this.flingSpeed != 0) {
         // Beyond either edge, the fling loses a quarter of its speed each frame and moves at half
         // the normal rate.
         if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
            this.flingSpeed -= this.flingSpeed / 4;
            this.scrollPos += this.flingSpeed / 20;
            if (GameUtil.abs(this.flingSpeed / 10) <= 1) {
               this.flingSpeed = 0;
            }
         }

         if (this.scrollPos < 0) {
            // Overscroll is limited to half the view height. Hitting that limit stops the fling
            // and aims the target back at the edge.
            if (this.scrollPos < -this.viewHeight / 2) {
               this.scrollPos = -this.viewHeight / 2;
               this.targetScroll = 0;
               this.flingSpeed = 0;
            }
         } else if (this.scrollPos > this.maxScroll) {
            if (this.scrollPos > this.maxScroll + this.viewHeight / 2) {
               this.scrollPos = this.maxScroll + this.viewHeight / 2;
               this.targetScroll = this.maxScroll;
               this.flingSpeed = 0;
            }
         } else {
            this.scrollPos += this.flingSpeed / 10;
         }

         this.targetScroll = this.scrollPos;
         // Inside the range, a speed of 200 moves 20 px and drops to 180. It stops once its
         // absolute value is below 10.
         this.flingSpeed -= this.flingSpeed / 10;
         if (this.flingSpeed / 10 == 0) {
            this.flingSpeed = 0;
         }
      } else if (this.scrollPos < 0) {
         this.targetScroll = 0;
      } else if (this.scrollPos > this.maxScroll) {
         this.targetScroll = this.maxScroll;
      }

      // ease towards the target position
      if (this.scrollPos != this.targetScroll) {
         // Four times the gap is added to the velocity, and the list moves velocity/16, so each
         // frame covers about a quarter of the remaining gap. The low four bits are kept so no
         // fraction is lost. From 0 toward 100: first step moves 25, the next 18 with 12 carried
         // over.
         this.scrollDelta = this.targetScroll - this.scrollPos << 2;
         this.scrollVelocity += this.scrollDelta;
         this.scrollPos += this.scrollVelocity >> 4;
         this.scrollVelocity &= 15;
      }

   }
}
