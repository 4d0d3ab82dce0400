package rendaza;

/**
 * Singleton sender of the card hall: rooms, tables, the table's common requests (ready, chat,
 * start, password, kick, player count) and the moves of the card games. Replies come back through
 * MainPacketHandler, which forwards the game packets to the per-game handler. Every request made
 * at a table starts with the table's two zone bytes (BattleScreen.hall, BattleScreen.board), as
 * every packet the table receives does. Each method writes exactly one packet.
 */
public final class ServerRequestSender extends PacketSenderBase {
   private static ServerRequestSender instance;

   public static ServerRequestSender getInstance() {
      if (instance == null) {
         instance = new ServerRequestSender();
      }

      return instance;
   }

   // Starts a table request: its type, then the zone bytes of the current table.
   private void beginTablePacket(int type) {
      this.beginPacket((byte)type);
      this.writeByte(BattleScreen.hall);
      this.writeByte(BattleScreen.board);
   }

   // The friend list; answered by -81 under the key "friendlist".
   public final void requestFriendList() {
      this.beginPacket((byte)-81);
      this.send();
   }

   // The room list of the chosen game again; answered by 7.
   public final void sendPing() {
      this.beginPacket((byte)7);
      this.send();
   }

   // Enters room number room; answered by 6 with its tables.
   public final void sendFlag(int room) {
      this.beginPacket((byte)6);
      this.writeByte(room);
      this.send();
   }

   // Quick play: any free seat; answered by 12 like a join.
   public final void sendStart() {
      this.beginPacket((byte)8);
      this.send();
   }

   // Joins table tableId (mode: the chosen type or player count) with its password; answered by 12.
   public final void sendByteString(int tableId, int mode, String password) {
      this.beginPacket((byte)12);
      this.writeByte(tableId);
      this.writeByte(mode);
      this.writeString(password);
      this.send();
   }

   // An int for the table: the player to kick, or the card discarded in Phom.
   public final void sendIntValue11(int value) {
      this.beginTablePacket(11);
      this.writeInt(value);
      this.send();
   }

   // Continue after a round (followed by sendFlag of the room).
   public final void sendCode15() {
      this.beginTablePacket(15);
      this.send();
   }

   // Ready or not; echoed to the table by 16.
   public final void sendFlagBool(boolean ready) {
      this.beginTablePacket(16);
      this.writeBoolean(ready);
      this.send();
   }

   // Table chat; echoed to the table by 17.
   public final void sendName(String text) {
      this.beginTablePacket(17);
      this.writeString(text);
      this.send();
   }

   // Sets the table password.
   public final void sendTextRequest(String password) {
      this.beginTablePacket(18);
      this.writeString(password);
      this.send();
   }

   // Sets the table's player count (2 to 4).
   public final void sendLevel(int count) {
      this.beginTablePacket(19);
      this.writeByte(count);
      this.send();
   }

   // Starts the game; answered by the game's 20 (the deal).
   public final void sendCode20() {
      this.beginTablePacket(20);
      this.send();
   }

   // Tien Len: plays the chosen cards; answered by 21.
   public final void sendByteArray(int hall, int board, byte[] cards) {
      this.beginPacket((byte)21);
      this.writeByte(hall);
      this.writeByte(board);
      this.writeByte(cards.length);

      for(int i = 0; i < cards.length; ++i) {
         this.writeByte(cards[i]);
      }

      this.send();
   }

   // Tien Len: passes (or the turn ran out); answered by 49 with the next turn.
   public final void sendSyncStatus() {
      this.beginTablePacket(49);
      this.send();
   }

   // Tien Len: the deal (20) was received.
   public final void sendCode53() {
      this.beginTablePacket(53);
      this.send();
   }

   // Phom: submits the whole hand; answered by 62.
   public final void sendBoardState(Cursor[] hand) {
      this.beginTablePacket(62);
      this.writeByte(hand.length);

      for(int i = 0; i < hand.length; ++i) {
         this.writeByte(hand[i].cellIndex);
      }

      this.send();
   }

   // Phom: draws a card; answered by 63 with the card.
   public final void sendCode63() {
      this.beginTablePacket(63);
      this.send();
   }

   // Phom: lays down a meld, with the result byte after it; answered by 64.
   public final void sendSlotListWithTail(int[] cards, int tail) {
      this.beginTablePacket(64);
      this.writeCards(cards);
      this.writeByte(tail);
      this.send();
   }

   // Phom: adds a card to a meld on the table; answered by 65.
   public final void sendSlotList(int[] cards) {
      this.beginTablePacket(65);
      this.writeCards(cards);
      this.send();
   }

   // Match-3 (GameBoard): taps a cell; answered by 21 to both players, and by 64 when the tap
   // completes a swap.
   public final void sendCell(int row, int col) {
      this.beginTablePacket(21);
      this.writeByte(row);
      this.writeByte(col);
      this.send();
   }

   private void writeCards(int[] cards) {
      this.writeByte(cards.length);

      for(int i = 0; i < cards.length; ++i) {
         this.writeByte(cards[i]);
      }
   }
}
