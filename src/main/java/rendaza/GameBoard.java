package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * The two-player 8 by 8 match-3 table. PacketHandler hands it the board and the moves: the
 * player whose turn it is taps two neighbouring cells (each tap goes to the server, which echoes
 * it to both players through onTouch), the server checks the swap and answers with the cells that
 * changed (applyMatch). The board is drawn from the piece types; HintFinder supplies the hint.
 */
public final class GameBoard extends BattleScreen {
   public static GameBoard instance2;
   /** The winner of the last game, set with the scores. */
   public int selectedSide;
   /** A player's last move earned a bonus. */
   public boolean boosted;
   private final Item[][] pieces = new Item[8][8];
   /** Pixels each piece still has to fall into its cell. */
   private final int[][] drop = new int[8][8];
   private boolean hasBoard;
   private int turnId = -1;
   private long turnEnd;
   private int turnSeconds;
   private int selectedRow = -1;
   private int selectedCol = -1;
   private int hintFrom = -1;
   private int hintTo = -1;
   private int hintTimer;
   private int cellSize;
   private int boardX;
   private int boardY;
   private final MenuItem hintItem;

   public GameBoard() {
      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            this.pieces[row][col] = new Item();
         }
      }

      this.hintItem = new MenuItem("G\u1EE3i \u00FD", 20, this);
      this.layoutBoard();
   }

   /**
    * The table's screen, created on first use, as BattleScreen2.resetSlots() does.
    */
   public static GameBoard resetSlots() {
      if(instance2 == null) {
         instance2 = new GameBoard();
      }

      return instance2;
   }

   /**
    * Drops the highlighted cell of the board.
    */
   public static void clearHover() {
      if(instance2 != null) {
         instance2.selectedRow = -1;
         instance2.selectedCol = -1;
      }
   }

   private void layoutBoard() {
      int size = CanvasAvatar.screenWidth < CanvasAvatar.viewHeight - scale * 60 ? CanvasAvatar.screenWidth : CanvasAvatar.viewHeight - scale * 60;
      this.cellSize = size / 8;
      this.boardX = (CanvasAvatar.screenWidth - this.cellSize * 8) / 2;
      this.boardY = scale * 40;
   }

   private void setBoard(byte[][] grid, boolean falling) {
      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            this.pieces[row][col].type = grid[row][col];
            this.drop[row][col] = falling ? (row + 1) * this.cellSize : 0;
         }
      }

      this.hasBoard = true;
      this.hintFrom = -1;
      clearHover();
   }

   /**
    * A game starts: firstTurn moves first, with turnSeconds for each turn, on the board given. The
    * wait dialog of the start closes, as the other tables' deals close it.
    */
   public final void startLevel(int firstTurn, byte turnSeconds, byte[][] grid) {
      CanvasAvatar.clearDialogs();
      this.layoutBoard();
      // the floating scores are drawn through the map camera: at the table it rests at the origin
      MapCamera.getInstance().setScrollPosition(0, 0);
      this.setBoard(grid, true);
      this.boosted = false;
      this.selectedSide = -1;
      started = true;
      waiting = false;
      reviewMode = false;
      this.turnSeconds = turnSeconds;
      this.placeSlots();
      this.selectSide(firstTurn);
      if(CanvasAvatar.currentState != this) {
         super.onEnter();
      }
   }

   /**
    * playerId tapped the cell: it becomes the highlighted one.
    */
   public final void onTouch(int playerId, byte row, byte col) {
      this.selectedRow = row;
      this.selectedCol = col;
   }

   /**
    * The board was dealt again (no move was left); turnId keeps the turn.
    */
   public final void setLevel(int turnId, byte[][] grid) {
      this.setBoard(grid, true);
      this.selectSide(turnId);
   }

   /**
    * The turn passes to playerId, with a fresh turn timer.
    */
   public final void selectSide(int playerId) {
      this.turnId = playerId;
      this.turnEnd = System.currentTimeMillis() + this.turnSeconds * 1000L;
      clearHover();
      this.second = playerId == GameMidlet.player.targetId2 ? this.hintItem : null;
   }

   /**
    * The game is over: the board stays with the scores beside the players, as the card tables
    * review their round, until "Tiep tuc" (onExit2) takes the table back to waiting for the next
    * start.
    */
   public final void confirmStart() {
      reviewMode = true;
      this.turnId = -1;
      this.second = imdone;
      clearHover();
      if(this.selectedSide != -1) {
         Actor2 winner = findPlayer(this.selectedSide);
         if(winner != null) {
            showChat(this.selectedSide, winner.nameText + ": " + Strings.win);
         }
      }
   }

   /**
    * The result of a swap: each changed cell gets its new piece, falling in from above; the turn
    * passes to nextTurn; messages (combos) are shown beside the mover.
    */
   public final void applyMatch(byte[] types, Position3D[] cells, byte nextTurn, Vector messages) {
      for(int i = 0; i < types.length; ++i) {
         int row = cells[i].z;
         int col = cells[i].level;
         if(row >= 0 && row < 8 && col >= 0 && col < 8) {
            this.pieces[row][col].type = types[i];
            this.drop[row][col] = (row + 1) * this.cellSize;
         }
      }

      int mover = this.turnId;
      for(int i = 0; i < messages.size(); ++i) {
         showChat(mover, (String)messages.elementAt(i));
      }

      if(this.boosted) {
         showChat(mover, "Th\u01B0\u1EDFng!");
         this.boosted = false;
      }

      this.hintFrom = -1;
      this.selectSide(nextTurn);
   }

   /**
    * The whole board as the server holds it, without animation.
    */
   public final void loadBoardState(byte[][] grid) {
      this.setBoard(grid, false);
   }

   /**
    * The turn line above the board: whose turn it is and the seconds left.
    */
   public final void drawHud(Painter2 g) {
      if(this.turnId == -1) {
         return;
      }

      Actor2 player = findPlayer(this.turnId);
      long left = (this.turnEnd - System.currentTimeMillis()) / 1000L;
      if(left < 0L) {
         left = 0L;
      }

      String name = player == null ? "" : player.nameText;
      TextRenderer.defaultFont.drawString(g, name + "  " + left, CanvasAvatar.screenWidth / 2, scale * 10, 2);
   }

   /** The table around the board (placeholder colour of the card tables' middle). */
   private static final int TABLE = -6926146;
   private static final int[] COLORS = new int[]{-1572864, -16736256, -16759553, -256, -65281, -16711681, -1, -8355712};

   private void drawBoard(Painter2 g) {
      CanvasAvatar.applyCameraOffset(g);
      g.setColor(-15658735);
      g.fillRect(this.boardX, this.boardY, this.cellSize * 8, this.cellSize * 8);
      int gap = this.cellSize / 8;
      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            int x = this.boardX + col * this.cellSize;
            int y = this.boardY + row * this.cellSize - this.drop[row][col];
            int cell = row * 8 + col;
            if(row == this.selectedRow && col == this.selectedCol || this.hintTimer > 0 && (cell == this.hintFrom || cell == this.hintTo)) {
               g.setColor(-1);
               g.strokeRect(x, this.boardY + row * this.cellSize, this.cellSize - 1, this.cellSize - 1);
            }

            int type = this.pieces[row][col].type;
            if(type >= 0 && y >= this.boardY - this.cellSize) {
               g.setColor(COLORS[type % COLORS.length]);
               g.fillRoundRect(x + gap, y + gap, this.cellSize - (gap << 1), this.cellSize - (gap << 1), gap * 2, gap * 2);
            }
         }
      }
   }

   /**
    * The players stand beside the board, the first seat on the left, the other on the right.
    */
   @Override
   public final void placeSlots() {
      super.placeSlots();
      for(int i = 0; i < slot; ++i) {
         Actor2 actor = (Actor2)players.elementAt(i);
         actor.targetX = actor.width = i == 0 ? this.boardX / 2 : CanvasAvatar.screenWidth - this.boardX / 2;
         actor.targetY = actor.height = this.boardY + this.cellSize * 5;
      }
   }

   @Override
   public final void render(Painter2 g) {
      g.setColor(TABLE);
      g.fillRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.viewHeight);
      this.draw(g);
      drawPlayers(g);
      // in play each player's money at the table stands under him, as the card tables show it
      for(int i = 0; started && i < slot; ++i) {
         Actor2 actor = (Actor2)players.elementAt(i);
         if(actor.targetId2 != -1) {
            TextRenderer.textRenderer.drawString(g, actor.getStat() + " " + Strings.getUnit(), actor.width, actor.height + scale * 5, 2);
         }
      }

      if(this.hasBoard) {
         this.drawBoard(g);
      }

      super.render(g);
   }

   /**
    * Command 20 shows where a match can be made.
    */
   @Override
   public final void onPointerUp(int command, int param) {
      if(command == 20) {
         HintFinder hint = new HintFinder(this.pieces);
         this.hintFrom = hint.hintFrom;
         this.hintTo = hint.hintTo;
         this.hintTimer = 60;
      } else {
         super.onPointerUp(command, param);
      }
   }

   /**
    * A tap on a cell during the player's own turn goes to the server.
    */
   public final void handleInput() {
      if(!started || this.turnId != GameMidlet.player.targetId2 || !CanvasAvatar.tapReleased) {
         return;
      }

      int col = (CanvasAvatar.touchX - this.boardX) / this.cellSize;
      int row = (CanvasAvatar.touchY - this.boardY) / this.cellSize;
      if(CanvasAvatar.touchX >= this.boardX && CanvasAvatar.touchY >= this.boardY && col < 8 && row < 8) {
         CanvasAvatar.tapReleased = false;
         ServerRequestSender.getInstance().sendCell(row, col);
      }
   }

   @Override
   public final void update() {
      this.handleInput();
      super.update();
   }

   /**
    * Pieces fall a quarter cell a tick; the hint fades. Between games the table's start and ready
    * buttons are kept up, as the other tables do.
    */
   @Override
   public final void release() {
      super.release();
      if(!started && !waiting) {
         this.updateHints();
      }

      int step = this.cellSize / 4 + 1;
      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            if(this.drop[row][col] > 0) {
               this.drop[row][col] = this.drop[row][col] > step ? this.drop[row][col] - step : 0;
            }
         }
      }

      if(this.hintTimer > 0) {
         --this.hintTimer;
      }
   }

   @Override
   public final void onExit2() {
      this.resetTimers();
   }

   @Override
   public final void resetTimers() {
      this.turnId = -1;
      this.hasBoard = false;
      clearHover();
      super.resetTimers();
   }
}
