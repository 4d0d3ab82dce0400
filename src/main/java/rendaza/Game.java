package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The six-racer race mini-game. PlayerDataHandler hands it the racers and their paths; each
 * racer (Walker2) walks its path along its lane of the race's track, which Game paints itself
 * (no map is loaded for the race; GameMap's size is the track's), and the camera follows the
 * racer the player bet on (currentSlot). While the start countdown (roundTime seconds from lastUpdate)
 * runs, freezeTimer holds the racers at the start line.
 */
public final class Game extends BaseScreen {
   public static Game instance;
   /** Sheet row per walker action state (0 stand, 1 run, 2 stopped) and animation step (0..11). */
   public static int[][] frameTable = new int[][]{
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4},
      {0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4}
   };
   public static Bitmap flashImage;
   public static Bitmap badgeImage;
   public static Bitmap[] walkFrames = new Bitmap[3];
   public static Bitmap[] badgeFrames = new Bitmap[5];
   public Walker2[] players = new Walker2[0];
   public short roundTime;
   public long lastUpdate;
   public byte currentSlot = -1;
   public PlayerInfo info;
   /** Shows the amount bet on each racer beside it. */
   public boolean debugMode;
   /** Updates left before the racers may start. */
   public int freezeTimer;
   /** Finishing places handed out so far. */
   public int pendingCount;
   /** The track's lanes (no map is loaded for the race): their top, height and colours, and the finish. */
   private int laneTop;
   private int laneHeight;
   private int finishX;
   private static final int[] laneColours = {-1644826, -3616036};

   public static Game getInstance() {
      if(instance == null) {
         instance = new Game();
      }

      return instance;
   }

   public Game() {
      String folder = Strings.getBasePath() + "/race/";
      flashImage = GameUtil.loadAssetBitmap(folder + "flash.png");
      badgeImage = GameUtil.loadAssetBitmap(folder + "badge.png");
      for(int i = 0; i < walkFrames.length; ++i) {
         walkFrames[i] = GameUtil.loadAssetBitmap(folder + "walk" + i + ".png");
      }

      for(int i = 0; i < badgeFrames.length; ++i) {
         badgeFrames[i] = GameUtil.loadAssetBitmap(folder + "badge" + i + ".png");
      }

      this.first = new MenuItem(Strings.exit, 0, this);
      this.second = new MenuItem(Strings.viewInfo, 1, this);
   }

   /**
    * A new roster (walkers not null) replaces the racers and starts a new race, placing them in
    * their lanes at the start; pathsOnly keeps the racers, whose paths the handler just replaced,
    * and starts those paths from their first segment. lobby marks the roster sent before the
    * paths, which has no start countdown.
    */
   public final void applyState(Walker2[] walkers, short state, boolean pathsOnly, boolean lobby) {
      this.state = state;
      if(!pathsOnly && walkers != null) {
         this.players = walkers;
         this.pendingCount = 0;
         // The track is as high as the view; its lanes lie from two cells down to the bottom margin.
         GameMap.mapRows = (short)(CanvasAvatar.viewHeight / (GameMap.cellSize * GameScreen.scale) + 1);
         this.laneTop = GameMap.cellSize * 2;
         this.laneHeight = (CanvasAvatar.bottomMargin / GameScreen.scale - this.laneTop) / walkers.length;
         for(int i = 0; i < walkers.length; ++i) {
            walkers[i].targetId2 = walkers[i].slot;
            walkers[i].setPosition(GameMap.cellSize, this.laneTop + this.laneHeight * i + this.laneHeight * 7 / 8);
         }
      }

      // The finish is where the longest path ends; the racers run on past it and off the track's end.
      this.finishX = 0;
      for(int i = 0; i < this.players.length; ++i) {
         int length = GameMap.cellSize;
         for(int k = 0; this.players[i].segmentSteps != null && k < this.players[i].segmentSteps.length; ++k) {
            length += this.players[i].segmentLengths[k] * this.players[i].segmentSteps[k];
            this.finishX = Math.max(this.finishX, length);
         }
      }

      GameMap.mapCols = (short)(Math.max(this.finishX, CanvasAvatar.screenWidth / GameScreen.scale) / GameMap.cellSize + 2);

      if(pathsOnly) {
         for(int i = 0; i < this.players.length; ++i) {
            this.players[i].segmentIndex = 0;
         }
      }

      if(lobby) {
         this.roundTime = 0;
         this.freezeTimer = 0;
      }

      this.followRacer();
      if(CanvasAvatar.currentState != this) {
         super.onEnter();
         // The race answers the room list's pick (which set panelState 0), as the table list does.
         CanvasAvatar.panelState = -1;
      }

      this.refreshLayout();
   }

   /**
    * A message of the race host: the text is shown in a dialog.
    */
   public final void onMessage(short id, String text, short value, byte kind, byte from, byte to) {
      CanvasAvatar.showMessage(text);
   }

   public final void showNotice(String text) {
      CanvasAvatar.setPopupTime(text);
   }

   /**
    * Puts the camera back on the followed racer after the view size changed.
    */
   public final void refreshLayout() {
      MapCamera.getInstance().focusOn(GameMap.levelId, CanvasAvatar.viewHeight);
      MapCamera.getInstance().setScrollPosition((int)MapCamera.getInstance().scrollX, 0);
   }

   /**
    * Command 0 leaves the race for the card hall's game list ([-11 9], as the room list's back
    * does), 1 toggles the bet amounts beside the racers.
    */
   @Override
   public final void onPointerUp(int command, int param) {
      switch(command) {
      case 0:
         PacketWriter.getInstance().sendIntD(9);
         this.players = new Walker2[0];
         this.info = null;
         ScrollMenu2.getInstance().onEnter();
         break;
      case 1:
         this.debugMode = !this.debugMode;
      }
   }

   @Override
   public final void render(Painter2 g) {
      CanvasAvatar.applyCameraOffset(g);
      // The track: grass, one solid colour a lane, the finish line.
      g.setColor(-8871846);
      g.fillRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight);
      g.translate(-(int)MapCamera.getInstance().scrollX, -(int)MapCamera.getInstance().scrollY);
      for(int i = 0; i < this.players.length; ++i) {
         g.setColor(laneColours[i % 2]);
         g.fillRect(0, (this.laneTop + this.laneHeight * i) * scale, GameMap.mapCols * GameMap.cellSize * scale, this.laneHeight * scale);
      }

      if(this.finishX > 0) {
         g.setColor(-16777216);
         g.fillRect(this.finishX * scale, this.laneTop * scale, 2 * scale, this.laneHeight * this.players.length * scale);
      }

      for(int i = 0; i < this.players.length; ++i) {
         this.players[i].paint(g);
      }

      g.translate((int)MapCamera.getInstance().scrollX, (int)MapCamera.getInstance().scrollY);
      int lineHeight = TextRenderer.getLineHeight();
      if(this.roundTime > 0) {
         int left = this.roundTime - (int)((System.currentTimeMillis() - this.lastUpdate) / 1000L);
         if(left > 0) {
            TextRenderer.defaultFont.drawString(g, "" + left, CanvasAvatar.screenWidth / 2, scale * 10, 2);
         }
      }

      if(this.info != null) {
         int x = CanvasAvatar.screenWidth / 2;
         int y = CanvasAvatar.viewHeight / 3;
         TextRenderer.defaultFont.drawString(g, this.info.seat + ". " + this.info.name + " (" + this.info.rank + ")", x, y, 2);
         TextRenderer.smallFont.drawString(g, Strings.gold + ": " + this.info.gold + "  Exp: " + this.info.exp, x, y + lineHeight, 2);
         TextRenderer.smallFont.drawString(g, Strings.win + ": " + this.info.wins + "  " + Strings.lose + ": " + this.info.losses, x, y + lineHeight * 2, 2);
      }

      super.render(g);
   }

   /**
    * A tap closes the racer info.
    */
   public final void handleInput() {
      if(this.info != null && CanvasAvatar.tapReleased) {
         CanvasAvatar.tapReleased = false;
         this.info = null;
      }
   }

   /**
    * Called every frame, dialogs or not: the race goes on under them.
    */
   @Override
   public final void release() {
      // The countdown holds the racers until roundTime seconds have passed since lastUpdate.
      long left = this.roundTime * 1000L - (System.currentTimeMillis() - this.lastUpdate);
      this.freezeTimer = left > 0 ? (int)(left / 20L) : 0;
      for(int i = 0; i < this.players.length; ++i) {
         this.players[i].update();
      }

      // Outside the city the camera does not aim itself (manualScroll): the race aims it at the
      // followed racer, the lanes kept in the view.
      this.followRacer();
      MapCamera.getInstance().updateTargetFromPlayer();
      MapCamera.getInstance().targetY = 0.0F;
      MapCamera.getInstance().update();
   }

   /**
    * The camera follows the racer bet on, else the first one.
    */
   private void followRacer() {
      if(this.currentSlot >= 0 && this.currentSlot < this.players.length) {
         MapCamera.getInstance().target = this.players[this.currentSlot];
      } else if(this.players.length > 0) {
         MapCamera.getInstance().target = this.players[0];
      }
   }
}
