/*
 * Runs a screen that fills the player's item list from registry frames and draws it over the world
 * view. onEnter resets the items, rebuildLists sorts the registry's SpriteLayer frames for the
 * current mode into three lists by kind, and one random entry of each list is added along with
 * fixed codes 4 and 0. moveSelection then either flips the mode and rebuilds (phase 0) or swaps
 * each item for the list entry at the selected index.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class BattleMenu extends BaseScreen {
	public static BattleMenu instance;
	/**
	 * Counted down by one per release call until 0 and passed to renderFrame each frame;
	 * flashTimer works the same way.
	 */
	public int hitTimer;
	public Bitmap[] menuIcons;
	/**
	 * Either 1 or 2, flipped by moveSelection in phase 0; rebuildLists keeps frames whose mode
	 * equals it or is 0.
	 */
	public byte mode;
	public int phase;
	public int flashTimer;
	private Vector rareList;
	private Vector commonList;
	private Vector baseList;
	private int selectedIndex;
	private int tickCounter;

	public BattleMenu() {

		this.mode = 1;

		this.phase = 0;

		this.tickCounter = 0;
	}

	public static void showResultPage(boolean success) {
		CanvasAvatar.clearDialogs();
		if (success) {
			GameState.getInstance().start();
		} else {
			CanvasAvatar.showMessage(Strings.createCharacterFailed);
		}
	}

	public static BattleMenu getInstance() {
		if (instance == null) {
			instance = new BattleMenu();
		}
		return instance;
	}

	/**
	 * Each item whose frame is of kind 50, 20 or 10 gets the code of the matching list's entry at
	 * selectedIndex; the kind is read once from the old code, so an item changes at most once.
	 * With no such entry, e.g. selectedIndex 1 and one candidate, the code stays.
	 */
	private void refreshCandidates() {
		for (int i = 0; i < GameMidlet.player.items.size(); i++) {
			ItemRef itemRef = (ItemRef) GameMidlet.player.items.elementAt(i);

			SpriteLayer dps = (SpriteLayer) ItemRegistry.findItem(itemRef.code);
			if ((dps.kind == 50) && (this.rareList.size() != 0) && (this.selectedIndex < this.rareList.size())) {
				itemRef.code = ((SpriteLayer) this.rareList.elementAt(this.selectedIndex)).index;
			}
			if ((dps.kind == 20) && (this.commonList.size() != 0) && (this.selectedIndex < this.commonList.size())) {
				itemRef.code = ((SpriteLayer) this.commonList.elementAt(this.selectedIndex)).index;
			}
			if ((dps.kind == 10) && (this.baseList.size() != 0) && (this.selectedIndex < this.baseList.size())) {
				itemRef.code = ((SpriteLayer) this.baseList.elementAt(this.selectedIndex)).index;
			}
		}
		GameMidlet.player.sortItems();
	}

	public final void moveSelection(int delta) {
		this.selectedIndex += delta;
		// Wraps across two slots: 0 with delta -1 gives -1 and becomes 1, and 1 with delta +1
		// gives 2 and becomes 0.
		if (this.selectedIndex < 0) {
			this.selectedIndex = 1;
		}
		if (this.selectedIndex > 1) {
			this.selectedIndex = 0;
		}
		// In phase 0 any move flips the mode, and rebuildLists resets the index to 0, so the
		// wrapped value only counts in later phases.
		if (this.phase == 0) {
			if (this.mode == 1) {
				this.mode = 2;
			} else {
				this.mode = 1;
			}
			rebuildLists();
		} else {
			refreshCandidates();
		}
	}

	@Override
	public final void render(Painter2 g) {
		CanvasAvatar.viewport.paint(g);

		CanvasAvatar.viewport.paintActors(g);

		CanvasAvatar.applyCameraOffset(g);
		// While a dialog is open only the world is drawn; otherwise the frame is drawn relative to
		// the panel's position, with the base screen's drawing on top.
		if (CanvasAvatar.activeDialog == null) {
			ShopPanel.getInstance().paint(g);
			CanvasAvatar.applyCameraOffset(g);
			g.translate(ShopPanel.getInstance().posX, ShopPanel.getInstance().posY);

			CanvasAvatar.screenRenderer.renderFrame(g, this.mode, this.hitTimer, this.flashTimer);

			super.render(g);
		}
	}

	@Override
	public final void update() {
		CanvasAvatar.screenRenderer.refresh();

		super.update();
	}

	@Override
	public final void onPointerDrag(int x, int y) {
		// Only x == 0 acts here. It requests the friend list; the menu icons stay, as the creator's
		// render may draw them until the reply has made the world screen current.
		switch (x) {
		case 0:
			CanvasAvatar.isLoading = true;

			CanvasAvatar.showErrorMessage(Strings.createCharacter + "...");

			PacketWriter.getInstance().sendFriendList();
			break;
		default:
			break;
		}
	}

	public final void rebuildLists() {
		if (this.rareList != null) {
			this.rareList.removeAllElements();
			this.commonList.removeAllElements();
			this.baseList.removeAllElements();
		}
		this.rareList = new Vector();
		this.commonList = new Vector();
		this.baseList = new Vector();
		for (java.util.Enumeration e = ItemRegistry.frameTable.elements(); e.hasMoreElements();) {
			Object frame = e.nextElement();
			if ((frame instanceof SpriteLayer)) {
				SpriteLayer dps = (SpriteLayer) frame;
				if ((dps != null) && ((dps.mode == this.mode) || (dps.mode == 0)) && (dps.variant == 0)) {
					if (dps.kind == 50) {
						this.rareList.addElement(dps);
					} else if (dps.kind == 20) {
						this.commonList.addElement(dps);
					} else if (dps.kind == 10) {
						this.baseList.addElement(dps);
					}
				}
			}
		}
		this.selectedIndex = 0;

		refreshCandidates();

		GameMidlet.player.sortItems();
		if (GameMidlet.player.actionState != 10) {
			GameMidlet.player.setState((byte) 1);
		}
	}

	@Override
	public final void onEnter() {
		// Items must be reset before rebuildLists, whose refresh walks the item list; each
		// candidate list must then hold a frame, as nextInt throws on a bound of 0.
		GameMidlet.player.items = new Vector();

		GameMidlet.player.animCounter = 0;

		rebuildLists();

		this.second = new MenuItem(Strings.doneAgain, 0);

		ItemRef itemRef = new ItemRef();

		int i = GameUtil.random.nextInt(this.baseList.size());

		itemRef.code = ((SpriteLayer) this.baseList.elementAt(i)).index;

		GameMidlet.player.addItem(itemRef);

		itemRef = new ItemRef();

		i = GameUtil.random.nextInt(this.commonList.size());

		itemRef.code = ((SpriteLayer) this.commonList.elementAt(i)).index;

		GameMidlet.player.addItem(itemRef);

		itemRef = new ItemRef();

		itemRef.code = 4;

		GameMidlet.player.addItem(itemRef);

		itemRef = new ItemRef();

		i = GameUtil.random.nextInt(this.rareList.size());

		itemRef.code = ((SpriteLayer) this.rareList.elementAt(i)).index;

		GameMidlet.player.addItem(itemRef);

		GameMidlet.player.addItem(new ItemRef((short) 0));

		GameMidlet.player.sortItems();

		// The panel is 150 * scale wide and 170 high, or 330 high when scale is 2.
		ShopPanel.getInstance().setup(Strings.createCharacter, 150 * scale, (scale == 2 ? 160 : 0) + 170, 1, -1, null, null);

		CanvasAvatar.screenRenderer.flush();

		this.menuIcons = new Bitmap[4];
		for (i = 0; i < 4; i++) {
			this.menuIcons[i] = GameUtil.loadAssetBitmap(Strings.imageFolders[(CanvasAvatar.scaleFactor - 1)] + "/menu/a" + i + ".png");
		}
		super.onEnter();
	}

	@Override
	public final void release() {
		if (this.hitTimer > 0) {
			this.hitTimer -= 1;
		}
		if (this.flashTimer > 0) {
			this.flashTimer -= 1;
		}
		this.tickCounter += 1;
		// Fires on every 51st call: setState(1) with chance 1 in 3, else setState(0), skipped
		// while actionState is 10.
		if (this.tickCounter > 50) {
			this.tickCounter = 0;

			int i = GameUtil.random.nextInt(3);
			if (GameMidlet.player.actionState != 10) {
				if (i == 0) {
					GameMidlet.player.setState((byte) 1);
				} else {
					GameMidlet.player.setState((byte) 0);
				}
			}
		}
		GameMidlet.player.update();
	}

	@Override
	public final void onResume() {
		GameController.getInstance().onResume();
	}
}
