/*
 * Runs a timed input round inside an action, tracking each actor's round as a TailChain in
 * GameState.chains, found by the owner's targetId2. startMove positions the input point, sets the
 * player's facing and sends packet 86. onFrameData activates an actor's chain; for the local
 * player it also decodes the frames to show and sizes the input buffer. update polls the renderer
 * at the input point and stores each hit slot until the buffer is full, when the bytes are sent.
 * setAction, removeEntry and onResult close a round by calling onPointerUp, whose ids match the
 * menu ids 0, 1, 2 and 4 used here.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class BattleScreen3 extends BaseScreen {
	/**
	 * Set on each stored input and when frames arrive; render compares it with the clock against
	 * 50 ms to pick a color.
	 */
	private long lastInputTime;
	/**
	 * Countdown used by release while the player is in action state 2; storeInput resets it to 2.
	 */
	private int waitTicks;
	/**
	 * One byte per received frame, filled in order by storeInput.
	 */
	private byte[] inputs;
	/**
	 * Next slot in inputs and the frame being drawn; reset to 0 by onFrameData and startMove.
	 */
	private int frameIndex;
	private int frameX;
	private int frameY;
	/**
	 * The input point, set by startMove; update polls the renderer slot here and render draws the
	 * renderer at it.
	 */
	private int panX;
	private int panY;
	public static Bitmap sharedBitmap;

	public static FrameImage sharedFont;
	private short attackType;

	private Bitmap[] frames;
	private MenuItem attackMenu;

	private MenuItem moveMenu;
	private MenuItem itemMenu;
	/**
	 * The local player's chain; selectTarget replaces it when the chosen actor is the local
	 * player.
	 */
	private TailChain currentEntry;
	private static BattleScreen3 instance;
	private int turnDelay;

	public BattleScreen3() {
		this.currentEntry = new TailChain();

		this.frameIndex = 0;

		this.attackMenu = new MenuItem(Strings.toss, 0, this);
		this.moveMenu = new MenuItem(Strings.labelMove, 1, this);
		this.itemMenu = new MenuItem(Strings.labelItems, 2, this);
		this.second = this.attackMenu;
		turnDelay = 530;
	}

	/**
	 * Linear scan that returns the first chain whose owner has this targetId2, or null when none
	 * matches or an owner is null.
	 */
	public static TailChain findEntry(final int id) {
		TailChain found = null;
		for (int i = 0; i < GameState.chains.size(); ++i) {
			final TailChain chain = (TailChain) GameState.chains.elementAt(i);
			if (chain.owner != null && chain.owner.targetId2 == id) {
				found = chain;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks on the map first, then in FriendListScreen.items, where the last match wins because
	 * the loop does not break. clearDialogs runs even when no actor is found.
	 */
	public static void showResult(final int id, final byte hp, final byte mp, final int damage, final short itemId) {
		Actor2 actor = GameMap.findActor(id);
		if (actor == null && FriendListScreen.items != null) {
			for (int i = 0; i < FriendListScreen.items.size(); ++i) {
				final Actor2 candidate = (Actor2) FriendListScreen.items.elementAt(i);
				if (candidate.targetId2 == id) {
					actor = candidate;
				}
			}
		}
		if (actor != null) {
			// ResultItem takes accuracy, skillId, damage, hitCount in that order, so mp becomes
			// the accuracy, itemId the skillId and hp the hitCount.
			final ResultItem[] items = { new ResultItem("", new NoOpCallback(), actor, mp, itemId, damage, hp) };
			final Vector vector = new Vector();
			for (int i = 0; i < items.length; ++i) {
				vector.addElement(items[i]);
			}
			ItemGridScreen.getInstance().init(new String[] { Strings.achievement }, new Vector[1], vector,
					null);
			ItemGridScreen.getInstance().close();
		}
		CanvasAvatar.clearDialogs();
	}

	/**
	 * Creates the screen on the first call and returns that same instance afterwards.
	 */
	public static BattleScreen3 getInstance() {
		BattleScreen3 screen = null;
		if (BattleScreen3.instance == null) {
			BattleScreen3.instance = new BattleScreen3();
			screen = BattleScreen3.instance;
			return screen;
		}
		screen = BattleScreen3.instance;
		return screen;
	}

	/**
	 * Only actors in action state 2 or 13 get a chain. Mode 2 marks it active, mode 3 also grounds
	 * it with segLength 2, and any other mode leaves it inactive.
	 */
	public static void addEntry(final int id, final int mode) {
		final Actor2 player = GameMap.findActor(id);
		if (player != null && (player.actionState == 2 || player.actionState == 13)) {
			final TailChain tc = new TailChain();
			GameState.chains.addElement(tc);
			tc.attach(player);
			tc.snapToAnchor();
			// The tail end is placed to the right of the actor. With width 100 and scale 2, the
			// base is 100 + 70 + 35 = 205, before the GameUtil.randomBelow(25) offset.
			tc.segments[tc.segmentCount - 1].x = player.width + 70 + (scale - 1) * 35
					+ GameUtil.randomBelow(25);
			tc.segments[tc.segmentCount - 1].y = player.height;
			tc.state = 1;
			tc.jumpTimer = -1;
			tc.copyAnchor(1);
			if (mode == 2) {
				tc.active = true;
				return;
			}
			if (mode == 3) {
				tc.active = true;
				tc.grounded = true;
				tc.segLength = 2;
			}
		}
	}

	/**
	 * Steps the player 18 px in its facing direction (left subtracts) and 10 px up, sets the
	 * camera offset to a tenth of the screen width, then drops the current chain and resets
	 * GameState.
	 */
	private void finishTurn() {
		GameMidlet.player.resolveTile();
		if (GameMidlet.player.defaultDir == Actor2.DIR_LEFT) {
			GameMidlet.player.width -= 18;
		} else {
			GameMidlet.player.width += 18;
		}
		final Actor2 player = GameMidlet.player;
		player.height -= 10;
		MapCamera.setPlayerOffset(CanvasAvatar.screenWidth / 10);
		GameState.chains.removeElement(this.currentEntry);
		GameState.getInstance().reset();
	}

	/**
	 * Requires onFrameData to have allocated inputs. frameIndex advances even past the end. Once
	 * it reaches the buffer length, the chain is grounded, which stops update from calling here.
	 */
	private void storeInput(final int value) {
		this.lastInputTime = System.currentTimeMillis();
		if (this.frameIndex < this.inputs.length) {
			this.inputs[this.frameIndex] = (byte) value;
			// Mirrors each stored value into CodeTable at the same index.
			CodeTable.store(this.frameIndex, value);
		}
		++this.frameIndex;
		if (GameMidlet.player.actionState != 2) {
			this.currentEntry.copyAnchor(0);
			this.waitTicks = 2;
		}
		if (this.frameIndex >= this.inputs.length) {
			this.currentEntry.copyAnchor(0);
			this.currentEntry.grounded = true;
			MessageSender.getInstance().sendBytes(this.inputs);
			CanvasAvatar.showExitPrompt();
		}
	}

	/**
	 * MessageFilter.onItemAction gets the first say; when it returns true, nothing else happens.
	 * Otherwise the entry must exist, have a nonzero state, be owned by an actor in state 2 or 13,
	 * and not already be active.
	 */
	public final void onFrameData(final int id, final int itemIndex, final short type, final byte[][] images) {
		final TailChain entry = findEntry(id);
		if (!MessageFilter.onItemAction(this, entry, itemIndex, type) && entry != null && entry.state != 0
				&& (entry.owner.actionState == 13 || entry.owner.actionState == 2) && !entry.active) {
			entry.active = true;
			entry.copyAnchor(0);
			entry.owner.actionState = 2;
			entry.targetIndex = itemIndex;
			CanvasAvatar.addTextEffect(Strings.bitten, entry.owner.width, entry.owner.height - 60, -1, 1, -1);
			SoundManager.playSound(0);
			if (id == GameMidlet.player.targetId2) {
				// Only the local player's round loads codes and frames; other actors just get the
				// text effect and the sound.
				CodeTable.load(images);
				this.lastInputTime = System.currentTimeMillis();
				this.frameIndex = 0;
				this.waitTicks = 2;
				this.frames = new Bitmap[images.length];
				this.inputs = new byte[images.length];
				for (int i = 0; i < this.frames.length; ++i) {
					this.frames[i] = GameUtil.decodeBitmap(images[i]);
					// At scale factor 2, each frame is doubled with a shift, so a 40x30 image
					// becomes 80x60.
					if (CanvasAvatar.scaleFactor == 2) {
						this.frames[i] = Bitmap.createScaledBitmap(
								this.frames[i], this.frames[i].getWidth() << 1, this.frames[i].getHeight() << 1,
								true);
					}
				}
				this.attackType = type;
				final int anchorX = this.currentEntry.segments[this.currentEntry.segmentCount - 2].x;
				// The frame is drawn at the second-to-last drawn segment of the local chain,
				// lifted 30 px.
				this.frameX = this.currentEntry.drawSegments[this.currentEntry.segmentCount - 2].x;
				this.frameY = this.currentEntry.drawSegments[this.currentEntry.segmentCount - 2].y - 30;
			}
		}
	}

	@Override
	public final void render(final Painter2 g) {
		GameState.getInstance().draw(g);
		if (this.currentEntry.active && !this.currentEntry.grounded) {
			CanvasAvatar.applyCameraOffset(g);
			g.translate(-(int) MapCamera.getInstance().scrollX, -(int) MapCamera.getInstance().scrollY);
			g.setColor(0xFF82DBF6);
			if (this.frames != null && this.frameIndex < this.frames.length) {
				if (System.currentTimeMillis() - this.lastInputTime > 50L) {
					g.setColor(0xFF15B833);
				} else {
					g.setColor(0xFFEE3B3B);
				}
				Painter2.drawBitmapAnchored(this.frames[this.frameIndex], this.frameX, this.frameY * scale, 0);
			}
		}
		CanvasAvatar.screenRenderer.renderAt(g, this.panX, this.panY);

		super.render(g);
	}

	/**
	 * On success, clears the chain, restores the attack menu and calls onPointerUp(0, 0), which
	 * sends packet 82. On failure, the dialog's OK item uses id 4, which ends the turn through
	 * finishTurn.
	 */
	public final void onResult(boolean success, String message) {
		if (success) {
			this.currentEntry.reset();

			this.second = this.attackMenu;
			this.onEnter();
			MapCamera.setPlayerOffset(CanvasAvatar.screenWidth / 3);
			CanvasAvatar.clearDialogs();
			this.onPointerUp(0, 0);
		} else {
			CanvasAvatar.dialog.show(message,
					new MenuItem(Strings.ok, 4, this));
		}
	}

	/**
	 * Drops any chain the actor already has before adding a new one. The shared bitmap and font
	 * are loaded from the effect pack only once; PackFile.instance is then cleared and a GC is
	 * requested.
	 */
	public final void selectTarget(final int id) {
		final Actor2 actor = GameMap.findActor(id);
		if (actor != null) {
			final TailChain existing = findEntry(actor.targetId2);
			if (existing != null) {
				GameState.chains.removeElement(existing);
			}
			TailChain tc = new TailChain();
			if (BattleScreen3.sharedBitmap == null) {
				PackFile.open2(
						Strings.effect + Strings.packSuffixes[CanvasAvatar.scaleFactor]);
				BattleScreen3.sharedBitmap = PackFile.loadImage("cucphao");
				BattleScreen3.sharedFont = FrameImage.loadImage("ca", BattleScreen3.scale * 14,
						BattleScreen3.scale * 14);
				PackFile.instance = null;
				System.gc();
			}

			if (actor.targetId2 == GameMidlet.player.targetId2) {
				CanvasAvatar.clearDialogs();
				this.currentEntry = tc;
			} else {
				tc = new TailChain();
			}
			GameState.chains.addElement(tc);
			// Actors outside state 2 get a chain that is only owned and marked pendingReset, and
			// only when they are remote; an actor in state 2 is attached instead.
			if (actor.actionState != 2) {
				if (actor.targetId2 != GameMidlet.player.targetId2) {
					tc.owner = actor;
					tc.pendingReset = true;
				}
			} else {
				tc.attach(actor);
			}
		}
	}

	@Override
	public final void update() {
		if (this.currentEntry.active) {
			final boolean grounded = this.currentEntry.grounded;
		}
		final int slot = CanvasAvatar.screenRenderer.indexAt(this.panX, this.panY);
		if (slot != -1 && this.currentEntry.active && !this.currentEntry.grounded) {
			CanvasAvatar.pressStarted = false;
			this.storeInput(slot);
		}

		super.update();
	}

	/**
	 * For the local player, restores the attack and item menus and, if a chain exists, sends
	 * packet 82 through onPointerUp(0, 0). A positive targetIndex shows the caught item's image
	 * above the owner before the chain is removed.
	 */
	public final void removeEntry(final int id) {
		final TailChain entry = findEntry(id);
		if (id == GameMidlet.player.targetId2) {
			this.second = this.attackMenu;
			this.third = this.itemMenu;

			CanvasAvatar.clearDialogs();
			if (entry != null) {
				this.onPointerUp(0, 0);
			}
		}
		if (entry != null) {
			if (entry.targetIndex > 0) {
				final SpriteFrame frame = ItemRegistry
						.findItem((short) entry.targetIndex);
				if (frame != null) {
					final SpritePart sp = ItemRegistry.parts[frame.index];
					// Source coordinates are multiplied by the scale factor, so at factor 2 a part
					// at srcX 10 and 16 wide is cut from x 20 and 32 wide.
					final Bitmap bitmap = Bitmap.createBitmap(ItemRegistry.findImage((int) sp.spriteId).bitmap,
							sp.srcX * CanvasAvatar.scaleFactor, sp.srcY * CanvasAvatar.scaleFactor,
							sp.clipWidth * CanvasAvatar.scaleFactor, sp.clipHeight * CanvasAvatar.scaleFactor);
					CanvasAvatar.addBitmapEffect(1, entry.owner.width,
							entry.owner.height + entry.owner.offsetY - 50, -1, bitmap, -1);
				}
			}
			GameState.chains.removeElement(entry);
		}
	}

	public final void recordInput(final int value) {
		this.storeInput(value);
	}

	/**
	 * panY is half the screen height, capped at scale*70 above the bottom; with height 480 and
	 * scale 2 it stays 240. panX is at least 60 or the map margin plus scale*50; with width 800,
	 * 20 columns and scale 2, that is (800 - 480) / 2 + 100 = 260. Always returns true.
	 */
	public final boolean startMove(final int x, final int y) {
		this.panY = CanvasAvatar.screenHeight / 2;
		if (this.panY > CanvasAvatar.screenHeight - BattleScreen3.scale * 70) {
			this.panY = CanvasAvatar.screenHeight - BattleScreen3.scale * 70;
		}
		this.panX = 60;
		if (this.panX < (CanvasAvatar.screenWidth - GameMap.mapCols * 24) / 2 + BattleScreen3.scale * 50) {
			this.panX = (CanvasAvatar.screenWidth - GameMap.mapCols * 24) / 2 + BattleScreen3.scale * 50;
		}
		this.frameIndex = 0;
		final int ix = GameMap.cellIndexAt(x, y);
		// Checks the cell after the given one; codes 100, 16 or 13 turn the player left and mirror
		// panX, so 260 becomes 540 on an 800-wide screen.
		if (GameMap.tileCodes[ix + 1] != 100 && GameMap.tileCodes[ix + 1] != 16
				&& GameMap.tileCodes[ix + 1] != 13) {
			GameMidlet.player.defaultDir = Actor2.DIR_RIGHT;
		} else {
			GameMidlet.player.defaultDir = Actor2.DIR_LEFT;
			this.panX = CanvasAvatar.screenWidth - this.panX;
		}
		GameMidlet.player.tryDig(x, y);
		final MessageSender sender = MessageSender.getInstance();
		sender.beginPacket((byte) 86);
		sender.send();
		CanvasAvatar.showExitPrompt();
		this.third = this.itemMenu;
		CanvasAvatar.clearKeyHeld();
		return true;
	}

	/**
	 * A chain whose owner has left states 2 and 13 is just removed. Otherwise a negative itemIndex
	 * shows the missed text, the chain is grounded, and for the local player the move menu is
	 * shown and onPointerUp(1, 0) sends a request.
	 */
	public final void setAction(final int id, final int itemIndex) {
		final TailChain entry = findEntry(id);
		if (entry != null) {
			if (entry.owner.actionState != 2 && entry.owner.actionState != 13) {
				GameState.chains.removeElement(entry);
			} else {
				if (itemIndex < 0) {
					CanvasAvatar.addTextEffect(Strings.missed, entry.owner.width, entry.owner.height - 60, -1, 1, -1);
				} else {
					SoundManager.playSound(1);
				}
				MessageFilter.onLevelChanged(id, itemIndex);
				entry.targetIndex = itemIndex;
				entry.grounded = true;
				entry.copyAnchor(0);
				if (entry.owner.targetId2 == GameMidlet.player.targetId2) {
					this.third = this.moveMenu;
					CanvasAvatar.clearDialogs();
					this.onPointerUp(1, 0);
				}
			}
		}
	}

	@Override
	public final void onPointerUp(final int action, final int unused) {
		switch (action) {
		case 0: {
			if (GameMidlet.player.actionState != 2 && GameMidlet.player.actionState != 13) {
				GameState.getInstance().reset();
			}
			final MessageSender sender = MessageSender.getInstance();
			sender.beginPacket((byte) 82);
			sender.send();
			CanvasAvatar.showExitPrompt();
			this.second = null;
			break;
		}
		case 1: {
			final MessageSender sender = MessageSender.getInstance();
			sender.sendRequest();
			CanvasAvatar.showExitPrompt();
			break;
		}
		case 2: {
			this.finishTurn();
			final MessageSender sender = MessageSender.getInstance();
			sender.sendRequest();
			break;
		}
		case 4: {
			this.finishTurn();
			break;
		}
		}
	}

	@Override
	public final void release() {
		GameState.getInstance().release();
		if (this.currentEntry.active && !this.currentEntry.grounded) {
			if (this.frameIndex < this.inputs.length && System.currentTimeMillis() - this.lastInputTime < 0L) {
				this.storeInput(0);
			}
			if (GameMidlet.player.actionState == 2) {
				--this.waitTicks;
				if (this.waitTicks < 0) {
					this.waitTicks = 0;
					this.currentEntry.copyAnchor(1);
				}
			}
		}
	}
}
