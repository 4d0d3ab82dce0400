package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Singleton sender of the global service: login, character creation, screens, friends, private
 * messages, shop and money. Its replies come back through PacketHandler2. Each method writes
 * exactly one packet: beginPacket with its type, the payload in the order written, then send().
 * Where PacketHandler2 handles a reply, the request goes out under the reply's type.
 */
public final class PacketWriter extends PacketSenderBase {
   private static PacketWriter instance;

   public static PacketWriter getInstance() {
      if (instance == null) {
         instance = new PacketWriter();
      }

      return instance;
   }

   /**
    * First login packet: the device and the art scale. The server answers -17 with its code and
    * name.
    */
   public final void sendClientInfo() {
      this.beginPacket((byte)-17);
      this.writeString(GameMidlet.deviceModel);
      this.writeByte(GameScreen.scale);
      this.send();
   }

   /**
    * The login itself: account and password from the login screen. The server answers -4 with the
    * player, or an error (-53/-90/-1).
    */
   public final void sendPlayerName() {
      this.beginPacket((byte)-4);
      this.writeString(GameController.getInstance().accountField.getText());
      this.writeString(GameController.getInstance().passwordField.getText());
      this.send();
   }

   /**
    * Character creation: the item codes the player chose (BattleMenu writes them into the
    * player's items). Answered by -35 with the result.
    */
   public final void sendFriendList() {
      this.beginPacket((byte)-35);
      Vector items = GameMidlet.player.items;
      int count = items != null ? items.size() : 0;
      this.writeByte(count);

      for(int i = 0; i < count; ++i) {
         this.writeShort(((ItemRef)items.elementAt(i)).code);
      }

      this.send();
   }

   // Screen request: 3 opens the chosen card game's rooms, 9 leaves the current one.
   public final void sendIntD(int screen) {
      this.beginPacket((byte)-11);
      this.writeInt(screen);
      this.send();
   }

   // A player's info text, answered by 34.
   public final void sendIntC(int playerId) {
      this.beginPacket((byte)34);
      this.writeInt(playerId);
      this.send();
   }

   // Ring-menu command (8 sends 26).
   public final void sendIntE(int command) {
      this.beginPacket((byte)-12);
      this.writeInt(command);
      this.send();
   }

   public final void sendIntG(int value) {
      this.beginPacket((byte)-13);
      this.writeInt(value);
      this.send();
   }

   // Top list (1) or the coin amount; the list comes back as -81.
   public final void sendIntH(int value) {
      this.beginPacket((byte)-14);
      this.writeInt(value);
      this.send();
   }

   // Leave the house (0).
   public final void sendIntI(int value) {
      this.beginPacket((byte)-15);
      this.writeInt(value);
      this.send();
   }

   // Delete a friend.
   public final void sendIntJ(int friendId) {
      this.beginPacket((byte)-16);
      this.writeInt(friendId);
      this.send();
   }

   // Leave the card table.
   public final void sendInt(int playerId) {
      this.beginPacket((byte)-18);
      this.writeInt(playerId);
      this.send();
   }

   // A link of the news box.
   public final void sendIdRequest(int linkType) {
      this.beginPacket((byte)-20);
      this.writeInt(linkType);
      this.send();
   }

   // Bus departure (8).
   public final void sendCommand(int command) {
      this.beginPacket((byte)-25);
      this.writeInt(command);
      this.send();
   }

   public final void transferMoney(int amount) {
      this.beginPacket((byte)-26);
      this.writeInt(amount);
      this.send();
   }

   // Try an item on before buying it.
   public final void requestItem(int index) {
      this.beginPacket((byte)-28);
      this.writeInt(index);
      this.send();
   }

   // Buy an item for oneself (-1) or as a gift to targetPlayerId.
   public final void buy(int itemId, int targetPlayerId) {
      this.beginPacket((byte)-29);
      this.writeShort(itemId);
      this.writeInt(targetPlayerId);
      this.send();
   }

   public final void removeItem(int itemId, int code) {
      this.beginPacket((byte)-30);
      this.writeInt(itemId);
      this.writeInt(code);
      this.send();
   }

   public final void sendIntByte(int code, int kind) {
      this.beginPacket((byte)-31);
      this.writeInt(code);
      this.writeByte(kind);
      this.send();
   }

   public final void sendIntByteInt(int first, int second, int third) {
      this.beginPacket((byte)-32);
      this.writeInt(first);
      this.writeByte(second);
      this.writeInt(third);
      this.send();
   }

   // A friend-row option: the friend, the request type, the row and its parameter.
   public final void sendIntByteIntByte(int friendId, int type, int row, int param) {
      this.beginPacket((byte)-34);
      this.writeInt(friendId);
      this.writeByte(type);
      this.writeInt(row);
      this.writeByte(param);
      this.send();
   }

   // Use an item on a player (-1: on oneself).
   public final void sendIntPairB(int itemId, int playerId) {
      this.beginPacket((byte)-37);
      this.writeInt(itemId);
      this.writeInt(playerId);
      this.send();
   }

   // A private message.
   public final void sendIntString(int conversationId, String text) {
      this.beginPacket((byte)-39);
      this.writeInt(conversationId);
      this.writeString(text);
      this.send();
   }

   // Reports a conversation, sending its text.
   public final void sendIntStringB(int conversationId, String text) {
      this.beginPacket((byte)-40);
      this.writeInt(conversationId);
      this.writeString(text);
      this.send();
   }

   public final void sendShortAndInt(int skillId, int targetId) {
      this.beginPacket((byte)-41);
      this.writeShort(skillId);
      this.writeInt(targetId);
      this.send();
   }

   // Spin of the lucky wheel: the slot and the aimed angle. Answered by -85 with the rewards.
   public final void sendShortInt(int slot, int angle) {
      this.beginPacket((byte)-85);
      this.writeShort(slot);
      this.writeInt(angle);
      this.send();
   }

   public final void sendStringPair(String first, String second) {
      this.beginPacket((byte)-44);
      this.writeString(first);
      this.writeString(second);
      this.send();
   }

   public final void sendStringPairB(String first, String second) {
      this.beginPacket((byte)-45);
      this.writeString(first);
      this.writeString(second);
      this.send();
   }

   public final void submitPair(String first, String second) {
      this.beginPacket((byte)-55);
      this.writeString(first);
      this.writeString(second);
      this.send();
   }

   // Text typed into a prompt (the house password), or the server name.
   public final void sendString(String text) {
      this.beginPacket((byte)-56);
      this.writeString(text);
      this.send();
   }

   // A world-map menu request with its text (6: the city menu, 3: the other action).
   public final void sendByteString(int kind, String text) {
      this.beginPacket((byte)-100);
      this.writeByte(kind);
      this.writeString(text);
      this.send();
   }

   // A list by number (boards and NPCs of the map); answered by -81 with the keyed list.
   public final void requestList(int listId) {
      this.beginPacket((byte)-81);
      this.writeShort(listId);
      this.send();
   }

   // A ranking (1 to 4); the list comes back as -81.
   public final void requestRanking(int kind) {
      this.beginPacket((byte)-3);
      this.writeByte(kind);
      this.send();
   }

   // An info page of the map (9, 12).
   public final void requestInfo(int kind) {
      this.beginPacket((byte)-2);
      this.writeByte(kind);
      this.send();
   }

   public final void requestAction(int action) {
      this.beginPacket((byte)-95);
      this.writeByte(action);
      this.send();
   }

   // Sets the card table's bet; the table answers through MainPacketHandler.
   public final void sendByteIntTriple(int hall, int board, int bet) {
      this.beginPacket((byte)-57);
      this.writeByte(hall);
      this.writeByte(board);
      this.writeInt(bet);
      this.send();
   }

   /**
    * Asks for the world map; the server answers -92 with it.
    */
   public final void requestWorldMap() {
      this.beginPacket((byte)-92);
      this.send();
   }

   /**
    * Asks for shop i of the map; the server answers -49 with it.
    */
   public final void requestShop(int shopId) {
      this.beginPacket((byte)-49);
      this.writeByte(shopId);
      this.send();
   }

   /**
    * Asks for a shop tab of the map (1-3, 6-8); no reply type is known.
    */
   public final void requestShopTab(int tab) {
      this.beginPacket((byte)-61);
      this.writeByte(tab);
      this.send();
   }

   /**
    * A number the player typed on the map, with its kind (4 or 5).
    */
   public final void sendNumber(int kind, int value) {
      this.beginPacket((byte)-62);
      this.writeByte(kind);
      this.writeInt(value);
      this.send();
   }
}
