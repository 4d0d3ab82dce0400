/*
 * Models one on-map character, covering its worn items, name label, counters and animation, and
 * moves it each tick toward a target point or by held keys. Each tick, update() animates spin
 * particles, re-sorts items every 20 frames, and removes the actor once it is flagged and at rest.
 * It then calls advanceTurn() and applies any scheduled action codes from pendingEvents.
 * advanceTurn() picks the animation frame, walks toward targetX/targetY, and consumes moveQueue
 * entries one per arrival. It also settles two-actor modes through partner, targetId3 and rivalId.
 * handleInput() only sets velocityX/velocityY for the local player; update() applies them and
 * zeroes them every tick. Several methods read and rewrite the shared GameMap.cellFlags grid, so
 * cell codes written by one step are what later steps test.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * The inherited width and height are used as map coordinates here: they are compared with
 * targetX/targetY and advanced by velocityX/velocityY.
 */
public final class Actor2 extends Actor {
    /**
     * actionState also takes the raw values 10, 13 and 14 elsewhere in this class; these names
     * cover only 0 to 4.
     */
    public static byte STATE_IDLE    = 0;
    public static byte STATE_WALK    = 1;
    public static byte STATE_ATTACK  = 2;
    public static byte STATE_HURT    = 3;
    public static byte STATE_DEAD    = 4;

    /**
     * Frame sheet for the flashing overlay drawn while stunTimer runs in mode -2.
     */
    public static FrameImage spriteLayerB;
    /**
     * Frame sheet indexed by statusIcon in drawLabel.
     */
    public static FrameImage spriteLayerA;
    /**
     * Frame sheet for the three spin particles; paint picks frame sizes[k] / 3, so only frames 0
     * and 1 appear.
     */
    public static FrameImage spriteLayerC;
    /**
     * Measured with largeFont on the full name, not shortName; drawLabel uses half of it to place
     * the badge and the right-hand icons.
     */
    private short nameWidth;
    /**
     * Set by setName: names longer than 7 characters become their first 6 characters plus "..".
     */
    public String shortName;
    /**
     * Non-null only during a mode 11 pairing: created in advanceTurn when the pair meets and
     * cleared when stunTimer reaches 0.
     */
    private ParticleSet spinState;
    public String otherName;
    /**
     * Divides the attackCooldown refill in advanceTurn, so a higher tier gives shorter cycles;
     * paint also compares attackCooldown with tier + 1.
     */
    public byte tier;
    public int level;
    /**
     * levelTier and levelPercent are derived from level by setLevel.
     */
    public short levelTier;
    public byte levelPercent;
    public byte chosenIndex;
    public short levelTier2;
    /**
     * lastTargetId, rivalId and targetId3 identify the two actors of a paired mode; advanceTurn
     * sets them back to -1 when the pairing ends.
     */
    public int lastTargetId;
    public int rivalId;
    public int targetId3;
    /**
     * Formatted stats[0] followed by the coin suffix; setHp rebuilds it.
     */
    public String displayText;
    /**
     * Lines shown one at a time in speech bubbles; update cycles through them once each bubble is
     * gone.
     */
    public String[] dialogLines;
    /**
     * Seconds timestamp of the last tick a bubble was still showing; -1 means the next line was
     * already issued.
     */
    private int dialogTimestamp;
    private int dialogIndex;
    public int idleTimer; // - 1 để không xử lý idle
    /**
     * Counts ticks a horizontal key is held; movement starts only once it exceeds 2.
     */
    private int walkStep;
    /**
     * Counts down each advanceTurn and is refilled with a random value at or below 0.
     */
    private short attackCooldown;
    /**
     * 4 is the resting code: advanceTurn returns to it after a flicker, and paint only swaps the
     * kind-40 item when the value differs from 4.
     */
    public short actionCode;
    /**
     * Ticks into the flicker started by action codes 7, 9 or 11; savedAction holds the code being
     * flickered.
     */
    public short animCounter;
    public short savedAction;
    private int facingAngle;

    /**
     * Index 0 is the main value and index 3 the alternative read when GameState.useSecondStat is
     * set; index 2 is written by setStatTwo.
     */
    public int[] stats;
    public short maxHp;
    public short maxMp;
    public short maxPower;
    public short maxStamina;
    public boolean enabledFlag;
    /**
     * Column 0 to 9 into animFrames; it starts at a random value so separate actors are out of
     * phase.
     */
    private byte animTick;
    /**
     * Ticks left in a paired stun; when it reaches 0, advanceTurn-era logic in update ends the
     * pairing and clears partner.
     */
    private byte stunTimer;

    /**
     * Number of idle ticks allowed before the idle bob stops; it is re-rolled by startIdle.
     */
    private byte idleLimit;
    /**
     * Tick counter compared against each pending event's second value; it only advances while
     * pendingEvents is non-null.
     */
    public short sequence;
    /**
     * The other actor of a mode -2 or mode 11 pairing; it must be non-null whenever stunTimer is
     * set.
     */
    public Actor2 partner;
    /**
     * Elements are ShortPair (first = action code, second = delay in ticks).
     */
    public Vector pendingEvents;
    public short actorId;
    /**
     * Position3D entries: an x and y of -1 mean z is a new actionState, applied in place;
     * otherwise x, y is the next target and z the facing direction.
     */
    public Vector moveQueue;
    /**
     * When set, update removes the actor from the map once its queue is empty and it stands on its
     * target.
     */
    public boolean removable;
    /**
     * Asks update to run sortItems on the next frame where frameCounter % 20 == 10; sortItems sets
     * it again when it must retry.
     */
    public boolean needsSort;
    /**
     * Allows a mode -5 walker to stop when the player's tryDig succeeds at the next step.
     */
    public boolean canBypass;
    public boolean ready;
    // Values only the server sends; kept for the screens that show them.
    public byte skin;
    public short score;
    public short statusCode;
    // Two-player board match (PacketHandler): end column, speed cap, speed, wait and boost flag.
    public short endX;
    public short speedLimit;
    public int speed;
    public int waitTicks;
    public boolean flag;

    /**
     * Vector of ItemRef, null until addItem creates it; paint reads it without a null check, so it
     * must exist before the actor is drawn.
     */
    public Vector items;
    public byte[] extraData;
    public byte statusFlag;
    public byte styleFlag;
    /**
     * Also overwritten by removeEmpty with the code of the last item it removed.
     */
    public short mapSlot;
    /**
     * Frame index into GameState.iconFrames drawn above the name; -1 by default.
     */
    public byte headIcon;
    public byte secondIcon;
    /**
     * Item drawn to the left of the name when not -1; it shifts the name 7 scaled units right.
     */
    public short badgeId;
    public short offsetX;
    public boolean selected;
    /**
     * Ticks the targetId3 actor waits after both actors are found before its paired mode resolves.
     */
    public short waitCount;
    /**
     * Upper bound for cooldown while active is set, because vertical velocity then goes into
     * cooldown instead of height.
     */
    public short limitY;
    /**
     * Item drawn right of the name when not -1, 2 scaled units above the statusIcon position.
     */
    public short rightIcon;
    public short facingDir = -1;
    /**
     * Frame in spriteLayerA drawn right of the name; -1 hides it.
     */
    public byte statusIcon;

    /**
     * Extra vertical draw offset: -6 or -10 on certain terrain codes, reset to 0 whenever the
     * actor is idle.
     */
    public byte jumpOffset;
    public Actor2() {
        // stats[1] starts at -1 while the other entries start at 0.
        this.stats = new int[]{0, -1, 0, 0};
        this.displayText = "";
        this.moveQueue = new Vector();
        this.removable = false;
        this.chosenIndex = -1;
        this.levelTier2 = -1;
        this.needsSort = false;
        this.canBypass = false;
        this.mode = 0;
        this.idleTimer = -1;
        this.walkStep = 0;
        this.actionCode = 4;
        this.animCounter = 0;
        this.mapSlot = (short) -1;
        this.badgeId = (short) -1;
        this.limitY = (short) 0;
        this.rightIcon = (short) -1;
        this.facingAngle = 0;
        this.statusIcon = (byte) -1;
        this.headIcon = (byte) -1;
        this.secondIcon = (byte) -1;
        this.maxHp = 1000;
        this.maxMp = 300;
        this.offsetX = (short) 0;
        this.offsetY = (short) 0;
        this.maxPower = 1000;
        this.maxStamina = 1000;
        this.stunTimer = (byte) 0;
        this.sequence = (short) 0;
        this.dialogIndex = -1;
        this.jumpOffset = 0;
        this.bodyHeight = 42;
        // 0 to 8 at start; advanceTurn wraps it within 0 to 9.
        this.animTick = (byte) GameUtil.randomBelow(9);
        // Gives a limit from 10 upward, the same formula startIdle re-rolls.
        this.idleLimit = (byte) (GameUtil.randomBelow(30) + 10);
    }

    /**
     * A target with larger x sets direction 0 and a smaller one DIR_RIGHT; an equal x keeps the
     * current facing.
     */
    private void faceToward(int targetPosX) {
        if (targetPosX > width) {
            defaultDir = (byte) 0;
        } else if (targetPosX < width) {
            defaultDir = DIR_RIGHT;
        }
    }

    /**
     * Acts only in STATE_DEAD: if a cell exists 18 above the feet and the cell 12 units along (dx,
     * dy) and 10 up has code 80, the actor returns to idle. For example, dx = 1, dy = 0 tests
     * (width + 12, height - 10).
     */
    private void tryHit(int dx, int dy) {
        if (actionState == STATE_DEAD) {
            if (GameMap.cellIndexAt(width, height - 18) != -1 && GameMap.cellCode(width + dx * 12, (height + dy * 12) - 10) == 80) {
                actionState = STATE_IDLE;
                jumpOffset = (byte) 0;
            }
        }
    }

    /**
     * Returns stats[0] directly, ignoring GameState.useSecondStat, unlike getStat.
     */
    public final int advanceQueue() {
        return this.stats[0];
    }

    /**
     * Ignored while actionState is 10. For states 2, 13 and 4 the cell under (width, height - 15)
     * sets jumpOffset first. Other actors get the state queued as (-1, -1, state), so it applies
     * when they reach their current target; the local player takes it at once. Example of the
     * index: with cellSize 16 and mapCols 40, width 100 and height 75 read row 60/16 = 3, column
     * 6, cell 126.
     */
    public final void setState(byte newState) {
        if (actionState != 10) {
            if (newState == STATE_ATTACK || newState == 13 || newState == STATE_DEAD) {
                byte terrain = GameMap.cellFlags[((height - 15) / GameMap.cellSize) * GameMap.mapCols + width / GameMap.cellSize];
                if (terrain == (byte) 79 || terrain == (byte) 81 || terrain == (byte) 54) {
                    jumpOffset = (byte) -6;
                    if (terrain == (byte) 81) {
                        jumpOffset = (byte) (themeIndex * -6);
                    }
                } else if (terrain == (byte) 92 || terrain == (byte) 67) {
                    jumpOffset = (byte) -10;
                }
                actionState = newState;
            } else if (actionState != 14) {
                actionState = STATE_IDLE;
            }
            // startIdle only acts from idle or walk, and the line above has just set idle unless
            // the state is 14.
            if (newState == 10) {
                startIdle();
            } else if (targetId2 != GameMidlet.player.targetId2) {
                moveQueue.addElement(new Position3D(-1,-1, newState));
            }
            else {
            	actionState = newState;
            }
        }
    }

    /**
     * Keeps displayText in step with stats[0]; setStat and other writes to stats[0] do not refresh
     * it.
     */
    public final void setHp(int hp) {
        this.stats[0] = hp;
        this.displayText = new StringBuilder(String.valueOf(CanvasAvatar.formatThousands(this.stats[0]))).append(Strings.coin)
                .toString();
    }

    /**
     * Example: "Wanderers" (9 characters) becomes "Wander.."; a 7-character name is kept whole.
     */
    public final void setName(String name) {
        this.nameText = name;
        if (name.length() > 7) {
            this.shortName = new StringBuilder(String.valueOf(name.substring(0, 6))).append("..").toString();
        } else {
            this.shortName = name;
        }
        this.nameWidth = (short) TextRenderer.largeFont.getWidth(name);
    }

    /**
     * Creates the vector on first use, so paint's unguarded items.size() only holds after at least
     * one addItem or a direct assignment.
     */
    public final void addItem(ItemRef newItem) {
        if (this.items == null) {
            this.items = new Vector();
        }
        this.items.addElement(newItem);
    }

    /* horizontal label offset per facing direction */
    private static byte[] bobOffsets;
    /**
     * Culled by x only: it draws if (width ± 15) * themeIndex overlaps scrollX to scrollX +
     * screenWidth. For example, width 100 and themeIndex 2 span 170 to 230.
     */
    @Override
    public final void paint(Painter2 painter) {
        if (!((this.width + 15) * themeIndex < MapCamera.getInstance().scrollX)
                && !((this.width - 15) * themeIndex > MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth)) {
            if (!this.blocked && CanvasAvatar.currentState != CircleMenuScreen.getInstance() && CanvasAvatar.currentState != ParkScreen.getInstance()) {
                int i;
                SpriteFrame item;
                if (actionState != 14) {
                    // Drawn 2 units ahead of facing and 1 above the feet, except in state 14.
                    Painter2.drawBitmapAnchored(GameMap.cloudImage, (((this.defaultDir == DIR_RIGHT ? 2 : -2) + this.width)
                                                          * themeIndex),
                            (this.height - 1) * themeIndex, 3);
                }
                i = this.items.size();
                boolean showSkill = false;
                // Items draw in list order, so sortItems' ascending kind order decides which layer
                // covers which.
                for (int i4 = 0; i4 < i; i4++) {
                    item = ItemRegistry.findItem(((ItemRef) this.items.elementAt(i4)).code);
                	if (item == null) {
                        continue;
                    }
                	// In state 14 only kinds 30, 40 and 50 are drawn.
                	if (actionState == 14 && item.kind != 30 && item.kind != 40 && item.kind != 50) {
                        continue;
                    }
                    // A kind-40 item is swapped for the item of actionCode when that code is not
                    // 4. At code 4 a skill overlay is flagged while attackCooldown < tier + 1.
                    if (item.kind == 40) {
                        if (actionCode != 4) {
                            item = ItemRegistry.findItem(actionCode);
                        } else if (actionCode == 4 || actionCode == 6) {
                            if (attackCooldown < tier + 1) {
                                showSkill = true;
                            }
                        }
                    }
                    // On levels 24 and 53 only special kinds or kind 52 are drawn.
                    if ((GameMap.levelId != 24 && GameMap.levelId != 53) || ItemRegistry.isSpecialItem(item.kind) || item.kind == 52) {
                        item.drawPart(animIndex, this.width * themeIndex, (this.height + this.moveStep + this.jumpOffset + this.cooldown)
                                                                        * themeIndex, this.defaultDir);
                        if (showSkill) {
                            // Item 606 is drawn once over the kind-40 item, with the same level
                            // filter, and the flag is then cleared.
                            SpriteFrame item1 = ItemRegistry.findItem((short) 606);
                            if ((GameMap.levelId != 24 && GameMap.levelId != 53) || ItemRegistry.isSpecialItem(item1.kind) || item1.kind == 52) {
                                item1.drawPart(animIndex, this.width * themeIndex, (this.height + this.moveStep + this.jumpOffset + this.cooldown)
                                                                                 * themeIndex, this.defaultDir);
                            }
                            showSkill = false;
                        }
                    }
                }

                // The label shows when option 0 is 0 or the actor is the map target, never on
                // level 24.
                if ((AvatarNameScreen.getInstance().optionStates[0] == 0 || this == GameMap.target) && GameMap.levelId != 24) {
                    /* Hien ten tren dau */
                    drawLabel(painter, this.width * themeIndex, (this.height + this.cooldown) * themeIndex - GameScreen.slotH);
                }
                // The feeling chosen from the feel menu (GameState.toggle) stands above the name.
                GameState.iconFrames.drawFrameAt(this.headIcon, this.width * themeIndex, (this.height + this.cooldown + this.moveStep
                        + this.jumpOffset - this.bodyHeight - 3) * themeIndex - GameScreen.slotH, 0, 33);
                if (this.spinState != null) {
                    ParticleSet spriteBox = this.spinState;
                    // Each of the three particles is drawn at the set's origin plus its sway
                    // (angles) and rise (offsets), scaled by scaleFactor.
                    for (int k10 = 0; k10 < 3; k10++) {
                        spriteLayerC.drawFrameAt(spriteBox.sizes[k10] / 3,
                                (spriteBox.originX + spriteBox.angles[k10]) * CanvasAvatar.scaleFactor,
                                (spriteBox.originY + spriteBox.offsets[k10]) * CanvasAvatar.scaleFactor, 0, 3);
                    }
                }
                if (this.stunTimer > 0 && this.mode == -2) {
                    // Alternates frames 1 and 0 every 3 frames, a 6-frame flash.
                    short spriteBox2 = (short) (CanvasAvatar.frameCounter % 6 >= 3 ? 0 : 1);
                    short index2 = 0;
                    spriteLayerB.drawFrameAt(spriteBox2, this.width * themeIndex, this.height * themeIndex - this.bodyHeight / 2, index2, 3);
                }
                if (CanvasAvatar.currentState != CircleMenuScreen.getInstance()) {
                    super.paint(painter);
                }
            }
        }
    }

    /**
     * labelX is the label's centre x and baseY its base y.
     */
    public final void drawLabel(Painter2 painter, int labelX, int baseY) {
    	// Top of the label: baseY raised by bodyHeight + 3 and moved by the bob and jump offsets,
    	// all scaled. Example: baseY 200, bodyHeight 42, themeIndex 1, no offsets gives 155.
    	int offsetY = baseY - (this.bodyHeight + 3) * themeIndex + (this.moveStep + this.jumpOffset) * themeIndex;
        short iconX = 0;
        
        /*Ve cap mon*/
        if (badgeId != -1) {
        	short iconId = badgeId;
        	int iconY = offsetY + TextRenderer.getLineHeight()/2;
        	// The badge sits at the name's left edge, shifted by bobOffsets for the current
        	// facing.
        	int iconX2 = labelX + bobOffsets[defaultDir] * themeIndex - nameWidth / 2;
			ItemRegistry.drawItem(iconId, iconX2, iconY, 3);
        	iconX = 7;
		}
        
        
        /*Ve ten nick*/
        /*Co the co cap mon, cung co the khong, chieu dai ten nick thay doi*/
        labelX += (iconX+bobOffsets[defaultDir])*themeIndex;
        
        // Uses the x already shifted for badge and facing, 7 scaled units past the name's right
        // half-width.
        if(rightIcon!=-1){
        	ItemRegistry.drawItem(rightIcon, labelX + nameWidth / 2 + themeIndex * 7, offsetY + TextRenderer.getLineHeight()/2 - themeIndex*2, 3);
        }
        
        /*Ve icon o cho*/
        if (this.statusIcon != -1) {
			// Same x as rightIcon, so both icons overlap when set.
			spriteLayerA.drawFrameAt(this.statusIcon, labelX + this.nameWidth / 2 + themeIndex * 7, offsetY + TextRenderer.getLineHeight()/2, 0, 3);
		}
        
        // The local player's name uses smallFont; nameWidth was measured with largeFont, so icon
        // spacing follows the larger width.
        if (targetId2 == GameMidlet.player.targetId2) {
            TextRenderer.smallFont.drawString(painter, nameText, labelX, offsetY, 2);
        } else {
            TextRenderer.largeFont.drawString(painter, nameText, labelX, offsetY, 2);
        }
    }

    /**
     * Draws at a caller-given screen point with no themeIndex scaling or culling, guards items
     * against null and draws the label only when asked.
     */
    @Override
    public final void paintExtra(Painter2 g, int x, int y, boolean showLabel) {
        Painter2.drawBitmapAnchored(GameMap.cloudImage, (defaultDir == DIR_RIGHT ? 2 : -2) + x, y - 1, 3);
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                SpriteFrame item = ItemRegistry.findItem(((ItemRef) items.elementAt(i)).code);
                if (item != null) {
                    if (item.kind == 40 && actionCode != 4) {
                        item = ItemRegistry.findItem(actionCode);
                    }
                    item.drawPart(animIndex, x, y, defaultDir);
                }
            }
        }
        if (showLabel) {
            drawLabel(g, x, y - GameScreen.slotH);
        }
        super.paint(g);
    }

    /**
     * Any monster AI bound to this id is removed from the map first; relocate then runs
     * removeEmpty, which may overwrite mapSlot again, and re-adds the actor.
     */
    public final void setMapSlot(short slot) {
        this.mapSlot = slot;
        MonsterAi monsterAi = GameMap.findMonsterFor(targetId2);
        if (monsterAi != null) {
            GameMap.removeActor(monsterAi);
            this.mapSlot = slot;
        }
        relocate();
        
    }

    /**
     * If the local player is in state 14, a new target first returns it to state 0 at the saved
     * screen position and reports action 0 to the server.
     */
    public final void moveTo(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        
        if (targetId2 == GameMidlet.player.targetId2 && actionState == 14) { /* Dang boi thi set ve di chuyen */
        	GameMidlet.player.actionState = 0;
        	GameMidlet.player.setPosition(TileMapScreen.getInstance().savedX, TileMapScreen.getInstance().savedY);
        	GamePacketSender.getInstance().sendActionCode(0);
        	GameState.getInstance();
            GameState.setSelection(GameMidlet.player.width, GameMidlet.player.height, GameMidlet.player.defaultDir);
        }
        faceToward(targetX);
    }

    @Override
    public final void update() {
        // animate the spin particles
        if (this.spinState != null) {
            // Three particles, matching the three drawn in paint.
            int j = 3;
            ParticleSet spriteBox = this.spinState;
            for (int i = 0; i < j; i++) {
                // Each particle rises one unit a tick and restarts at 0 after passing -60.
                spriteBox.offsets[i]--;
                if (spriteBox.offsets[i] < -60) {
                    spriteBox.offsets[i] = 0;
                    spriteBox.speeds[i] = 6;
                }
                // Size cycles 0 to 5.
                spriteBox.sizes[i]++;
                if (spriteBox.sizes[i] == 6) {
                    spriteBox.sizes[i] = 0;
                }
                // Sway moves 2 units a tick and turns at ±(10 - |offset / 10|), so the swing
                // narrows as the particle rises. For example, offset -30 turns at ±7.
                spriteBox.angles[i] += spriteBox.dirs[i] << 1;
                if (spriteBox.dirs[i] == 1) {
                    if (spriteBox.angles[i] > 10 - GameUtil.abs(spriteBox.offsets[i] / 10)) {
                        spriteBox.dirs[i] = -1;
                        if (spriteBox.speeds[i] > 0) {
                            spriteBox.speeds[i]--;
                        }
                    }
                } else if (spriteBox.angles[i] < -(10 - GameUtil.abs(spriteBox.offsets[i] / 10))) {
                    spriteBox.dirs[i] = 1;
                    if (spriteBox.speeds[i] > 0) {
                        spriteBox.speeds[i]--;
                    }
                } else if (spriteBox.speeds[i] > 0) {
                    spriteBox.speeds[i]--;
                }
            }
        }
        // Sorting runs on one frame in 20, at remainder 10.
        if (this.needsSort && CanvasAvatar.frameCounter % 20 == 10) {
            sortItems();
        }
        // Removal waits for an empty queue and arrival; it is also held while input is blocked and
        // the actor's id matches GameState.allyMode or enemyMode.
        if (this.removable && (!GameState.blockInput || !(this.targetId2 == GameState.allyMode || this.targetId2 == GameState.enemyMode))
                && this.moveQueue.size() == 0 && this.width == this.targetX && this.height == this.targetY) {
            GameMap.removeActor(this);
            if (GameState.selectedActor != null && GameState.selectedActor.targetId2 == targetId2) {
                GameState.selectedActor = null;
                GameMap.target = null;
            }
        }
        // Runs before the events so an action code set here can be overridden by an event firing
        // this tick.
        advanceTurn();


        if (pendingEvents != null) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                ShortPair event = (ShortPair) pendingEvents.elementAt(i);
                // second is the tick count at which first becomes the action code. Only one
                // event fires per tick, and sequence restarts so the next event counts from that
                // point.
                if (event.second == sequence) {
                    sequence = (short) 0;
                    actionCode = event.first;
                    pendingEvents.removeElement(event);
                    break;
                }
            }
            // Counts after the check, so an event with second 0 fires on the first tick only if
            // sequence is still 0.
            sequence++;
        }
    }

    /**
     * Sets actionState directly, skipping the terrain offsets and queuing that setState applies.
     */
    public final void forceState(byte state) {
        actionState = state;
    }

    /**
     * Writes stats[3] or stats[0] by the same switch getStat reads; displayText is not refreshed.
     */
    public final void setStat(int value) {
        if (GameState.useSecondStat) {
            stats[3] = value;
        } else {
            stats[0] = value;
        }
    }

    /**
     * Items whose layerId is -2 are not added. Otherwise the first item of the same kind is
     * removed and the new one appended at the end, so a later sortItems may be needed for draw
     * order.
     */
    public final void replaceItem(ItemRef newItem) {
        SpriteFrame item = ItemRegistry.findItem(newItem.code);
        if (item != null && item.layerId != -2) {
            ItemRef item1 = ItemRegistry.findItemIn(item.kind, items);
            if (item1 != null) {
                items.removeElement(item1);
            }
            items.addElement(newItem);
        }
    }

    /**
     * Returns true when the destination is blocked, turning a walk into idle; callers treat true
     * as a stop. With no dialog open and actionState not -1, walls count; otherwise it reports
     * false.
     */
    public final boolean tryMove2(int dx, int dy) {
        if (actionState != -1
                && CanvasAvatar.activeDialog == null
                && GameMap.isBlocked(this.width + dx, this.height + dy)) {
            if (this.actionState == STATE_WALK) {
                this.actionState = STATE_IDLE;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads stats[3] when GameState.useSecondStat is set, else stats[0].
     */
    public final int getStat() {
        return GameState.useSecondStat ? this.stats[3] : this.stats[0];
    }

    public final void setStatTwo(int value) {
        this.stats[2] = value;
    }

    /**
     * When the inherited tryMove accepts the step it also calls tryWallSlide; the result is
     * tryMove's.
     */
    public final boolean tryStep(int dx, int dy) {
        if (this.tryMove(dx, dy)) {
            this.tryWallSlide(dx, dy);
            return true;
        }
        return false;
    }

    /**
     * Direction restored when moveQueue runs empty; queue entries that carry a direction also
     * update it.
     */
    public byte savedDir;

     static{
    	 // Indexed by defaultDir, so directions must stay within 0 to 2.
    	 bobOffsets=new byte[]{-3,0,1};
     }
    
    public final void advanceTurn() {
        // Refill is randomBelow(70) / (tier + 1) + 10, then one is taken off this tick.
        if (this.attackCooldown <= 0) {
            this.attackCooldown = (short) (GameUtil.randomBelow(70) / (this.tier + 1) + 10);
        }
        this.attackCooldown--;
        this.animTick++;
        if (this.animTick >= 10) {
            this.animTick = 0;
        }
        // Negative states use row 0; states of 15 or more keep the previous animIndex.
        if (this.actionState < 0) {
            this.animIndex = animFrames[0][this.animTick];
        } else if (this.actionState < animFrames.length) {
            this.animIndex = animFrames[this.actionState][this.animTick];
        }
        // Flicker trace: counter 1 to 5 shows the saved code, 6 to 9 shows 4, and so on. At 46 the
        // counter resets while 4 is shown, and since 4 does not start a flicker, it stops.
        if (this.animCounter != 0
                || this.actionCode == 11
                || this.actionCode == 7
                || this.actionCode == 9) {
            if (this.animCounter == 0) {
                this.savedAction = this.actionCode;
            }
            this.animCounter++;
            if (this.animCounter % 10 > 5) {
                if (this.animCounter > 45) {
                    this.animCounter = 0;
                }
                this.actionCode = 4;
            } else {
                this.actionCode = this.savedAction;
            }
        }
        // Movement runs for other actors, for the player outside mode 0 or in battle, never during
        // the state-10 bob.
        if ((this != GameMidlet.player || this.mode != 0 || CanvasAvatar.currentState == BattleScreen.instance)
                && this.actionState != 10) { /* Neu khong phai minh (tai mode 0). */
            // Arrival means within one step of the target.
            if (GameUtil.distance(this.width, this.height, this.targetX, this.targetY) <= (this.moveSpeed)) {
                byte p;
                // The first arrival with a partner starts the pairing: mode -2 stuns for 20 ticks;
                // mode 11 for 30 ticks with action 107 on both actors and spin particles.
                if (this.partner != null && this.stunTimer == 0) {
                    if (this.mode == -2) {
                        this.stunTimer = 20;
                    } else if (this.mode == 11) {
                        this.stunTimer = 30;
                        p = 107;
                        this.actionCode = (short) p;
                        this.partner.actionCode = (short) p;
                        this.spinState = new ParticleSet(this.width, this.height);
                    }
                }
                // Path-following mode snaps to the target. It ends when GameMap.pathIndex is at or
                // below 0, telling the map of arrival if this is the player.
                if (this.mode == -5) {
                    this.savedDir = this.defaultDir;
                    this.width = this.targetX;
                    this.height = this.targetY;
                    if (GameMap.pathIndex <= 0) {
                        this.mode = 0;
                        if (this == GameMidlet.player) {
                            GameMap.arrive();
                        }
                    }
                    if (CanvasAvatar.activeDialog == null) {
                        GameState.getInstance();
                        GameState.setSelection(this.width, this.height, this.defaultDir);
                    }
                } else {
                    // Other actors snap their target to where they stand, so a queue entry's
                    // moveTo sets the next one.
                    if (targetId2 != GameMidlet.player.targetId2) {
                        targetX = width;
                        targetY = height;
                    }
                    if (this.moveQueue.size() == 0) {
                        if (this.actionState == STATE_WALK) {
                            this.actionState = STATE_IDLE;
                        }
                        this.defaultDir = this.savedDir;
                    } else {
                        Position3D position3D = (Position3D) this.moveQueue.elementAt(0);
                        moveTo(position3D.x, position3D.y);
                        // moveTo copied the entry's x and y, so -1, -1 here marks a state entry:
                        // the target is reset to the current position.
                        if (this.targetX == -1 && this.targetY == -1) {
                            this.targetX = this.width;
                            this.targetY = this.height;
                            
                            // Leaving state 14 marks its cell 112 and entering it marks the cell
                            // 90, so the grid tracks where the state is held.
                            if(actionState==14)
                            	GameMap.cellFlags[(height/ GameMap.cellSize) * GameMap.mapCols + width / GameMap.cellSize] = (byte)112;
                            
                            this.actionState = (byte) position3D.z;
                            
                            if(actionState==14)
                            	GameMap.cellFlags[(height/ GameMap.cellSize) * GameMap.mapCols + width / GameMap.cellSize] = (byte)90;
                            
                            if (this.actionState == STATE_ATTACK
                                    || this.actionState == (byte) 13
                                    || this.actionState == STATE_DEAD) {
                                // Uses the cell one row above the feet; the bounds check below
                                // keeps the read inside cellFlags.
                                int cellIndex = ((this.height - GameMap.cellSize) / GameMap.cellSize) * GameMap.mapCols + this.width
                                        / GameMap.cellSize; /* Y - cellSize de tru vao y cua phan tu cell */
                                if (cellIndex >= 0 && cellIndex < GameMap.cellFlags.length) {
                                    if (this.actionState == STATE_DEAD && GameMap.cellFlags[cellIndex] == 67) {
                                        this.jumpOffset = (byte) -10;
                                    }
                                    // The cell 10 units above the feet decides the offset and is
                                    // rewritten to 90 for codes 79, 92, 90 and 54; resolveTile
                                    // later restores it.
                                    int index = GameMap.cellIndexAt(this.width, this.height - 10);
                                    this.targetY = this.height/* Phuc trang thai dung*/;
                                    if (index != -1) {
                                        byte tt = GameMap.cellFlags[index];
                                        if (tt == 92) {
                                            this.jumpOffset = -10; /*Doi z*/
                                        }
                                        if (tt == 79 || tt == 92 || tt == 90 || tt == 54) {
                                            /*Cu vi tri hien tai co the di chuyen*/
                                        	byte b = 90;
                                            GameMap.cellFlags[index] = b;
                                        }
                                    }
                                }
                            }
                        } else {
                            this.defaultDir = (byte) position3D.z;
                            this.savedDir = this.defaultDir;
                        }
                        // One entry is consumed per arrival tick, so a queue of N entries takes at
                        // least N arrivals.
                        this.moveQueue.removeElementAt(0);
                    }
                }
                if (this.mode != 0 && this.mode != -5) {
                    // When the rival actor is this one and the other actor is gone from the map,
                    // the mode ends.
                    if (this.targetId2 == this.rivalId && GameMap.findActor(this.targetId3) == null) {
                        this.mode = 0;
                        this.targetId3 = -1;
                    } else if (this.targetId3 != -1 && this.rivalId != -1) {
                        Actor2 actor = GameMap.findActor(this.targetId3);
                        Actor2 actor2 = GameMap.findActor(this.rivalId);
                        if (actor2 != null && actor != null) {
                            // The pair is turned to face each other, with the larger x getting
                            // DIR_RIGHT; savedDir is set too, so it survives an empty queue.
                            if (actor2.width > actor.width) {
                                actor2.savedDir = (actor2.defaultDir = DIR_RIGHT);
                                actor.savedDir = (actor.defaultDir = (byte) 0);
                            } else {
                                actor2.savedDir = (actor2.defaultDir = (byte) 0);
                                actor.savedDir = (actor.defaultDir = DIR_RIGHT);
                            }
                            // Only the targetId3 actor resolves the mode, after waitCount ticks.
                            // Modes -3, 9 and 12 reset both modes. All modes clear the three ids,
                            // which stops this branch on later ticks.
                            if (this.targetId2 == this.targetId3) {
                                if (this.waitCount > 0) {
                                    this.waitCount--;
                                } else {
                                    switch (this.mode) {
                                        case -3:
                                            if (GameMap.eventState == -1) {
                                                ParticleEffect vFXObject = new ParticleEffect(2, 0);
                                                CanvasAvatar.actors.addElement(vFXObject);
                                            }
                                            this.mode = 0;
                                            actor2.mode = 0;
                                            break;
                                        case 9:
                                            if (this == GameMidlet.player) {
                                                GameState.setAction((byte) 9);
                                            } else if (GameMidlet.player.mode == 8 && this.targetId2 == GameMidlet.player.targetId3) {
                                                GameState.setAction((byte) 8);
                                                GameMidlet.player.mode = 0;
                                            }
                                            GameState.getInstance();
                                            GameState.setSelectedActor(actor2);
                                            this.mode = 0;
                                            actor2.mode = 0;
                                            break;
                                        case 12:
                                            actor2.mode = 0;
                                            this.mode = 0;
                                            break;
                                    }
                                    this.lastTargetId = -1;
                                    this.targetId3 = -1;
                                    this.rivalId = -1;
                                }
                            }
                        } else {
                            // If either actor is missing, both found ones leave their mode and are
                            // unblocked.
                            if (actor != null) {
                                actor.mode = 0;
                                actor.blocked = false;
                            }
                            if (actor2 != null) {
                                actor2.mode = 0;
                                actor2.blocked = false;
                            }
                        }
                    }
                }
            } else {
                int dirX = this.targetX - this.width;
                // y is negated so the angle is measured with y upward.
                int dirY = -(this.targetY - this.height);
                this.facingAngle = GameUtil.getAngle(dirX, dirY);
                // The products are shifted right 10 bits, so the tables are read as fixed-point
                // with 1024 as one. For example, a table value of 512 with moveSpeed 4 gives 2.
                int vx = dirX = (this.moveSpeed * GameUtil.cos(this.facingAngle)) >> 10;
                int vy = dirY = (-(this.moveSpeed * GameUtil.sin(this.facingAngle))) >> 10;
                if (this.canBypass && this.mode == -5 && GameMidlet.player.tryDig(this.width + vx, this.height + vy)) {
                    GameMap.clearSelection();
                    this.velocityX = 0;
                    this.velocityY = 0;
                } else {
                    this.velocityX = vx;
                    this.velocityY = vy;
                    this.moveState = 0;
                    this.moveStep = 0;
                    this.jumpOffset = 0;
                    faceToward(this.velocityX + this.width);
                    // Called once for each axis not yet reached, so up to twice per tick.
                    if (this.width != this.targetX) {
                        resolveTile();
                    }
                    if (this.height != this.targetY) {
                        resolveTile();
                    }
                    this.actionState = STATE_WALK;
                }
            }
        }
        // While active, vertical motion goes into cooldown, capped at limitY, and height is
        // untouched.
        if (this.active) {
            this.width += this.velocityX;
            this.cooldown += this.velocityY;
            if (this.cooldown > this.limitY) {
                this.cooldown = this.limitY;
            }
        } else {
            this.width += this.velocityX;
            height += this.velocityY;
        }
        // During state 10, moveState climbs from -speedLevel. With speedLevel 3 moveStep goes -3,
        // -5, -6, -6, -5, -3, and then |moveState| reaches 3 and the bob ends at idle.
        this.moveStep += this.moveState;
        if (this.actionState == (byte) 10) {
            this.moveState++;
        }
        // Also ends any motion whose moveStep passes 28 units.
        if (Math.abs(this.moveState) >= (this.speedLevel) || Math.abs(this.moveStep) > 28) {
            this.actionState = STATE_IDLE;
            this.moveState = 0;
            this.moveStep = 0;
        }
        // While idle with a running timer, the bob restarts every 6 ticks until idleLimit is
        // passed, then the timer turns off.
        if (this.idleTimer != -1 && this.actionState == STATE_IDLE) {
            this.idleTimer++;
            if (this.idleTimer > this.idleLimit) {
                this.idleTimer = -1;
            } else if (this.idleTimer % 6 == 0) {
                startIdle();
            }
        }
        if (this.actionState == STATE_IDLE) {
            this.jumpOffset = (byte) 0;
        }
        if (this.actionState == STATE_WALK && this.velocityX == 0 && this.velocityY == 0) {
            this.actionState = STATE_IDLE;
        }
        // Velocities are per tick: handleInput or advanceTurn must set them again before the next
        // update.
        this.velocityX = 0;
        this.velocityY = 0;
        // At the end of the stun, mode -2 puts both actors in state 4 with action 20, and mode 11
        // sets action 12 and drops the particles; the pairing then clears on both sides.
        if (this.stunTimer > 0) {
            this.stunTimer--;
            if (this.stunTimer == 0) {
                if (this.mode == -2) {
                    this.partner.actionState = (byte) 4;
                    this.partner.actionCode = 20;
                    this.actionState = (byte) 4;
                    this.actionCode = 20;
                } else if (this.mode == 11) {
                    this.actionCode = 12;
                    this.partner.actionCode = 12;
                    this.spinState = null;
                }
                this.mode = 0;
                this.partner.mode = 0;
                this.partner = null;
            }
        }
        if (dialogLines != null) {
            if (this.currentMessage == null) {
                // A new line shows once no bubble is present and the timestamp is over 1 second
                // old; dialogIndex starts at -1, so the first line shown is index 0, and it wraps
                // to 0.
                if (this.dialogTimestamp != -1 && System.currentTimeMillis() / 1000L - this.dialogTimestamp > 1L) {
                    this.dialogIndex++;
                    if(dialogIndex>=dialogLines.length)dialogIndex=0;
                    this.dialogTimestamp = -1;
                    String s = dialogLines[dialogIndex];
                    // Passes 1 or 0 to the bubble by whether targetId3 reaches 2000000000.
                    byte value = (byte)(targetId3 >= 2000000000 ? 1 : 0);
                    this.currentMessage = new SpeechBubble(s, value);
                }
            } else {
                // Refreshed every tick while a bubble shows, so the 1-second gap counts from when
                // it disappears.
                this.dialogTimestamp = (int) (System.currentTimeMillis() / 1000L);
            }
        }
        super.update();
    }

    /**
     * Tier k spans k * 100 points. Trace for 250: 250 - 100 = 150 moves to tier 2, and 150 - 200 <
     * 0 stops, giving tier 2 and 150 * 100 / 200 = 75 percent. Exactly 100 gives tier 2 at 0
     * percent.
     */
    public final void setLevel(int level) {
        this.level = level;
        int numberOfHundreds = 1;
        int remainval;
        while ((remainval = level - numberOfHundreds * 100) >= 0) {
            numberOfHundreds++;
            level = remainval;
        }
        this.levelTier = (byte) numberOfHundreds;
        this.levelPercent = (byte) (level * 100 / (numberOfHundreds * 100));
    }

    public final boolean tryDig(int targetPosX, int targetPosY) {
        // Only from idle or walk and in mode 0 or -5; otherwise nothing changes.
        if ((actionState != STATE_IDLE && actionState != STATE_WALK)
                || (this.mode != 0 && this.mode != -5)) {
            return false;
        }
        byte terrain = GameMap.cellFlags[(targetPosY / GameMap.cellSize) * GameMap.mapCols + targetPosX / GameMap.cellSize];
        byte targetState;
        // Codes 79, 81 and 54 snap to the cell's centre x and bottom y. For example, cellSize 16
        // with (37, 50) gives (40, 63). The new state is reported through GameState.
        if (terrain == (byte) 79 || terrain == (byte) 81 || terrain == (byte) 54) {
            this.actionState = (byte) 2;
            this.jumpOffset = (byte) -6;
            this.width = (targetPosX / GameMap.cellSize) * GameMap.cellSize + GameMap.cellSize / 2;
            this.height = (targetPosY / GameMap.cellSize) * GameMap.cellSize + GameMap.cellSize - 1;
            GameState.getInstance();
            GameState.setSelection(this.width,height, this.defaultDir);
            GameState.setAction(this.actionState);
        } else if (terrain == (byte) 92) {
            this.actionState = (byte) 2;
            this.jumpOffset = (byte) -10;
            this.width = (targetPosX / GameMap.cellSize) * GameMap.cellSize + GameMap.cellSize / 2;
            this.height = (targetPosY / GameMap.cellSize) * GameMap.cellSize + GameMap.cellSize - 1;
            GameState.getInstance();
            GameState.setSelection(this.width, targetPosY, this.defaultDir);
            targetState = (byte) 2;
            GameState.setAction(targetState);
        } else if (terrain == (byte) 67) {
            this.actionState = (byte) 4;
            this.jumpOffset = (byte) -10;
            this.width = targetPosX / GameMap.cellSize * GameMap.cellSize + GameMap.cellSize / 2;
            GameState.getInstance();
            GameState.setSelection(this.width, targetPosY, this.defaultDir);
            targetState = (byte) 4;
            GameState.setAction(targetState);
        } else {
            return false;
        }
        // True means the state changed.
        return true;
    }

    public final void handleInput() {
        // Runs only for an unblocked actor in mode 0 while input is open, and zeroes velocity
        // first.
        if (this.actionState != -1 && !this.blocked && this.mode == 0 && !GameState.blockInput) {
            this.velocityX = 0;
            this.velocityY = 0;
            // keyHeld[2] moves toward smaller y. When not active, a successful step is followed by
            // a dig test at the destination unless the way is blocked.
            if (CanvasAvatar.keyHeld[2]) {
                MapCamera.getInstance().lastTapTime = 0L;
                this.idleTimer = -1;
                if (this.active) {
                    this.velocityY = -(this.moveSpeed);
                } else if (this.tryStep(this.velocityX, -(this.moveSpeed - 1))) {
                    if (!this.tryMove2(this.velocityX, -(this.moveSpeed - 1))) {
                        this.tryDig(this.width + this.velocityX, this.height - (this.moveSpeed - 1));
                    } else {
                        this.velocityX = 0;
                        this.velocityY = 0;
                    }
                }
            } else if (CanvasAvatar.keyHeld[8]) {
                MapCamera.getInstance().lastTapTime = 0L;
                this.idleTimer = -1;
                resolveTile();
                tryHit(0, 1);
                if (this.active) {
                    this.velocityY = this.moveSpeed;
                    if (this.cooldown + this.moveSpeed >= 0) {
                        this.active = false;
                        this.cooldown = 0;
                    }
                } else if (!this.tryMove2(this.velocityX, this.moveSpeed - 1)) {
                    tryStep(this.velocityX, this.moveSpeed - 1);
                } else {
                    this.velocityX = 0;
                    this.velocityY = 0;
                }
            }
            
            
            if (CanvasAvatar.keyHeld[4]) {
                MapCamera.getInstance().lastTapTime = 0L;
                this.idleTimer = -1;
                // Turning costs time: facing away, walkStep counts 0, 1, 2 with no motion and
                // moves on the fourth tick. Already facing that way, it jumps to 3 and moves at
                // once.
                if (this.walkStep == 0 && this.defaultDir == DIR_RIGHT) {
                    this.walkStep = 3;
                }
                this.defaultDir = DIR_RIGHT;
                if (this.walkStep > 2) {
                    // A leftward step is moveSpeed + 8 and a rightward one moveSpeed + 6.
                    if (!this.tryMove2(-(this.moveSpeed + 8), this.velocityY)) {
                        tryStep(-(this.moveSpeed + 8), this.velocityY);
                        tryHit(-1, 0);
                    } else {
                        this.velocityX = 0;
                        this.velocityY = 0;
                    }
                }
                this.walkStep++;
            } else if (CanvasAvatar.keyHeld[6]) {
                MapCamera.getInstance().lastTapTime = 0L;
                this.idleTimer = -1;
                if (this.walkStep == 0 && this.defaultDir == (byte) 0) {
                    this.walkStep = 3;
                }
                this.defaultDir = (byte) 0;
                if (this.walkStep > 2) {
                    if (!this.tryMove2(this.moveSpeed + 6, this.velocityY)) {
                        tryStep(this.moveSpeed + 6, this.velocityY);
                        tryHit(1, 0);
                    } else {
                        this.velocityX = 0;
                        this.velocityY = 0;
                    }
                }
                this.walkStep++;
            } else {
                this.walkStep = 0;
            }
            boolean flag;
            // The selection is resent when a direction is pressed while another is held, or when
            // any direction key is released.
            if (CanvasAvatar.keyPressed[2]) {
                flag = CanvasAvatar.keyHeld[4] || CanvasAvatar.keyHeld[6] || (CanvasAvatar.keyHeld[8]);
            } else if (CanvasAvatar.keyPressed[4]) {
                flag = CanvasAvatar.keyHeld[2] || CanvasAvatar.keyHeld[6] || (CanvasAvatar.keyHeld[8]);
            } else if (CanvasAvatar.keyPressed[6]) {
                flag = CanvasAvatar.keyHeld[4] || CanvasAvatar.keyHeld[2] || (CanvasAvatar.keyHeld[8]);
            } else {
                flag = CanvasAvatar.keyPressed[8] && (CanvasAvatar.keyHeld[4] || CanvasAvatar.keyHeld[6]
                        || (CanvasAvatar.keyHeld[2]));
            }
            if (CanvasAvatar.keyReleased[2] || CanvasAvatar.keyReleased[4]
                || CanvasAvatar.keyReleased[6] || CanvasAvatar.keyReleased[8]) {
                flag = true;
                CanvasAvatar.clearKeyReleased();
            }
            if (flag && this.actionState != STATE_ATTACK && this.actionState != (byte) 13
                && this.actionState != (byte) 4 && !CanvasAvatar.keyReleased[2]) {
                GameState.getInstance();
                GameState.setSelection(this.width, this.height, this.defaultDir);
            }
            if (this.velocityX == 0 && this.velocityY == 0 && this.actionState == STATE_WALK) {
                this.actionState = STATE_IDLE;
            }
            // Presses are cleared so each press counts once.
            CanvasAvatar.keyPressed[8] = CanvasAvatar.keyPressed[6] = CanvasAvatar.keyPressed[4] = CanvasAvatar.keyPressed[2] = false;
        }
    }

    /**
     * Sets actionCode directly without starting the flicker bookkeeping.
     */
    public final void setTargetSlot(int code) {
        this.actionCode = (short) code;
    }

    /**
     * Removes the first item whose kind equals category, then appends the new code; every held
     * code must resolve in ItemRegistry.
     */
    public final void swapItem(int newCode, int category) {
        for (int i = 0; i < this.items.size(); i++) {
            ItemRef itemRef = (ItemRef) this.items.elementAt(i);
            if (category == ItemRegistry.findItem(itemRef.code).kind) {
                this.items.removeElement(itemRef);
                break;
            }
        }
        addItem(new ItemRef((short) newCode));
    }

    public final void resolveTile() {
        // Raised states fall back to idle when a cell exists 18 above the feet. A cell left at 90
        // is restored from tileCodes: 80 becomes 92, 97 becomes 54, and the rest become 79.
        if (this.actionState == STATE_ATTACK || this.actionState == (byte) 13) {
            int posY = GameMap.cellIndexAt(this.width, this.height - 18);
            if (posY != -1) {
            	this.actionState = STATE_IDLE;
                this.jumpOffset = (byte) 0;
                if (GameMap.cellFlags[posY] == 90) { /* nen lun cho lan sau di vao*/
                	
                	
                	if (GameMap.tileCodes[posY] == 80) {
                		GameMap.cellFlags[posY] = 92;
                	}
                	else if (GameMap.tileCodes[posY] == 97) {
                		GameMap.cellFlags[posY] = (byte)54;
                	} else {
                		GameMap.cellFlags[posY] = 79;
                	}
                }
            }
        }
        else if (actionState == 14 && targetId2 == GameMidlet.player.targetId2){/*Boi*/
        	this.actionState=0;
        	setPosition(TileMapScreen.getInstance().savedX, TileMapScreen.getInstance().savedY);
        	GamePacketSender.getInstance().sendActionCode(0);
        	GameState.getInstance();
            GameState.setSelection(GameMidlet.player.width, GameMidlet.player.height, GameMidlet.player.defaultDir);
        }
    }

    /* animation frame per state (row) and tick (column) */
    private static byte[][] animFrames = new byte[15][];
    	static{
    		// Row 0 shows frame 0 for ticks 0 to 4 and frame 1 for ticks 5 to 9; row 1 does the
    		// same with frame 2.
    		animFrames[0]=new byte[10];
        		animFrames[0][5]=1;
    			animFrames[0][6]=1;
    			animFrames[0][7]=1;
    			animFrames[0][8]=1;
    			animFrames[0][9]=1;
    			
    		animFrames[1]=new byte[10];
				animFrames[1][5]=2;
			animFrames[1][6]=2;
			animFrames[1][7]=2;
			animFrames[1][8]=2;
			animFrames[1][9]=2;
			
    		// Rows 2 to 13 hold frame row + 1 for every tick.
    		animFrames[2]=new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    		animFrames[3]=new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
    		animFrames[4]=new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    		animFrames[5]=new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
    		animFrames[6]=new byte[]{7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
    		animFrames[7]=new byte[]{8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    		animFrames[8]=new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
    		animFrames[9]=new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    		animFrames[10]=new byte[]{11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
    		animFrames[11]=new byte[]{12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
    		animFrames[12]=new byte[]{13, 13, 13, 13, 13, 13, 13, 13, 13, 13};
    		animFrames[13]=new byte[]{14, 14, 14, 14, 14, 14, 14, 14, 14, 14};
    		// Row 14 repeats row 0's pattern.
    		animFrames[14]=new byte[10];
    			animFrames[14][5]=1;
				animFrames[14][6]=1;
				animFrames[14][7]=1;
				animFrames[14][8]=1;
				animFrames[14][9]=1;
    		
    	}
    /**
     * Rows must be below 15; negative rows use row 0.
     */
    public final void setAnimRow(int row) {
        if (row < 0) {
            this.animIndex = animFrames[0][this.animTick];
        } else {
            this.animIndex = animFrames[row][this.animTick];
        }
    }

    /**
     * Only from idle or walk: it starts the state-10 bob whose arc update computes from moveState
     * = -speedLevel.
     */
    public final void startIdle() {
        if (this.actionState == STATE_IDLE || this.actionState == STATE_WALK) {
            this.actionState = (byte) 10;
            this.idleLimit = (byte) (GameUtil.randomBelow(30) + 10);
            if (this.idleTimer == -1) {
                this.idleTimer = 0;
            }
            this.moveState = (byte) -(this.speedLevel);
        }
    }

    /**
     * Moves the smallest kind into each slot in turn, with kinds ascending. A lookup that fails
     * throws and is caught, setting needsSort for a later pass; an index of -1 also asks for
     * another pass.
     */
    public final void sortItems() {
        this.needsSort = false;
        try {
            for (int i = 0; i < this.items.size() - 1; i++) {
                ItemRef oldItem = (ItemRef) this.items.elementAt(i);
                if (ItemRegistry.findItem(oldItem.code) != null) {
                    for (int j = i + 1; j < this.items.size(); j++) {
                        ItemRef newItem = (ItemRef) this.items.elementAt(j);
                        if (ItemRegistry.findItem(newItem.code).index == -1) {
                            this.needsSort = true;
                        }
                        if (ItemRegistry.findItem(newItem.code) != null
                            && ItemRegistry.findItem(oldItem.code).kind > ItemRegistry.findItem(newItem.code).kind) {
                            this.items.setElementAt(oldItem, j);
                            this.items.setElementAt(newItem, i);
                            // oldItem now tracks the smallest kind found for slot i, so later
                            // comparisons use it.
                            oldItem = newItem;
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.needsSort = true;
        }
    }

    /**
     * Drops items whose kind is -1 and records the last removed code in mapSlot; i is stepped back
     * to recheck the shifted slot. A lookup failure ends the scan early.
     */
    public final void removeEmpty() {
        try {
            for (int i = 0; i < this.items.size(); i++) {
                ItemRef val = (ItemRef) this.items.elementAt(i);
                if (ItemRegistry.findItem(val.code).kind == -1) {
                    this.items.removeElement(val);
                    this.mapSlot = val.code;
                    i--;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cleans the item list before the actor is added to the map.
     */
    public final void relocate() {
        removeEmpty();
        GameMap.addActor(this);
    }

    /**
     * Ends any bob or jump motion and returns to idle in one call.
     */
    public final void resetMotion() {
        this.moveStep = 0;
        this.moveState = 0;
        this.actionState = STATE_IDLE;
    }
}
