/*
 * Decodes table-game packets from the server into calls on the round controller returned by
 * BattleScreen2.resetSlots(). init must run first: it sets starting values on BattleScreen,
 * TableView and RoomScreen, stores that controller as MainPacketHandler.roomManager and registers
 * this class's single instance as MainPacketHandler's fallback handler. handle reads a two-byte
 * zone header from every packet and drops the packet if BattleScreen.matchesZone rejects it;
 * otherwise it parses the body by packet type. Most types close open dialogs before passing the
 * decoded values on. Any exception is printed and swallowed, so a short packet stops handling at
 * the failing read.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class GameDataHandler implements PacketHandler3 {
   /**
    * The one handler object that init registers; handle keeps no state of its own between packets.
    */
   private static GameDataHandler instance = new GameDataHandler();

   public static void init() {
      BattleScreen.slot = 4;
      TableView.mode = 1;
      RoomScreen.roomName = Strings.boardNames[1];
      MainPacketHandler.roomManager = BattleScreen2.resetSlots();
      MainPacketHandler.instance.fallback = instance;
   }

   @Override
   public final void handle(Packet packet) {
      try {
         // Both zone bytes are consumed before the type is checked, so every packet routed here
         // must begin with them, even if its type is not handled below.
         if (BattleScreen.matchesZone(packet.input.readByte(), packet.input.readByte())) {
            switch(packet.type) {
            case 20: {
               byte dealer = packet.input.readByte();
               Vector cards = new Vector();

               // A round start carries exactly nine card bytes after the dealer byte, and each is
               // wrapped in a Cursor.
               for(int index = 0; index < 9; ++index) {
                  cards.addElement(new Cursor(packet.input.readByte()));
               }

               int first = packet.input.readInt();
               int second = packet.input.readInt();
               CanvasAvatar.clearDialogs();
               BattleScreen.clearReadyFlags();
               BattleScreen2.resetSlots().startRound(dealer, cards, first, second);
               break;
            }
            case 21: {
               int first = packet.input.readInt();
               int second = packet.input.readInt();
               byte card = packet.input.readByte();
               byte extra = 0;
               // The extra byte is present on the wire only when a real card was played; for -1
               // the stream goes straight to the end of the body.
               if (card != -1) {
                  extra = packet.input.readByte();
               }

               CanvasAvatar.clearDialogs();
               BattleScreen2.resetSlots().onCardPlayed(first, second, card, extra);
               break;
            }
            case 49: {
               int first = packet.input.readInt();
               int second = packet.input.readInt();
               BattleScreen2.resetSlots().setCurrentSeat(first, second);
               break;
            }
            case 51: {
               // Wire order is four ints, then four score ints, then the card bytes that fill
               // hands up to the end of the packet.
               int[] firstValues = new int[4];

               for(int index = 0; index < 4; ++index) {
                  firstValues[index] = packet.input.readInt();
               }

               int[] scores = new int[4];

               int row;
               for(row = 0; row < 4; ++row) {
                  scores[row] = packet.input.readInt();
               }

               int[][] hands = new int[4][];

               for(row = 0; row < 4; ++row) {
                  hands[row] = new int[11];
               }

               // -1 marks an empty slot, so a player with fewer than eleven cards keeps -1 after
               // their last card.
               for(row = 0; row < 4; ++row) {
                  for(int column = 0; column < 11; ++column) {
                     hands[row][column] = -1;
                  }
               }

               int column = 0;
               int player = 0;

               // -1 separates the hands of consecutive players
               while(packet.input.available() > 0) {
                  byte value = packet.input.readByte();
                  if (value == -1) {
                     if (player < 3) {
                        ++player;
                     }

                     column = 0;
                  } else {
                     // The column stops at 10, so a twelfth card for one player overwrites the
                     // eleventh. For example, bytes 5, 7, -1, 9 give hands[0] = {5, 7, -1, …} and
                     // hands[1] = {9, -1, …}. Once the fourth player is reached, a further -1 only
                     // resets the column.
                     hands[player][column] = value;
                     if (column < 10) {
                        ++column;
                     }
                  }
               }

               CanvasAvatar.clearDialogs();
               BattleScreen2.resetSlots().onRoundEnd(scores, hands);
               break;
            }
            case 62: {
               byte seat = packet.input.readByte();
               int first = packet.input.readInt();
               int second = packet.input.readInt();
               int third = packet.input.readInt();
               int[][] table = new int[4][];
               int[][] melds = new int[4][];

               int row;
               int column;
               for(row = 0; row < 4; ++row) {
                  table[row] = new int[4];
                  melds[row] = new int[3];
               }

               for(row = 0; row < 4; ++row) {
                  for(column = 0; column < 4; ++column) {
                     table[row][column] = -1;
                     if (column < 3) {
                        melds[row][column] = -1;
                     }
                  }
               }

               // Each of the four meld rows takes at most three bytes. A -1 or -2 ends the row
               // early and is consumed, but a row that fills all three slots has no terminator
               // read after it.
               for(row = 0; row < 4; ++row) {
                  for(column = 0; column < 3; ++column) {
                     byte value = packet.input.readByte();
                     if (value == -2 || value == -1) {
                        break;
                     }

                     melds[row][column] = value;
                  }
               }

               row = 0;
               column = 0;

               // The remaining bytes fill the table rows. A -1 moves to the next row only up to
               // row 3; in the last row a -1 is stored as a value. The column stops at 3, so extra
               // values overwrite the last slot.
               while(packet.input.available() > 0) {
                  byte value = packet.input.readByte();
                  if (row < 3 && value == -1) {
                     ++row;
                     column = 0;
                  } else {
                     table[row][column] = value;
                     if (column < 3) {
                        ++column;
                     }
                  }
               }

               // The third int is read before the arrays but passed last.
               BattleScreen2.resetSlots().loadTable(seat, first, second, table, melds, third);
               break;
            }
            case 63: {
               byte card = packet.input.readByte();
               CanvasAvatar.clearDialogs();
               BattleScreen2.resetSlots().addCardToHand(card);
               break;
            }
            case 64: {
               int player = packet.input.readInt();
               boolean hasCard = packet.input.readBoolean();
               int card = 0;
               if (hasCard) {
                  // Without a card, zero is passed as the card, and the next byte read is the
                  // value.
                  card = packet.input.readByte();
               }

               byte value = packet.input.readByte();
               CanvasAvatar.clearDialogs();
               BattleScreen2.resetSlots().onDiscard(hasCard, card, player, value);
               break;
            }
            case 65: {
               int player = packet.input.readInt();
               boolean hasMeld = packet.input.readBoolean();
               boolean flag = packet.input.readBoolean();
               int[] values = new int[4];
               // When hasMeld is false, nothing more is read and cards keeps Java's default zeros,
               // not -1.
               int[] cards = new int[12];
               if (hasMeld) {
                  for(int index = 0; index < 4; ++index) {
                     values[index] = packet.input.readInt();
                  }

                  for(int index = 0; index < 12; ++index) {
                     cards[index] = -1;
                  }

                  // Cards run to the end of the packet. More than twelve bytes make the array
                  // index throw, the catch below prints it, and onMeldReceived is not called.
                  for(int index = 0; packet.input.available() > 0; ++index) {
                     cards[index] = packet.input.readByte();
                  }
               }

               CanvasAvatar.clearDialogs();
               BattleScreen2.resetSlots().onMeldReceived(hasMeld, cards, flag, player);
               break;
            }
            case 67: {
               boolean taken = packet.input.readBoolean();
               // -1 stands for no card when taken is false.
               byte card = -1;
               if (taken) {
                  card = packet.input.readByte();
               }

               CanvasAvatar.clearDialogs();
               BattleScreen2.resetSlots().onMeldTaken(taken, card);
               break;
            }
            case 68: {
               byte action = packet.input.readByte();
               CanvasAvatar.clearDialogs();
               BattleScreen2.resetSlots().release(action);
               break;
            }
            case 69: {
               int player = packet.input.readInt();
               int[] values = new int[4];

               // These four ints are read so the stream is consumed in wire order; only the player
               // is passed on.
               for(int index = 0; index < 4; ++index) {
                  values[index] = packet.input.readInt();
               }

               BattleScreen2.resetSlots().onPlayerPassed(player);
               break;
            }
            case 70:
               // The leading int is read and not passed on before the start is confirmed.
               packet.input.readInt();
               BattleScreen2.resetSlots().confirmStart();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
