package rendaza;

import java.io.IOException;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Zone handler of the card hall, PacketHandler2's fallback from the hall's -96 on. It handles
 * what every card game shares: the room list, the table list, joining a table and the table's
 * players, ready flags, chat and bet. Every other packet goes on to fallback, the handler of the
 * chosen game, which that game's init() installs: PacketHandler4 (Tien Len), GameDataHandler
 * (Phom) or PacketHandler (Diamond). roomManager is the chosen game's table screen.
 */
public final class MainPacketHandler implements PacketHandler3 {
   public static MainPacketHandler instance = new MainPacketHandler();
   public static BattleScreen roomManager;
   public PacketHandler3 fallback;

   public static void register() {
      PacketHandler2.getInstance().fallbackHandler = instance;
   }

   /**
    * Enters the zone of the game picked in the hall (ScrollMenu2 stores its icon index, in the
    * order of Strings.cardNames, in GameState.selectedSlot): the card game's init() sets its table
    * screen and installs its handler; Bau Cua is the six-racer race of PlayerDataHandler, whose
    * screen (Game) answers the pick of its room: the race seats no one at a table.
    */
   public static void enterGame() {
      switch(GameState.selectedSlot) {
      case 0:
         PacketHandler4.init();
         break;
      case 1:
         GameDataHandler.init();
         break;
      case 2:
         PacketHandler.init();
         break;
      case 3:
         RoomScreen.roomName = Strings.boardNames[5];
         if (PlayerDataHandler.instance == null) {
            PlayerDataHandler.instance = new PlayerDataHandler();
         }
         instance.fallback = PlayerDataHandler.instance;
      }
   }

   // A seated player: id (-1 for an empty seat), name, level and the avatar's item codes.
   private static Actor2 readPlayer(Packet packet) throws IOException {
      Actor2 actor = new Actor2();
      actor.targetId2 = packet.input.readInt();
      actor.setName(packet.input.readUTF());
      actor.setLevel(packet.input.readByte());
      byte itemCount = packet.input.readByte();

      for(int i = 0; i < itemCount; ++i) {
         actor.addItem(new ItemRef(packet.input.readShort()));
      }

      return actor;
   }

   @Override
   public final void handle(Packet packet) {
      try {
         switch(packet.type) {
         case 7: {
            // Room list of the game picked in the hall: b n, [b type, b room, b fill]*n.
            Vector rooms = new Vector();
            byte count = packet.input.readByte();

            for(int i = 0; i < count; ++i) {
               StatusFlags room = new StatusFlags();
               room.type = packet.input.readByte();
               room.status = packet.input.readByte();
               room.prevStatus = packet.input.readByte();
               rooms.addElement(room);
            }

            RoomScreen.getInstance().setItems(rooms);
            RoomScreen.getInstance().onEnter();
            CanvasAvatar.panelState = -1;
            return;
         }
         case 6: {
            // Tables of a room: b room, b n, [U label, b type, b slot, b rank, bool locked,
            // bool active, i count]*n.
            BattleScreen.hall = packet.input.readByte();
            TableView view = TableView.getInstance();
            view.items.removeAllElements();
            byte count = packet.input.readByte();

            for(int i = 0; i < count; ++i) {
               ItemStats table = new ItemStats();
               table.label = packet.input.readUTF();
               table.type = packet.input.readByte();
               table.slot = packet.input.readByte();
               table.rank = packet.input.readByte();
               table.locked = packet.input.readBoolean();
               table.active = packet.input.readBoolean();
               table.count = packet.input.readInt();
               view.items.addElement(table);
            }

            view.selectedIndex = 0;
            CanvasAvatar.clearDialogs();
            view.onEnter();
            CanvasAvatar.panelState = -1;
            return;
         }
         case 12: {
            // Joined a table: b hall, b board, i owner, i bet, b seats, [player]*seats.
            byte hall = packet.input.readByte();
            byte board = packet.input.readByte();
            int owner = packet.input.readInt();
            int bet = packet.input.readInt();
            Vector players = new Vector();
            byte seats = packet.input.readByte();

            for(int i = 0; i < seats; ++i) {
               players.addElement(readPlayer(packet));
            }

            CanvasAvatar.clearDialogs();
            roomManager.initBattle(hall, board, owner, bet, players);
            roomManager.onEnter();
            return;
         }
         case 13:
         case 14:
         case 16:
         case 17:
         case -57: {
            // The table's common events, each after the two zone bytes.
            if (!BattleScreen.matchesZone(packet.input.readByte(), packet.input.readByte())) {
               return;
            }

            switch(packet.type) {
            case 13: {
               byte seat = packet.input.readByte();
               roomManager.replacePlayer(seat, readPlayer(packet));
               break;
            }
            case 14:
               roomManager.removePlayer(packet.input.readInt());
               break;
            case 16: {
               int id = packet.input.readInt();
               BattleScreen.setReady(id, packet.input.readBoolean());
               // The own ready flag answers "San sang": its wait box closes.
               if (id == GameMidlet.player.targetId2) {
                  CanvasAvatar.clearDialogs();
               }
               break;
            }
            case 17: {
               int id = packet.input.readInt();
               String text = packet.input.readUTF();
               // The local player's own line is already shown when it is sent.
               if (id != GameMidlet.player.targetId2) {
                  BattleScreen.showChat(id, text);
               }
               break;
            }
            case -57:
               BattleScreen.setRound(packet.input.readInt());
            }

            return;
         }
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      // Everything else belongs to the chosen game.
      if (this.fallback != null) {
         this.fallback.handle(packet);
      }
   }
}
