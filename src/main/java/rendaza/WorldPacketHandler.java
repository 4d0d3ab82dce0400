/*
 * Decodes farm and world packets and applies them to FarmScreen, EffectPlayer and the local player
 * in GameMidlet. register creates one shared instance on demand and installs it as
 * PacketHandler2's fallback handler. handle switches on the packet type, reads that type's fields
 * in a fixed order, then mostly calls a FarmScreen or EffectPlayer method or edits their static
 * fields directly. readSlotState and readUnitState are used both by the full world snapshot (61)
 * and by single plot or unit updates (78, 79), so all three share one wire layout. Many purchase
 * cases run in two steps: flag 0 shows a dialog, and any other value deducts currency.
 */
package rendaza;

import java.io.IOException;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class WorldPacketHandler implements PacketHandler3 {
	/**
	 * Set only by register and reused after that, so dataReceived persists across registrations.
	 */
	static WorldPacketHandler instance;

	/**
	 * Makes this PacketHandler2's fallback, created on the first call. PacketHandler2 calls it
	 * when the room data (50) of a farm map arrives.
	 */
	public static void register() {
		if (instance == null) {
			instance = new WorldPacketHandler();
		}
		PacketHandler2.getInstance().fallbackHandler = instance;
	}
	/**
	 * Gate for packet 94: it stays 0 until the first 94 is handled and then becomes 1, after which
	 * every later 94 returns without reading anything.
	 */
	private int dataReceived = 0;

	/**
	 * Layout: int elapsed, byte state, byte lastDir, byte tickCount, and four booleans (active2,
	 * pickup, spawn). showScoreFloat receives the old hpPercent before it is overwritten.
	 */
	private static void readUnitState(Walker walker, Packet packet) throws IOException {
		walker.elapsed = packet.input.readInt();
		byte state = packet.input.readByte();
		FarmScreen.showScoreFloat(walker.hpPercent, state, null, walker);
		walker.hpPercent = state;
		walker.lastDir = packet.input.readByte();
		walker.tickCount = packet.input.readByte();
		walker.active2 = packet.input.readBoolean();
		boolean pickup = packet.input.readBoolean();
		boolean spawn = packet.input.readBoolean();
		int stateIndex = -1;
		// An effect is shown only when a mark goes from true to false; if both marks switch off,
		// the second mark's offset wins. With scale 2 that offset is 26.
		if (!pickup && walker.showMarks[0]) {
			stateIndex = 0;
		}

		if (!spawn && walker.showMarks[1]) {
			stateIndex = GameScreen.scale * 13;
		}

		if (stateIndex >= 0) {
			CanvasAvatar.addBitmapEffect(0, walker.width, walker.height - walker.bodyHeight, -1, GameUtil.cropBitmap(0, stateIndex, GameScreen.scale * 9, GameScreen.scale * 13, FarmScreen.plotSprites), -1);
		}

		// The new marks are stored after the comparison so the next update can detect a change.
		walker.showMarks[0] = pickup;
		walker.showMarks[1] = spawn;
	}

	/**
	 * Layout: short remainingSeconds, byte gauge, byte progress, then three booleans. The old
	 * values go to showScoreFloat before the fields are overwritten.
	 */
	private static void readSlotState(CountdownTile slot, Packet packet) throws IOException {
		short temp = packet.input.readShort();
		FarmScreen.showScoreFloat(slot.remainingSeconds, temp, slot, null);
		slot.remainingSeconds = temp;
		// startTime is 60 times the received value, so 5 becomes 300.
		slot.startTime = slot.remainingSeconds * 60;
		byte newGauge = packet.input.readByte();
		FarmScreen.showScoreFloat(slot.gauge, newGauge, slot, null);
		slot.gauge = newGauge;
		slot.progress = packet.input.readByte();
		slot.visible = packet.input.readBoolean();
		slot.showBadge = packet.input.readBoolean();
		slot.showFlag = packet.input.readBoolean();
	}

	/**
	 * Layout: world int; if it is not -1, a slot count, the slots, a unit count and the units;
	 * then, in every case, map level, round time, a block of seven monster shorts, one level byte
	 * per slot, and an optional target slot and time. Failures are caught here, not in handle.
	 */
	private static void readWorldState(Packet packet) {
		try {
			int worldId = packet.input.readInt();
			byte count = 0;
			Vector slots = new Vector();
			Vector units = new Vector();
			// With world id -1 the count stays 0, so slots and units stay empty and the slot-level
			// loop below reads nothing.
			if (worldId != -1) {
				count = packet.input.readByte();
				int i;
				for (i = 0; i < count; ++i) {
					CountdownTile slot = new CountdownTile();
					slot.itemIndex = packet.input.readByte();
					// An itemIndex of -1 marks an empty slot that carries no state bytes but still
					// takes a place in the list.
					if (slot.itemIndex == -1) {
						slots.addElement(slot);
					} else {
						readSlotState(slot, packet);
						slots.addElement(slot);
					}
				}

				int unitCount = packet.input.readByte();
				// Static counters and the animal list are cleared unless the player is already on
				// level 24 viewing this same world id.
				if (GameMap.levelId != 24 || GameMidlet.player.targetId2 != worldId) {
					Portal.portalCount = 0;
					Checkpoint.count = 0;
					Chest.chestCount = 0;
					FarmScreen.animals.removeAllElements();
				}

				for (i = 0; i < unitCount; ++i) {
					byte type = packet.input.readByte();
					Walker unit = null;
					int len = FarmScreen.animals.size();
					// Existing units are reused by index when on level 24 and the stored count
					// equals the incoming count; otherwise each unit is rebuilt from the flags of
					// its item definition.
					if (GameMap.levelId == 24 && len != 0 && len == unitCount) {
						FarmScreen.findAnimalById(i);
						unit = (Walker) FarmScreen.animals.elementAt(i);
					} else {
						ItemDef userProfile = EffectPlayer.findItemDef(type);
						if (type != -1) {
							switch (userProfile.flags) {
								case 1:
									unit = new Chest(i, type);
									break;
								case 2:
									unit = new Portal(i, type);
									break;
								case 3:
									unit = new Checkpoint(i, type);
									break;
								case 4:
									unit = new Animal(i, type);
							}
						}
					}

					// A type of -1 or a missing unit skips the state bytes and leaves the unit out
					// of the list.
					if (type != -1 && unit != null) {
						unit.type = type;
						readUnitState(unit, packet);
						units.addElement(unit);
					}
				}
			}

			byte mapLevel = packet.input.readByte();
			byte roundTime = packet.input.readByte();
			FarmScreen.monsterInfo = new MonsterActor();
			FarmScreen.monsterInfo.level = packet.input.readShort();
			MonsterActor.spriteId = packet.input.readShort();
			FarmScreen.monsterInfo.iconId = packet.input.readShort();
			FarmScreen.monsterInfo.extraCount = packet.input.readShort();
			// This short is read only to keep the stream aligned.
			packet.input.readShort();
			FarmScreen.monsterInfo.stepSize = packet.input.readShort();
			// The received short is multiplied by 60 (3 becomes 180), and the receipt time is
			// stamped alongside it.
			FarmScreen.monsterInfo.remainingSeconds = packet.input.readShort() * 60;
			FarmScreen.monsterInfo.lastTickMs = System.currentTimeMillis();

			// Level bytes follow the monster block in slot order, and the count includes empty
			// slots.
			for (int i = 0; i < count; ++i) {
				CountdownTile slot = (CountdownTile) slots.elementAt(i);
				slot.level = packet.input.readByte();
			}

			short targetSlot = 0;
			int remainingTime = 0;
			// The trailing pair is optional; when it is absent, the target slot and time stay 0.
			if (packet.input.available() > 0) {
				targetSlot = packet.input.readShort();
				remainingTime = packet.input.readShort() * 60;
			}

			FarmScreen screen = FarmScreen.getInstance();
			screen.applyWorldState(worldId, slots, units, mapLevel, roundTime, targetSlot, remainingTime);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}
	
	@Override
	public final void handle(Packet packet) {
		try {
			switch(packet.type) {
				default:
					break;
				// Layout: count byte, count pairs of shorts, then two ints; count and the second
				// short of each pair go to applyEffect.
				case 51: {
					byte count = packet.input.readByte();
					short[] slots0 = new short[count];
					short[] levels = new short[count];

					for(int i = 0; i < count; ++i) {
						slots0[i] = packet.input.readShort();
						levels[i] = packet.input.readShort();
					}

					int x = packet.input.readInt();
					int y = packet.input.readInt();
					EffectPlayer.applyEffect(count, levels, x, y);
					break;
				}
				// Length is an unsigned short (0 to 65535), followed by exactly that many bytes.
				case 54: {
					short emojiId = packet.input.readShort();
					short type = packet.input.readShort();
					int size = packet.input.readUnsignedShort();
					byte[] data = new byte[size];

					for(int i = 0; i < size; ++i) {
						data[i] = packet.input.readByte();
					}

					EffectPlayer.storeEffectData(emojiId, type, data);
					break;
				}
				case 55: {
					// Payload is everything left in the packet.
					byte[] data = new byte[packet.input.available()];
					packet.input.read(data);
					EffectPlayer.loadEffectTable(data);
					break;
				}
				case 56: {
					byte[] data = new byte[packet.input.available()];
					packet.input.read(data);
					EffectPlayer.loadEffectScript(data);
					break;
				}
				// In the first list, ids above 100 go to levels and all others, including
				// negatives, go to cells; three more lists and player fields follow.
				case 60: {
					byte size = packet.input.readByte();
					Vector cells = new Vector();
					Vector levels = new Vector();

					for(int i = 0; i < size; ++i) {
						ObjectSlot cell = new ObjectSlot();
						cell.id = packet.input.readByte();
						cell.value = packet.input.readShort();
						if (cell.id > 100) {
							levels.addElement(cell);
						} else {
							cells.addElement(cell);
						}
					}

					byte size2 = packet.input.readByte();
					Vector animals = new Vector();

					for(int i = 0; i < size2; ++i) {
						ObjectSlot animal = new ObjectSlot();
						animal.id = packet.input.readByte();
						animal.value = packet.input.readShort();
						animals.addElement(animal);
					}

					GameMidlet.player.stats[1] = packet.input.readInt();
					GameMidlet.player.levelTier2 = packet.input.readByte();
					GameMidlet.player.styleFlag = packet.input.readByte();
					byte size3 = packet.input.readByte();
					Vector specials = new Vector();

					for(int i = 0; i < size3; ++i) {
						ObjectSlot special = new ObjectSlot();
						special.id = packet.input.readShort();
						special.value = packet.input.readShort();
						specials.addElement(special);
					}

					byte size4 = packet.input.readByte();
					Vector items0 = new Vector();

					for(int i = 0; i < size4; ++i) {
						ObjectSlot item = new ObjectSlot();
						item.id = packet.input.readShort();
						item.value = packet.input.readShort();
						items0.addElement(item);
					}

					// Three trailing fields are read and discarded.
					packet.input.readByte();
					packet.input.readInt();
					packet.input.readBoolean();
					FarmScreen screen = FarmScreen.getInstance();
					screen.loadFarmData(cells, animals, specials, items0);
					// Outside levels 24, 53 and 25, and when effectFlag is 0, this clears effects,
					// sends position (25, 0), resets flags and opens the player's own farm in
					// non-purchased state.
					if(EffectPlayer.effectFlag == 0 && GameMap.levelId != 24 && GameMap.levelId != 53 && GameMap.levelId != 25) {
						EffectPlayer.clear();
						MessageSender sender = MessageSender.getInstance();
						sender.sendPosition(25, 0);
						FarmScreen.resetFlags();
						screen = FarmScreen.getInstance();
						screen.setVisitState(GameMidlet.player.targetId2, false);
					}

					return;
				}
				case 61: {
					readWorldState(packet);
					return;
				}
				case 62: {
					// Item id arrives as a short with a byte count; packet 71 sends only a byte id
					// and leaves value at its default.
					ObjectSlot item = new ObjectSlot();
					item.id = packet.input.readShort();
					item.value = packet.input.readByte();
					int price = packet.input.readInt();
					byte uncount = packet.input.readByte();
					FarmScreen screen = FarmScreen.getInstance();
					screen.buyItem(item, price, uncount);
					return;
				}
				case 63: {
					int bonus = packet.input.readInt();
					int exp = packet.input.readInt();
					short cropId = packet.input.readShort();
					FarmScreen screen = FarmScreen.getInstance();
					screen.addCoinReward(bonus, exp, cropId);
					return;
				}
				// The leading int is skipped; only slot and crop reach plantSeed.
				case 64: {
					packet.input.readInt();
					byte slot = packet.input.readByte();
					byte cropId = packet.input.readByte();
					FarmScreen screen = FarmScreen.getInstance();
					screen.plantSeed(slot, cropId);
					return;
				}
				// The stored count drops by one and the entry is removed at 0 or below, so a value
				// of 1 disappears. Nothing happens if the product or the slot is unknown.
				case 65: {
					packet.input.readByte();
					short itemId = packet.input.readShort();
					if(FarmScreen.findProductById(itemId) != null) {
						ObjectSlot slot = ObjectSlot.findById(FarmScreen.slots, itemId);
						if (slot != null) {
							--slot.value;
							if (slot.value <= 0) {
								FarmScreen.slots.removeElement(slot);
							}
						}
					}
					break;
				}
				case 66: {
					byte remaining = packet.input.readByte();
					short cropId = packet.input.readShort();
					FarmScreen screen = FarmScreen.getInstance();
					screen.feedPlant(remaining, cropId);
					return;
				}
				case 67: {
					FarmScreen screen = FarmScreen.getInstance();
					screen.showVisitPrompt(packet.input.readInt());
					return;
				}
				case 69: {
					FarmScreen screen = FarmScreen.getInstance();
					screen.showText(packet.input.readUTF());
					return;
				}
				case 70: {
					int bonus = packet.input.readInt();
					int exp = packet.input.readInt();
					byte stars = packet.input.readByte();
					String plantName = packet.input.readUTF();
					FarmScreen screen = FarmScreen.getInstance();
					screen.showCoinDelta(bonus, exp, stars, plantName);
					return;
				}
				case 71: {
					ObjectSlot item = new ObjectSlot();
					item.id = packet.input.readByte();
					int price = packet.input.readInt();
					byte uncount = packet.input.readByte();
					FarmScreen screen = FarmScreen.getInstance();
					screen.buyItem(item, price, uncount);
					return;
				}
				case 72: {
					byte flag = packet.input.readByte();
					String message = packet.input.readUTF();
					FarmScreen screen = FarmScreen.getInstance();
					screen.showMessageWithCallback(flag, message);
					return;
				}
				case 73: {
					packet.input.readInt();
					byte size = packet.input.readByte();
					int amount = packet.input.readInt();
					FarmScreen screen = FarmScreen.getInstance();
					screen.removeAnimal(size, amount);
					return;
				}
				case 74: {
					byte slotIndex = packet.input.readByte();
					short productId = packet.input.readShort();
					FarmScreen screen = FarmScreen.getInstance();
					screen.useAnimalItem(slotIndex, productId);
					return;
				}
				case 75: {
					// The first int goes to setHp and the second overwrites stats[1].
					int price = packet.input.readInt();
					int remaining = packet.input.readInt();
					GameMidlet.player.setHp(price);
					GameMidlet.player.stats[1] = remaining;
					CanvasAvatar.showMessage(packet.input.readUTF());
					return;
				}
				case 76: {
					// These cases delegate to PacketHandler2, which reads the rest of the packet.
					PacketHandler2.handleStageChange(packet);
					return;
				}
				case 77: {
					PacketHandler2.handleNameUpdate(packet);
					return;
				}
				case 78: {
					// Off levels 24 and 53 the packet is ignored unread. Otherwise: plot index,
					// itemIndex, then the readSlotState layout.
					if(GameMap.levelId == 24 || GameMap.levelId == 53) {
						byte size = packet.input.readByte();
						CountdownTile slot = (CountdownTile) FarmScreen.plots.elementAt(size);
						slot.itemIndex = packet.input.readByte();
						readSlotState(slot, packet);
						FarmScreen screen = FarmScreen.getInstance();
						screen.refreshPlot(size);
					}
					return;
				}
				case 79: {
					if(GameMap.levelId == 24 || GameMap.levelId == 53) {
						byte unitId = packet.input.readByte();
						byte state = packet.input.readByte();
						// A state of -1 leaves the unit untouched and its state bytes unread.
						if (state != -1) {
							Walker unit = FarmScreen.findAnimalById(unitId);
							unit.type = state;
							readUnitState(unit, packet);
							FarmScreen screen = FarmScreen.getInstance();
							screen.refreshAnimals();
						}
					}
					return;
				}
				case 80: {
					byte flag2 = packet.input.readByte();
					// Flag 0 offers coin or gold through SelectAction0(0) or (1). Otherwise
					// currency 0 deducts from stats[1] and any other value from stats[2], the
					// reverse of the encoding in packets 90 and 94.
					if (flag2 == 0) {
						String message = packet.input.readUTF();
						CanvasAvatar.dialog.show(message, new MenuItem(Strings.coin, new SelectAction0(0)), new MenuItem(Strings.gold, new SelectAction0(1)), CanvasAvatar.defaultButton);
					} else {
						byte currencyType = packet.input.readByte();
						short itemId = packet.input.readShort();
						if (currencyType == 0) {
							GameMidlet.player.stats[1] -= itemId;
						} else {
							GameMidlet.player.stats[2] -= itemId;
						}

						// After payment, the player's own farm is opened in purchased state and
						// purchasePending is set.
						CanvasAvatar.panelState = 1;
						FarmScreen screen = FarmScreen.getInstance();
						screen.setVisitState(GameMidlet.player.targetId2, true);
						FarmScreen.purchasePending = true;
					}
					return;
				}
				
				case 81: {
					// Same two-step flow as packet 80, but the dialog uses SelectAction1.
					byte state = packet.input.readByte();
					if (state == 0) {
						String text = packet.input.readUTF();
						CanvasAvatar.dialog.show(text, new MenuItem(Strings.coin, new SelectAction1(0)), new MenuItem(Strings.gold, new SelectAction1(1)),CanvasAvatar.defaultButton);
					} else {
						byte paymentType = packet.input.readByte();
						short amount = packet.input.readShort();
						if(paymentType == 0) {
							GameMidlet.player.stats[1] -= amount;
						} else {
							GameMidlet.player.stats[2] -= amount;
						}

						CanvasAvatar.panelState = 1;
						FarmScreen screen = FarmScreen.getInstance();
						screen.setVisitState(GameMidlet.player.targetId2, true);
						FarmScreen.purchasePending = true;
					}

					return;
				}
				case 82: {
					short emojiId = packet.input.readShort();
					// Length is read as a signed short; the decoded bitmap replaces any earlier
					// entry under the key "" + emojiId, for example "12".
					int size = packet.input.readShort();
					byte[] imageData = new byte[size];
					packet.input.read(imageData);
					EffectPlayer.effectMap.put("" + emojiId, new SpriteFrame2(GameUtil.decodeBitmap(imageData)));
					return;
				}
				case 83: {
					boolean flag3 = packet.input.readBoolean();
					// Only a true flag carries a new sprite id and raises the monster level by
					// one.
					if(flag3) {
						MonsterActor.spriteId = packet.input.readShort();
						FarmScreen.monsterInfo.level++;
					}

					return;
				}
				case 84: {
					byte flag4 = packet.input.readByte();
					// Flag 0 shows dialog 7. Otherwise the int is deducted from stats[1], and the
					// countdown restarts at 60 times the short from now.
					if(flag4 == 0) {
						String message = packet.input.readUTF();
						CanvasAvatar.showDialogWithId(message, 7, FarmScreen.instance);
					} else {
						int exp = packet.input.readInt();
						short duration = packet.input.readShort();
						GameMidlet.player.stats[1] -= exp;
						FarmScreen.monsterInfo.remainingSeconds = duration * 60;
						FarmScreen.monsterInfo.lastTickMs = System.currentTimeMillis();
						CanvasAvatar.addSprite(-exp, GameMidlet.player.width, GameMidlet.player.height, -1, -1);
					}

					return;
				}
				case 85: {
					short productId = packet.input.readShort();
					short quantity = packet.input.readShort();
					FarmScreen screen = FarmScreen.getInstance();
					screen.addHarvestReward(productId, quantity);
					return;
				}
				case 86: {
					byte flag5 = packet.input.readByte();
					if(flag5 == 0) {
						String message = packet.input.readUTF();
						CanvasAvatar.showDialogWithId(message, 8, FarmScreen.instance);
					} else {
						int exp = packet.input.readInt();
						MonsterActor.spriteId = packet.input.readShort();
						CanvasAvatar.addSprite(-exp, GameMidlet.player.width, GameMidlet.player.height, -1, -1);
						// Deducts through setStatTwo rather than by subtracting directly, then
						// zeroes the countdown and raises the level.
						GameMidlet.player.setStatTwo(GameMidlet.player.stats[2] - exp);
						FarmScreen.monsterInfo.remainingSeconds = 0;
						FarmScreen.monsterInfo.level++;
					}

					return;
				}
				case 90: {
					byte flag6 = packet.input.readByte();
					if(flag6 == 0) {
						String message = packet.input.readUTF();
						CanvasAvatar.dialog.show(message, new MenuItem(Strings.coin, 9, FarmScreen.instance), new MenuItem(Strings.gold, 10, FarmScreen.instance), CanvasAvatar.defaultButton);
					} else {
						byte currencyType = packet.input.readByte();
						int amount = packet.input.readInt();
						byte unitId = packet.input.readByte();
						// Here currency 1 means stats[1]. The plot's level is raised, then the
						// current FarmScreen static state is passed back to applyWorldState to
						// refresh it.
						if (currencyType == 1) {
							GameMidlet.player.stats[1] -= amount;
						} else {
							GameMidlet.player.stats[2] -= amount;
						}

						CanvasAvatar.showMessage(packet.input.readUTF());
						CountdownTile slot = (CountdownTile) FarmScreen.plots.elementAt(unitId);
						++slot.level;
						FarmScreen screen = FarmScreen.getInstance();
						screen.applyWorldState(FarmScreen.farmId, FarmScreen.plots, FarmScreen.animals, FarmScreen.roundTurn, FarmScreen.turn, FarmScreen.targetSlot, FarmScreen.remainingTime);
					}

					return;
				}
				case 91: {
					short productId = packet.input.readShort();
					// -1 clears the target slot with no time field; otherwise the time is
					// multiplied by 60.
					if (productId == -1) {
						FarmScreen.targetSlot = 0;
					} else {
						int remainingTime = packet.input.readShort();
						FarmScreen.targetSlot = productId;
						FarmScreen.remainingTime = remainingTime * 60;
					}

					CanvasAvatar.clearDialogs();
					return;
				}
				case 92: {
					// The product id is the record's width for the current target slot: the stored
					// count rises by one, or a new entry starts at 1. The target slot is reset to
					// 0 at the end.
					RecordInfo record = EffectPlayer.getRecord(FarmScreen.targetSlot);
					SpriteEntry item = FarmScreen.findProductById(record.width);
					ObjectSlot slot = FarmScreen.findStoredItem(record.width);
					if (slot != null) {
						++slot.value;
					} else {
						ObjectSlot slot2 = new ObjectSlot();
						slot2.id = record.width;
						slot2.value = 1;
						FarmScreen.storedItems.addElement(slot2);
					}

					CanvasAvatar.addSpriteWithFlags(0, FarmScreen.timerX, FarmScreen.timerY, -1, 0, item.startY, -1);
					// The kitchen's grid, open with the dish's timer (a tab with no list) and quick cooking, closes.
					if (CanvasAvatar.currentState instanceof ItemGridScreen && ItemGridScreen.instance.itemLists[0] == null) {
						ItemGridScreen.instance.close();
					}
					FarmScreen.targetSlot = 0;
					return;
				}
				case 93: {
					byte state = packet.input.readByte();
					if(state == 0) {
						String message = packet.input.readUTF();
						CanvasAvatar.showDialogWithId(message, 11, FarmScreen.instance);
					} else {
						// Deducts from stats[2] and zeroes the shared remaining time.
						int amount = packet.input.readInt();
						GameMidlet.player.stats[2] -= amount;
						FarmScreen.remainingTime = 0;
					}

					return;
				}
				case 94: {
					if(this.dataReceived == 1) {
						return;
					}

					byte state = packet.input.readByte();
					if(state == 0) {
						String message = packet.input.readUTF();
						CanvasAvatar.dialog.show(message, new MenuItem(Strings.coin, 13, FarmScreen.instance), new MenuItem(Strings.gold, 14, FarmScreen.instance), CanvasAvatar.defaultButton);
					} else {
						// Currency 1 deducts from stats[1]; then pendingId is stored and the farm
						// state is reapplied as in packet 90.
						byte currencyType = packet.input.readByte();
						int amount = packet.input.readInt();
						if(currencyType == 1) {
							GameMidlet.player.stats[1] -= amount;
						} else {
							GameMidlet.player.stats[2] -= amount;
						}

						FarmScreen.pendingId = packet.input.readInt();
						CanvasAvatar.showMessage(packet.input.readUTF());
						FarmScreen screen = FarmScreen.getInstance();
						screen.applyWorldState(FarmScreen.farmId, FarmScreen.plots, FarmScreen.animals, FarmScreen.roundTurn, FarmScreen.turn, FarmScreen.targetSlot, FarmScreen.remainingTime);
					}

					// Set after both branches, so even a dialog-only 94 blocks every later one.
					this.dataReceived = 1;
				}
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
