package rendaza;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class GameMap {
	public static Vector spriteList;
	public static GameObject selectedTarget;
	public static MapView mapView;
	public static Bitmap hudImage;
	public static int spawnCount;
	public static Position3D screenClip;
	public static Vector overlayList;
	public static Vector paintList;
	public static Vector pendingList;
	private static FrameImage focusImage;
	public static boolean loadingFlag;
	public static Vector spriteInfos;
	public static Vector mapItems;
	public static Bitmap[] tileBitmaps;
	public static Bitmap mapImage;
	public static FrameImage hudAnchor;
	public static short[] cellValues;
	public static short columns;
	public static short rows;
	public static byte[] tileData;
	public static int currentLevel = -1;
	public static byte[] tileFlags;
	public static int tileSize;
	public static byte weatherMode;
	public static byte currentTile;
	public static Vector displayList;
	public static Vector actorList;
	public static Vector dropList;
	private static int randomSeed;
	private static Vector messageList;
	private static int[] colorTable;
	private static int[] borderColors;
	public static int hintIndex;
	public static int hintSlot;
	public static int lockIndex;
	private static BounceEffect bounceEffect;
	private static int loadedFlag;
	static int loadStage;
	private static float zoomFactor;
	public static int selectedRow;
	public static int selectedCount;
	private static int frameDelay;
	public static int cursorIndex;
	public static int pressIndex;
	private static int turnPhase;
	public static int hoverState;
	public static int lastHover;
	public static boolean pauseFlag;
	public static int pendingRow;
	public static int pendingCol;
	public Bitmap bgImage;
	private Position3D[] bannerSprites;
	private short[] cellDecorSlots;
	private short[] tileRow;
	private GameObject heroA;
	private GameObject heroB;
	private GameObject heroC;
	private int actorIndex;
	private int lastSnapX;
	private int lastSnapY;
	private int effectIndex;
	private Bitmap cloudLeft, cloudMiddle, cloudRight;
	private int frameCounter;
	private float dragStartX;
	private float dragStartY;
	private long anchorX;
	private long anchorY;
	private int menuSelection;
	private int animTick;
	private int effectType;
	private int picX;
	private int picY;
	private int currentAction;
	private boolean[][] blockedCells;
	private short[] cellSlots;
	private Bitmap[] bannerImages = new Bitmap[2];
	private float currentX = 0.0f;
	private float currentY = 0.0f;
	private boolean hasSlot = false;
	private long msgTimer = 0L;
	private byte blinkIndex = 0;
	private byte spriteIndex = 0;

	static {
		// per-tile flags, indices not listed stay 0
		byte[] flags = new byte[26];
		flags[0] = 1;
		flags[1] = 1;
		flags[2] = 1;
		flags[3] = 1;
		flags[4] = 1;
		flags[5] = 1;
		flags[6] = 1;
		flags[7] = 1;
		flags[8] = 1;
		flags[11] = 1;
		flags[12] = 3;
		flags[13] = 3;
		flags[14] = 3;
		flags[15] = 3;
		flags[16] = 3;
		flags[17] = 2;
		flags[18] = -1;
		flags[19] = -1;
		flags[20] = -1;
		flags[24] = 2;
		flags[25] = 2;
		tileFlags = flags;
		tileSize = 24;
		weatherMode = 0;
		currentTile = (byte) -1;
		displayList = new Vector();
		actorList = new Vector();
		dropList = new Vector();
		randomSeed = 0;
		messageList = new Vector();
		colorTable = new int[] { -923826, -1771017, -8593707, -4523018 };
		borderColors = new int[] { -10633481, -16777195 };
		hintIndex = -1;
		hintSlot = -1;
		lockIndex = -1;
		bounceEffect = new BounceEffect();
		loadedFlag = 0;
		loadStage = 0;
		new Vector();
		zoomFactor = 1.0f;
		selectedRow = -1;
		selectedCount = 0;
		frameDelay = 3;
		cursorIndex = -1;
		pressIndex = -1;
		turnPhase = 0;
		hoverState = 0;
		lastHover = -1;
		pauseFlag = false;
		pendingRow = -1;
		pendingCol = -1;
	}

	public GameMap() {
		mapView = new MapView(Strings.mapTexts, new MapViewListener());
		randomSeed = MathUtil.random(3);
		tileSize = 24;
		ResourceLoader.openPack(new StringBuilder(String.valueOf(Strings.imagePath))
				.append(Strings.resolutionFolders[CanvasAvatar.resolutionIndex]).toString());
		ResourceLoader.loadImage("den");
		hudImage = ResourceLoader.loadImage("s0");
		focusImage = new FrameImage(ResourceLoader.loadImage("focus"), DisplayScale.factor * 32,
				DisplayScale.factor * 11);
		screenClip = new Position3D();
		// The pack is released once loading is done, so later loads must open their own pack
		// first.
		ResourceLoader.current = null;
		System.gc();
	}

	public static InputStream openLevelStream(int id) {
		// This replaces ResourceLoader.current with pack "a". Entries are named by the decimal id,
		// and null is returned when the entry is absent.
		ResourceLoader.current = new ResourceLoader("a");
		String name = "" + id;
		byte[] data = ResourceLoader.current.readEntry(name);
		if (data != null) {
			try {
				return new ByteArrayInputStream(data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public static Vector sortByHeight(Vector list) {
		try {
			int size = list.size();
			// Sorts in place, ascending by posY, so later entries paint over earlier ones. For
			// example, posY 40, 10, 25 becomes 10, 25, 40. The same Vector is returned. If an
			// exception occurs, it is printed and the list may be left partly sorted.
			for (int i = 0; i < size - 1; i++) {
				Object head = list.elementAt(i);
				GameObject current = (GameObject) head;
				int next = i + 1;
				while (next < size) {
					Object nextElement = list.elementAt(next);
					GameObject currentElement = (GameObject) nextElement;
					if (current.posY > currentElement.posY) {
						list.setElementAt(current, next);
						list.setElementAt(currentElement, i);
						current = currentElement;
					}
					next++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	public static void drawFocus() {
		// Both selectedRow and selectedCount are reset by clearSelection, which hides the focus
		// frame.
		if (focusImage != null && selectedRow != -1 && selectedCount > 0) {
			focusImage.drawFrameAt(screenClip.z / 2, screenClip.x, screenClip.y, selectedRow, 3);
		}
	}

	public static void setCurrentTile(byte type) {
		// Every actor is made visible again before the new effect is applied. A type of -1 means
		// no particle effect, which matches the initial currentTile.
		for (int i = 0; i < CanvasAvatar.actors.size(); i++) {
			Entity entity = (Entity) CanvasAvatar.actors.elementAt(i);
			entity.visible = true;
		}
		if (type != -1) {
			ParticleEffect particle = new ParticleEffect(type, 0);
			CanvasAvatar.actors.addElement(particle);
		}
		GameMap.currentTile = type;
	}

	public static void enterLevel(byte destLevel, byte destTile, int spawnX, int spawnY) {
		pendingRow = spawnX;
		pendingCol = spawnY;
		lockIndex = -1;
		CanvasAvatar.showExitPrompt();
		// The screen packet is sent only when screen 9 is not already showing.
		if (GameMidlet.screenId != 9) {
			PacketWriter.getInstance().sendIntD(9);
		}
		MessageSender.getInstance().sendPosition(destLevel, destTile);
	}

	private static void setCellRow(int row, byte tileIdx) {
		tileData[row] = tileIdx;
		// Cells in the first grid row get 43 and all others get 6. For example, with columns 20,
		// cell 15 gets 43 and cell 25 gets 6.
		if (row / columns == 0) {
			cellValues[row] = 43;
		} else {
			cellValues[row] = 6;
		}
	}

	private static void setCell(int offset, byte tileData, int cellValue) {
		GameMap.tileData[offset] = tileData;
		cellValues[offset] = (short) cellValue;
	}

	public static void setTileMark(int x, int y) {
		tileData[y * columns + x] = (byte) 51;
	}

	private static void addSpriteAt(int type, int originOffset, int targetId) {
		// No sprites are added while lockIndex is set; enterLevel resets it to -1.
		if (lockIndex == -1) {
			CountdownSprite sp = new CountdownSprite(type,
					cellToX(originOffset) + runLength(originOffset, cellValues),
					cellToY(originOffset) + tileSize - 4);
			sp.targetId = (short) targetId;
			displayList.addElement(sp);
		}
	}

	public static void addBaseSprite(int type, int x, int y, int targetId) {
		if (lockIndex == -1) {
			MapEffect s;
			// Positive types get a CountdownSprite, and zero or negative types get a plain
			// MapEffect.
			if (type > 0) {
				s = new CountdownSprite(type, x, y);
			} else {
				s = new MapEffect(type, x, y, 0, 0);
			}
			s.targetId = (short) targetId;
			displayList.addElement(s);
		}
	}

	private static void copyNeighbor(int index, short[] buf) {
		// A first-column cell copies from its right neighbour, so it never takes the last value of
		// the previous row.
		if (index % columns == 0) {
			buf[index] = buf[index + 1];
		} else {
			buf[index] = buf[index - 1];
		}
	}

	private static void addLabelActor(String label, int x, int y) {
		if (SocketClient.getInstance().connected) {
			displayList.addElement(new NameLabelActor(label, x, y));
		}
	}

	// Writes the sprite's footprint into the tile grid; the tile code depends on the sprite kind.
	private static void stampSprite(MapItem slot, SpriteInfo info) {
		// Frame offsets are relative to the slot's cell. For example, with columns 30, a slot at
		// (4,2) and a frame at (1,0), cell 2*30+5 = 65 is written.
		int tile = info.clipX == 1 ? 79 : info.clipX == 2 ? 67 : 88;
		for (int i = 0; i < info.frames.size(); i++) {
			Position3D p = (Position3D) info.frames.elementAt(i);
			tileData[(slot.posY + p.y) * columns + slot.posX + p.x] = (byte) tile;
		}
	}

	public static void spawnActor(Actor2 a) {
		// A spawnId of -1 means the actor gets no MonsterAi.
		if (a.spawnId != -1) {
			MonsterAi mo = new MonsterAi(a);
			actorList.addElement(mo);
		}
	}

	public static void removeActor(GameObject a) {
		// Clearing the selection first keeps selectedTarget from pointing at an actor that is no
		// longer in actorList.
		if (selectedTarget == a) {
			selectedTarget = null;
		}
		actorList.removeElement(a);
	}

	public static void paintTriggers(NU_MARK_Painter g) {
		if (paintList != null) {
			for (int i = 0; i < paintList.size(); i++) {
				Trigger at = (Trigger) paintList.elementAt(i);
				at.paint(g);
			}
		}
	}

	// Half the pixel width of the run of equal values starting at offset.
	private static int runLength(int offset, short[] data) {
		for (int i = offset; i < data.length; i++) {
			if (data[i] != data[i + 1]) {
				return (i - offset + 1) * tileSize / 2;
			}
		}
		return 0;
	}

	public static SpriteInfo findSpriteInfo(int type) {
		int size = spriteInfos.size();
		for (int i = 0; i < size; i++) {
			SpriteInfo si = (SpriteInfo) spriteInfos.elementAt(i);
			if (si.type == type) {
				return si;
			}
		}
		return null;
	}

	public static void clearSelection() {
		selectedCount = 0;
		GameMidlet.hero.autoMoving = false;
		GameMidlet.hero.moveMode = 0;
		selectedRow = -1;
	}

	// Places a door label along a horizontal or vertical run of equal cells.
	private static void addCellLabel(int cellIndex, byte flag, int itemIndex) {
		// Only flag 0 gets a label. A run to the right is tried first, and a run downward is tried
		// only when the right neighbour differs.
		if (flag == 0) {
			if (cellIndex + 1 < cellValues.length && cellValues[cellIndex] == cellValues[cellIndex + 1]) {
				for (int i = cellIndex; i < cellValues.length; i++) {
					if (cellValues[i] != cellValues[i + 1]) {
						String label = itemIndex != 1 ? Strings.doorLabel : "tho\u00e1t";
						int len = (i - cellIndex + 1) * tileSize / 2;
						int px = cellToX(cellIndex) + len;
						int py = cellToY(cellIndex) + (lockIndex == -1 ? tileSize / 2 : tileSize)
								+ (itemIndex == 2 ? tileSize / 2 : 0);
						addLabelActor(label, px, py);
						break;
					}
				}
			} else if (GameMap.columns + cellIndex < cellValues.length
					&& cellValues[cellIndex] == cellValues[GameMap.columns + cellIndex]) {
				for (int i = cellIndex; i < cellValues.length; i += GameMap.columns) {
					if (cellValues[i] != cellValues[GameMap.columns + i]) {
						String label = itemIndex != 1 ? Strings.doorLabel : "tho\u00e1t";
						int px = cellToX(cellIndex) + 3;
						// The label is placed half a tile per row of the run below the cell's top.
						// For example, a 2-row run with tileSize 24 gives +24.
						int py = cellToY(cellIndex)
								+ ((i - cellIndex) / GameMap.columns + 1) * tileSize / 2;
						addLabelActor(label, px, py);
						break;
					}
				}
			}
		}
	}

	public static void addActor(Actor2 actor) {
		actorList.addElement(actor);
		actor.init();
	}

	public static boolean isBlocked(int x, int y) {
		int cell = cellAt(x, y);
		// Codes 80 and 51 always block; 51 is what setTileMark writes. The sprite footprint codes
		// 79 and 67 from stampSprite, plus 81 and 92, block only while the hero's moveMode is -5.
		// Code 88 never blocks here.
		return cell == 80 || cell == 51
				|| GameMidlet.hero.moveMode == -5 && (cell == 79 || cell == 92 || cell == 81 || cell == 67);
	}

	public static int cellAt(int x, int y) {
		// Returns -2 for an x outside the map or a cell index outside tileData, so callers must
		// treat -2 as "no cell".
		if (x < 0 || x > columns * tileSize) {
			return -2;
		}
		int cy = y / tileSize;
		int cx = x / tileSize;
		int idx = cy * columns + cx;
		return idx >= 0 && idx < tileData.length ? tileData[idx] : -2;
	}

	public static Actor2 findActor(int dbId) {
		for (int i = 0; i < actorList.size(); i++) {
			GameObject a = (GameObject) actorList.elementAt(i);
			// Entries with state 0 are treated as Actor. Entries with state 4 are MonsterAi
			// wrappers, which findMonsterFor looks up instead.
			if (a.state == 0 && ((Actor) a).targetId2 == dbId) {
				return (Actor2) a;
			}
		}
		return null;
	}

	// Moves the selection to the next selectable actor after the current one, wrapping around.
	public static void advanceSelection() {
		if (selectedTarget == null) {
			return;
		}
		loadingFlag = false;
		int size = actorList.size();
		int idx = 0;
		for (int i = 0; i < size; i++) {
			GameObject a = (GameObject) actorList.elementAt(i);
			if (a.state != 4 && a == selectedTarget) {
				idx = i;
				break;
			}
		}

		selectedTarget = null;
		// The scan stops as soon as selectNearbyActor returns true. The wrap-around pass runs only
		// if nothing was selected.
		for (int i = idx + 1; i < size && !selectNearbyActor(i); i++) {
			;
		}
		if (selectedTarget == null) {
			for (int i = 0; i <= idx && !selectNearbyActor(i); i++) {
				;
			}
		}
	}

	public static void removeActorWithAi(Actor2 a) {
		// The actor and its MonsterAi wrapper must both be removed, or the AI would keep driving a
		// removed actor.
		actorList.removeElement(a);
		MonsterAi ai = findMonsterFor(a.targetId2);
		if (ai != null) {
			actorList.removeElement(ai);
		}
	}

	public static int cellIndexAt(int px, int py) {
		// Unlike cellAt, this returns -1 for out of range.
		if (px < 0 || px > columns * tileSize) {
			return -1;
		}
		int offset = py / tileSize * columns + px / tileSize;
		return offset < tileData.length ? offset : -1;
	}

	public static MonsterAi findMonsterFor(int dbId) {
		for (int i = 0; i < actorList.size(); i++) {
			GameObject go = (GameObject) actorList.elementAt(i);
			if (go.state == 4 && ((MonsterAi) go).target.targetId2 == dbId) {
				return (MonsterAi) go;
			}
		}
		return null;
	}

	public static void rebuildMapItems() {
		if (mapItems == null || spriteInfos == null) {
			return;
		}
		for (int i = 0; i < mapItems.size(); i++) {
			MapItem slot = (MapItem) mapItems.elementAt(i);
			stampSprite(slot, findSpriteInfo(slot.spriteIndex));
			// Markers use pixel coordinates, posX*tileSize, while the footprint uses cell
			// coordinates. The list is re-sorted afterwards so the paint order stays by posY.
			MapItem marker = new MapItem(slot.type, slot.posX * tileSize, slot.posY * tileSize, slot.extraA,
					slot.spriteIndex);
			marker.dynamic = slot.dynamic;
			displayList.addElement(marker);
		}
		sortByHeight(displayList);
	}

}
