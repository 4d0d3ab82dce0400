/*
 * Decodes match packets for a two-player board and applies them to the GameBoard returned by
 * GameBoard.resetSlots() and to player actors found through BattleScreen.findPlayer. init sets up
 * the shared battle state, enters the room and installs the singleton as MainPacketHandler's
 * fallback. handle checks the two leading zone bytes, then reads a fixed layout for each packet
 * type before calling one GameBoard method. Exceptions are printed and swallowed.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class PacketHandler implements PacketHandler3 {
	/**
	 * Created eagerly, so every init call registers this same object.
	 */
	private static PacketHandler instance = new PacketHandler();

	/**
	 * Sets the battle slot and table mode before entering the room; MainPacketHandler routes
	 * fallback packets here only once the last line has run.
	 */
	public static void init() {
		BattleScreen.slot = 2;
		TableView.mode = 0;
		// The first argument is 2 when ScrollMenu2.loaded is true or CanvasAvatar.maxLoad is 0,
		// and 0 otherwise.
		RoomScreen.enterRoom(ScrollMenu2.loaded
				|| CanvasAvatar.maxLoad == 0 ? 2 : 0,
				GameBoard.resetSlots());
		MainPacketHandler.instance.fallback = instance;
	}

	@Override
	public final void handle(Packet packet) {
		// A read past the end of a short packet throws and is printed below, but players and
		// fields updated before the failure stay changed.
		try {
			// Every packet starts with two zone bytes; packets for another zone are ignored
			if (!BattleScreen.matchesZone(packet.input.readByte(), packet.input.readByte())) {
				return;
			}

			switch (packet.type) {
				case 20: {
					// Layout: zone byte, level int, 64 grid bytes row by row, then two records
					// each holding a player id and four shorts.
					byte localZone = packet.input.readByte();
					int levelId = packet.input.readInt();
					byte[][] grid = new byte[8][];

					for (int row = 0; row < 8; ++row) {
						grid[row] = new byte[8];
					}

					for (int row = 0; row < 8; ++row) {
						for (int col = 0; col < 8; ++col) {
							grid[row][col] = packet.input.readByte();
						}
					}

					for (int counter = 0; counter < 2; ++counter) {
						int playerId = packet.input.readInt();
						Actor2 player = BattleScreen.findPlayer(playerId);
						player.maxHp = packet.input.readShort();
						player.offsetY = 0;
						player.offsetX = 0;
						// One short sets both width and endX; the offsets are zeroed first.
						player.width = player.endX = packet.input.readShort();
						player.height = packet.input.readShort();
						player.speedLimit = packet.input.readShort();
						// Speed is doubled here (3 becomes 6) and halved with integer division
						// when packet 51 arrives.
						player.speed <<= 1;
						player.setTargetSlot(4);
					}

					GameBoard board = GameBoard.resetSlots();
					board.startLevel(levelId, localZone, grid);
					break;
				}
				case 21: {
					int levelId = packet.input.readInt();
					byte row = packet.input.readByte();
					byte col = packet.input.readByte();
					GameBoard board = GameBoard.resetSlots();
					board.onTouch(levelId, row, col);
					break;
				}

				// Same 64-byte grid as packet 20, but with no zone byte and no player records.
				case 24: {
					int levelId = packet.input.readInt();
					byte[][] grid = new byte[8][];

					for (int row = 0; row < 8; ++row) {
						grid[row] = new byte[8];
					}

					for (int row = 0; row < 8; ++row) {
						for (int col = 0; col < 8; ++col) {
							grid[row][col] = packet.input.readByte();
						}
					}

					GameBoard board = GameBoard.resetSlots();
					board.setLevel(levelId, grid);
					break;
				}

				case 49: {
					int levelId = packet.input.readInt();
					GameBoard board = GameBoard.resetSlots();
					board.selectSide(levelId);
					break;
				}

				// Two records, each a player id and a score; the score is added to the player's
				// stat, and a nonzero score also shows a floating amount.
				case 51: {
					Vector messages = new Vector();

					for (int i = 0; i < 2; ++i) {
						int levelId = packet.input.readInt();
						int score = packet.input.readInt();
						Actor2 player = BattleScreen.findPlayer(levelId);
						player.speed /= 2;
						player.waitTicks = 0;
						player.setStat(player.getStat() + score);
						if (score != 0) {
							CanvasAvatar.addSprite(score, player.width, player.height, -1, 30);
							String message = player.nameText+": ";
							if (score > 0) {
								GameBoard board = GameBoard.resetSlots();
								// A positive score moves selectedSide to that player's targetId2,
								// so if both scores are positive the second record wins.
								board.selectedSide = player.targetId2;
								message += Strings.win+"   +"+score+Strings.dollar;
							} else {
								message += Strings.lose+"  "+score+Strings.dollar;
							}
							messages.addElement("  ");
							messages.addElement(message);
						}
					}

					GameBoard board = GameBoard.resetSlots();
					board.confirmStart();
					break;
				}

				// The count is a signed byte, so it allows at most 127 triples; each triple gives
				// one byte of r plus a z and a level for a location.
				case 64: {
					int len = packet.input.readByte();
					byte[] r = new byte[len];
					Position3D[] locations = new Position3D[len];

					for (int i = 0; i < len; ++i) {
						locations[i] = new Position3D();
						r[i] = packet.input.readByte();
						locations[i].z = packet.input.readByte();
						locations[i].level = packet.input.readByte();
					}

					byte playerId = packet.input.readByte();
					byte stateCount = packet.input.readByte();

					Vector levelData = new Vector();
					for (int i = 0; i < stateCount; ++i) {
						String data = packet.input.readUTF();
						levelData.addElement(data);
					}

					for (int i = 0; i < 2; ++i) {
						int index = packet.input.readInt();
						Actor2 player = BattleScreen.findPlayer(index);
						player.tier = packet.input.readByte();
						player.maxHp = packet.input.readShort();
						// Positions arrive as absolute values and are stored relative to width and
						// height: 120 with width 100 gives offsetX 20.
						player.offsetX = (short) (packet.input.readShort() - player.width);
						player.offsetY = (short) (packet.input.readShort() - player.height);
						player.flag = packet.input.readBoolean();
						// boosted becomes true if either player's flag is set; nothing here clears
						// it.
						if (player.flag) {
							GameBoard board = GameBoard.resetSlots();
							board.boosted = true;
						}
					}

					GameBoard board = GameBoard.resetSlots();
					board.applyMatch(r, locations, playerId, levelData);
					break;
				}

				case 71: {
					byte[][] grid = new byte[8][];

					for (int row = 0; row < 8; ++row) {
						grid[row] = new byte[8];
					}

					for (int row = 0; row < 8; ++row) {
						for (int col = 0; col < 8; ++col) {
							grid[row][col] = packet.input.readByte();
						}
					}

					GameBoard board = GameBoard.resetSlots();
					board.loadBoardState(grid);
				}
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
