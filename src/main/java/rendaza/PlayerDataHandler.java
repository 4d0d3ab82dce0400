/*
 * Applies player and game-state packets from the server to the Game singleton and to CanvasAvatar
 * dialogs. handle dispatches on packet type. Type 1 carries either six new player records or path
 * updates, followed by a state value for Game.applyState. Other types deliver a message, a carried
 * count, a menu of choices, a notice or the local player's profile. Fields are read in a fixed
 * wire order, so each case must consume exactly what the server wrote. Any exception is printed
 * and swallowed, and whatever was applied before the failing read stays applied.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class PlayerDataHandler implements PacketHandler3 {
   public static PlayerDataHandler instance;

   @Override
   public final void handle(Packet packet) {
      try {
         switch(packet.type) {
         case 1: {
            // A leading zero byte selects full records for six walkers: slot, dirX, itemId and
            // itemKind, with carriedCount reset. The last applyState flag is true only in this
            // form.
            if (packet.input.readByte() == 0) {
               Walker2[] walkers = new Walker2[6];

               for(int index = 0; index < 6; ++index) {
                  walkers[index] = new Walker2();
                  walkers[index].carriedCount = 0;
                  walkers[index].slot = packet.input.readByte();
                  walkers[index].dirX = packet.input.readByte();
                  walkers[index].itemId = packet.input.readShort();
                  walkers[index].itemKind = packet.input.readShort();
               }

               short state = packet.input.readShort();
               Game.getInstance().applyState(walkers, state, false, true);
               break;
            }

            // A false boolean selects new walkers that carry a path: slot, itemId, then a count
            // byte followed by that many length and step short pairs.
            if (!packet.input.readBoolean()) {
               Walker2[] walkers = new Walker2[6];

               for(int index = 0; index < 6; ++index) {
                  walkers[index] = new Walker2();
                  walkers[index].carriedCount = 0;
                  walkers[index].slot = packet.input.readByte();
                  walkers[index].itemId = packet.input.readShort();
                  // A negative count makes the array allocation throw, which the outer catch
                  // prints.
                  byte segmentCount = packet.input.readByte();
                  walkers[index].segmentLengths = new short[segmentCount];
                  walkers[index].segmentSteps = new short[segmentCount];

                  for(int segment = 0; segment < segmentCount; ++segment) {
                     walkers[index].segmentLengths[segment] = packet.input.readShort();
                     walkers[index].segmentSteps[segment] = packet.input.readShort();
                  }
               }

               short state = packet.input.readShort();
               // lastUpdate is stamped with the current time right after roundTime is read.
               Game.getInstance().roundTime = packet.input.readShort();
               Game.getInstance().lastUpdate = System.currentTimeMillis();
               Game.getInstance().applyState(walkers, state, false, false);
               break;
            }

            // update the paths of the existing players only
            for(int index = 0; index < 6; ++index) {
               // Writes into players[0..5] in place, so Game.players must already hold at least
               // six entries.
               byte segmentCount = packet.input.readByte();
               Game.getInstance().players[index].segmentLengths = new short[segmentCount];
               Game.getInstance().players[index].segmentSteps = new short[segmentCount];

               for(int segment = 0; segment < segmentCount; ++segment) {
                  Game.getInstance().players[index].segmentLengths[segment] = packet.input.readShort();
                  Game.getInstance().players[index].segmentSteps[segment] = packet.input.readShort();
               }
            }

            short state = packet.input.readShort();
            Game.getInstance().roundTime = packet.input.readShort();
            Game.getInstance().lastUpdate = System.currentTimeMillis();
            // Passing null with the third flag true tells applyState to keep the existing players
            // and use only their updated paths.
            Game.getInstance().applyState((Walker2[])null, state, true, false);
            break;
         }
         case 2: {
            short first = packet.input.readShort();
            String text = packet.input.readUTF();
            short second = packet.input.readShort();
            byte third = packet.input.readByte();
            byte fourth = packet.input.readByte();
            byte fifth = packet.input.readByte();
            Game.getInstance().onMessage(first, text, second, third, fourth, fifth);
            break;
         }
         case 5: {
            byte slot = packet.input.readByte();
            int carried = packet.input.readInt();

            for(int index = 0; index < Game.getInstance().players.length; ++index) {
               // Players are matched by their slot byte, and the first match wins. If no player
               // has that slot, only the dialogs are cleared.
               if (slot == Game.getInstance().players[index].slot) {
                  Game.getInstance().players[index].carriedCount = carried;
                  // currentSlot stores the array index of the matched player, not the slot value
                  // from the packet.
                  Game.getInstance().currentSlot = (byte)index;
                  break;
               }
            }

            CanvasAvatar.clearDialogs();
            break;
         }
         case 8: {
            byte count = packet.input.readByte();
            // The count is a signed byte, so a negative count throws here, and more than 127
            // entries cannot be sent.
            short[] ids = new short[count];
            String[] labels = new String[count];

            for(int index = 0; index < count; ++index) {
               ids[index] = packet.input.readShort();
               labels[index] = packet.input.readUTF();
            }

            // An empty list closes dialogs instead of opening an empty ScrollMenu.
            if (count > 0) {
               CanvasAvatar.activeDialog = new ScrollMenu(ids, labels);
            } else {
               CanvasAvatar.clearDialogs();
            }
            break;
         }
         case 9: {
            String notice = packet.input.readUTF();
            Game.getInstance().showNotice(notice);
            break;
         }
         case 10:
            // The old info is replaced before any field is read, so a failed read leaves a partly
            // filled PlayerInfo.
            Game.getInstance().info = new PlayerInfo();
            Game.getInstance().info.seat = packet.input.readByte();
            Game.getInstance().info.name = packet.input.readUTF();
            Game.getInstance().info.rank = packet.input.readByte();
            Game.getInstance().info.gold = packet.input.readInt();
            Game.getInstance().info.exp = packet.input.readInt();
            Game.getInstance().info.wins = packet.input.readInt();
            Game.getInstance().info.losses = packet.input.readInt();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
