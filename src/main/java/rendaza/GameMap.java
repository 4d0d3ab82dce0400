/*
 * Keeps the world map of the current level in mostly static fields: a row-major tile grid
 * (tileCodes), a parallel grid of per-cell codes (cellFlags) that mark ground, walls and tap
 * commands, the depth-sorted actor lists and the layered background. loadLevel(int) fills them
 * from pack "a" through openLevelStream and loadMapData, while setMapData and loadLevel() rebuild
 * them from codes already held in tileCodes. Each frame update() moves the camera, walks the
 * player along the cell path navigateToTarget found, updates and sorts the actor lists and emits
 * Triggers, and paint, paintMap, paintBackground and paintActors draw the result. handleTouchInput
 * turns drags into scrolling and a tap into a target point in cameraBounds, and the tapped cell's
 * code decides whether a walk starts; arrive then passes the cell's command to handleTouchCommand.
 * The static fields are shared by all instances, and the constructor and the load methods
 * overwrite them.
 */
package rendaza;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class GameMap {
	public static Vector objectList;
	/** Map objects (MapObject) and portals (MapPortal) of the level loadMapData read last. */
	public static Vector mapObjects = new Vector();
	/**
	 * MapPortal entries of the last level loadMapData read from the pack; each portal lists the
	 * cells (column, row, 1-based level) that lead through it, and both loadMapObjects and command
	 * 83 in handleTouchCommand scan them.
	 */
	public static Vector portals;
    /**
     * The actor currently selected near the player, or null; selectNearbyActor sets it, update
     * clears it once it is sightRange cells or more away, and paintActors draws
     * GameState.arrowImage above it.
     */
    public static GameObject target;
    /**
     * Created by the constructor with a MapViewListener; loadLevel(int) resets its label to
     * Strings.defaultLabel on every level change.
     */
    public static MenuItem background;
	public static Bitmap cloudImage;
	public static Bitmap lampImage;
    /**
     * Fill colour paintBackground uses instead of bgColors while mapVariant is set.
     */
    public static int bgColor;
    /**
     * Despite the name, x and y hold the tapped destination in scaled pixels (map pixels times
     * GameScreen.scale), and z is the focus animation counter that update cycles 0..9 while a walk
     * is shown and drawFocus halves into a frame.
     */
    public static Position3D cameraBounds;
    /**
     * Triggers emitted with priority 2; update advances them and paintBackground draws them over
     * the background layers. clearLists sets it to null and update creates it again on the next
     * emit.
     */
    public static Vector effects;
    /**
     * Triggers emitted with priority 3, advanced by update and drawn by paintTriggers; null until
     * the first emit after clearLists.
     */
    public static Vector effectList;
    /**
     * FrameInfo emitters that update turns into Triggers every interval frames; an emitter is
     * removed when it reaches emitLimit or, for priority 0, when its owner actor is gone.
     */
    public static Vector itemList;
	/**
	 * Frame sheet drawn at the tap target while a walk is in progress; the constructor cuts it
	 * into frames 32 by 11 scaled pixels.
	 */
	private static FrameImage focusImage;
    /**
     * While true, update skips its automatic search for a nearby actor; handleTouchCommand and
     * advanceSelection clear it.
     */
    public static boolean busy;
    /**
     * SpriteInfo list that getSpriteInfo searches by type; rebuildMapItems does nothing while it
     * is null.
     */
    public static Vector items;
    /**
     * MapItem slots whose width and height are a cell column and row; rebuildMapItems stamps each
     * one's footprint into cellFlags and adds a pixel-placed marker for it.
     */
    public static Vector decorations;
    /**
     * Whole-map pictures loaded by loadMapImages; while non-null paintMap draws them side by side
     * instead of the tile grid, and loadLevel(int) skips loading a tile sheet unless the level id
     * is 107.
     */
    public static Bitmap[] frameImages;
    /**
     * Near background layer. Besides being drawn, a non-null value lets the player drag the camera
     * vertically, makes command -1 start the bus, and tells loadBackground whether bgLevel still
     * describes loaded images.
     */
    public static Bitmap bgImage2;
    /**
     * Tile sheet for the tile grid; frameCount is used as the number of tiles per sheet row, so
     * tile code c is drawn from sheet row c / frameCount and column c % frameCount.
     */
    public static FrameImage levelInfo;
    /**
     * Row-major grid of mapCols by mapRows tile codes, cell index = row * mapCols + column; -1
     * leaves a cell undrawn.
     */
    public static short[] tileCodes;
    public static short mapCols;
    public static short mapRows;
    /**
     * One code per cell, parallel to tileCodes: 80 and 51 are ground, 88 is a wall, other values
     * are tap commands; loadMapData keeps its length equal to that of tileCodes.
     */
    public static byte[] cellFlags;
    /**
     * Zero-based id of the loaded level, -1 before the first load; the automatic selection in
     * update waits until it is set.
     */
    public static int levelId = -1;
    /**
     * Background set per zero-based level id, -1 for none; the static block fills it and
     * loadBackground reads it.
     */
    public static byte[] bgIndexes;
    /**
     * Size of a cell in map pixels: 24 for most levels and 12 for level id 107. Screen positions
     * multiply it by GameScreen.scale.
     */
    public static int cellSize;
    /**
     * 0 for day and 1 for night, chosen from the clock in loadLevel(int); it picks background,
     * banner and tile-sheet files and indexes bgColors and the BaseScreen gradient tables.
     */
    public static byte mapType;
    /**
     * Particle effect type applied by setCurrentTile and re-created on each level load; -1 means
     * none and is also required for the stars of spawnParticles.
     */
    public static byte eventState;
    /**
     * Map objects, markers, labels and priority-1 Triggers; paintActors merges it with the other
     * lists by height, and handleTouchInput tests taps against its entries.
     */
    public static Vector actors2;
    /**
     * Actors, their MonsterAi companions and priority-0 Triggers; update sorts it by height after
     * each update pass.
     */
    public static Vector actors;
    /**
     * Third paint list, cast to MovingActor when drawn; update sorts and updates it every frame.
     */
    public static Vector drops;
    /**
     * Drawn per instance from GameUtil.randomBelow(3); 0 switches the star particles off.
     */
    private static int particleMode;
    /**
     * Stars of the sky: x and y in map pixels, z an index into particleColors.
     */
    private static Vector particles;
    private static int[] particleColors;
    private static int[] bgColors;
    /**
     * The mapType the current tile sheet and background were loaded for; -1 forces loadLevel(int)
     * and loadBackground to load them again.
     */
    public static int hintX;
    /**
     * Background set currently loaded into bgImage and bgImage2, or -1 when none is loaded.
     */
    public static int bgLevel;
    /**
     * -1 for levels from the pack. setMapData stores the area here; while it is set addSpriteAt
     * and addBaseSprite add nothing, paintBackground fills with bgColor, vertical dragging is
     * allowed and reset keeps levelInfo.
     */
    public static int mapVariant;
	/**
	 * Bus animation, started with -1 by command -1 and with 1 when a level with a stop loads;
	 * update and paintActors drive it while BounceEffect.active is set.
	 */
	private static BounceEffect bounceEffect;
    /**
     * Extra lift of the far background layer above the map top, chosen per background set by
     * loadBackground.
     */
    private static int bgOffsetY;
    /**
     * Offset of the near background layer's bottom edge below the map top; loadBackground and
     * loadLevel(int) set it.
     */
    static int offsetBase;
    /**
     * Set to 1.0 by the static block; paintMap multiplies the map width by it when deciding
     * whether to black out the sides.
     */
    private static float scaleY;
    /**
     * -1 hides the focus frame; otherwise the transform drawFocus passes, Actor2.DIR_LEFT when the
     * target lies left of the player and 0 otherwise.
     */
    public static int focusTransform;
    /**
     * Index of the next step in cellMarks; update counts it down while the player walks, and a
     * value above 0 also keeps the focus frame visible.
     */
    public static int pathIndex;
    /**
     * Selection distance in whole cells; an actor is near while both axis distances divided by
     * cellSize stay below it.
     */
    private static int sightRange;
    /**
     * fallbackLevel and pendingLevel receive the player's width and height (its position) when the
     * shop and list commands of handleTouchCommand run.
     */
    public static int fallbackLevel;
    public static int pendingLevel;
    private static int frameTimer;
    public static int dragOffset;
    /**
     * Receives the negative list command last run by handleTouchCommand.
     */
    public static int dragDistance;
    /**
     * Set by loadLevel() when the map contains marker code 14, and cleared on every load.
     */
    public static boolean fastMode;
    /**
     * touchX and touchY keep the spawn point passed to enterLevel.
     */
    public static int touchX;
    public static int touchY;
	/**
	 * Far background layer, drawn in tiles that follow the camera.
	 */
	public Bitmap bgImage;
	/**
	 * Six drifting banners: x in hundredths of a pixel, y in pixels, z the index into
	 * bannerImages, code the leftward step per frame in hundredths of a pixel.
	 */
	private Position3D[] bannerSprites;
    /**
     * Parent of each queued cell during the path search in navigateToTarget, indexed like
     * pathQueue.
     */
    private short[] heightMap;
    /**
     * Path found by navigateToTarget, target cell first and start cell last, each packed as column
     * + (row << 8).
     */
    private short[] cellMarks;
	/**
	 * Heads of actors, actors2 and drops compared in each pass of the paint merge in paintActors.
	 */
	private GameObject heroA;
	private GameObject heroB;
	private GameObject heroC;
	/**
	 * actorIndex, effectIndex and frameCounter are the paint merge cursors into actors, actors2
	 * and drops.
	 */
	private int actorIndex;
	/**
	 * Touch position of the previous frame; each drag step is the difference to it.
	 */
	private int lastSnapY;
	private int lastSnapX;
	private int effectIndex;
	/**
	 * Three strip pieces drawn left to right near the top of maps that use frameImages;
	 * loadMapImages loads them, and any of them may be null.
	 */
	private Bitmap cloudLeft, cloudMiddle, cloudRight;
	private int frameCounter;
	/**
	 * Touch position sampled every second frame of a drag; the release compares against it to
	 * measure a fling.
	 */
	private float dragStartY;
	private float dragStartX;
	private long pressFrame;
	/**
	 * Frame number of that sample, so the frames since it give the fling speed; -1 after a
	 * release.
	 */
	private long sampleFrame;
	/**
	 * menuSelection and animTick hold the player's map position when the walk was ordered.
	 */
	private int menuSelection;
	private int animTick;
	/**
	 * effectType and rightLimit are the player's x and y offsets inside its start cell, rightBound
	 * and lastAction the tap's offsets inside the target cell; update uses them to bend the steps
	 * in those rows and columns.
	 */
	private int effectType;
    private int rightLimit;
    private int rightBound;
    private int lastAction;
    /**
     * Path search grid indexed [column][row]; during a search true marks a cell that may not be
     * entered, either because it is not ground or because it is already queued.
     */
    private boolean[][] walkable;
    /**
     * Breadth-first queue of packed cells for navigateToTarget.
     */
    private short[] pathQueue;
	/**
	 * Two banner images, cl0 and cl1 for the current mapType, indexed by a banner's z.
	 */
	private Bitmap[] bannerImages = new Bitmap[2];
    /**
     * Camera scroll the drag steps are added to; it moves along with the camera on every step.
     */
    private float cameraStartY = 0.0F;
    private float cameraStartX = 0.0F;
    /**
     * True from a press inside the screen until the finger is lifted or released.
     */
    private boolean dragging = false;
    /**
     * Counts handleTouchInput calls and serves as the clock for drag sampling and fling speed.
     */
    private long frameCounter2;
    /**
     * -1 when the player starts below the target (larger y), 1 otherwise; update uses it to bend
     * vertical offsets.
     */
    private byte nightFlag = 0;
    /**
     * 1 when the player starts right of the target, -1 otherwise; update uses it for horizontal
     * offsets.
     */
    private byte directionFlag = 0;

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
		// The table becomes bgIndexes, indexed by zero-based level id: the value picks the
		// background set and -1 means none. loadBackground treats ids past these 26 entries as
		// none, except id 107.
		bgIndexes = flags;
		cellSize = 24;
		mapType = 0;
		eventState = (byte) -1;
		actors2 = new Vector();
		actors = new Vector();
		drops = new Vector();
		particleMode = 0;
		particles = new Vector();
		// Four star colours indexed by a star's z, which spawnParticles takes from
		// GameUtil.randomBelow(4).
		particleColors = new int[] { -923826, -1771017, -8593707, -4523018 };
		// Sky fill colours indexed by mapType, used by paintBackground while mapVariant is -1.
		bgColors = new int[] { -10633481, -16777195 };
		hintX = -1;
		bgLevel = -1;
		mapVariant = -1;
		bounceEffect = new BounceEffect();
		bgOffsetY = 0;
		offsetBase = 0;
		new Vector();
		scaleY = 1.0f;
		focusTransform = -1;
		pathIndex = 0;
		// With 3, an actor is near while it is at most two whole cells away on each axis, e.g. up
		// to 71 pixels with cellSize 24, since 72 / 24 = 3.
		sightRange = 3;
		fallbackLevel = -1;
		pendingLevel = -1;
		frameTimer = 0;
		dragOffset = 0;
		dragDistance = -1;
		fastMode = false;
		touchX = -1;
		touchY = -1;
	}

	/**
	 * Creates the map view's menu item, picks the star mode and loads the lamp, cloud and focus
	 * images from the main pack for the current scaleFactor. PackFile.instance is cleared
	 * afterwards, so later loads open their own pack, as openLevelStream does.
	 */
	public GameMap() {
		background = new MenuItem(Strings.defaultLabel, new MapViewListener());
		particleMode = GameUtil.randomBelow(3);
		cellSize = 24;
		PackFile.open2(new StringBuilder(String.valueOf(Strings.main))
				.append(Strings.packSuffixes[CanvasAvatar.scaleFactor]).toString());
		lampImage = PackFile.loadImage("den");
		cloudImage = PackFile.loadImage("s0");
		focusImage = new FrameImage(PackFile.loadImage("focus"), GameScreen.scale * 32,
				GameScreen.scale * 11);
		cameraBounds = new Position3D();
		PackFile.instance = null;
		System.gc();
	}

	public static InputStream openLevelStream(int id) {
		// This replaces PackFile.instance with pack "a". Entries are named by the decimal id,
		// and null is returned when the entry is absent.
		PackFile.instance = new PackFile("a");
		String name = "" + id;
		byte[] data = PackFile.instance.readBytes(name);
		if (data != null) {
			try {
				// The entry is already in memory; loadMapData closes the stream when it has read
				// it.
				return new ByteArrayInputStream(data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Reads one level, the entry "<levelNo>" of pack "a" (see openLevelStream). All numbers are
	 * big-endian, as DataInputStream reads them:
	 * <pre>
	 *   s16  columns                 becomes mapCols
	 *   s16  tile code, columns x mapRows times, row-major: the frame in levelInfo, -1 for none
	 *   s8   cell flag, columns x mapRows times, row-major: 80 ground (walkable, see isWalkable),
	 *        88 wall, 0 nothing, other values the command a tap on the cell runs (-125..-1 lists)
	 *   u8   map object count, then per object (a MapObject of this level):
	 *        s16 column, s16 row, s8 object type, s16 image id (ItemRegistry.findImage)
	 *   u8   portal count, then per portal (a MapPortal):
	 *        UTF name, s16 marker sprite, u8 cell count, then per cell s16 column, s16 row,
	 *        s16 1-based level number the cell lies on (cells on this level become command 83)
	 * </pre>
	 * The row count is not in the data: loadLevel sets mapRows from the level number before it
	 * calls this. A null stream keeps tileCodes, mapCols and mapRows as they are, as when the
	 * house editor or the server sent them. The grid buffers are sized to the map either way.
	 * A level read from the pack also gets its map objects and portals (loadMapObjects, tagged
	 * with the 1-based levelNo, as handleTouchCommand matches them).
	 */
	public final void loadMapData(InputStream stream, int levelNo, boolean fromPack) {
		if (stream != null) {
			DataInputStream in = new DataInputStream(stream);
			try {
				mapCols = in.readShort();
				// mapRows must already hold the row count; for example 40 columns on an 8-row
				// level read 320 tile codes and then 320 flag bytes.
				short[] codes = new short[mapCols * mapRows];
				for (int i = 0; i < codes.length; i++) {
					codes[i] = in.readShort();
				}
				byte[] flags = new byte[codes.length];
				in.readFully(flags);
				// Objects are tagged with levelNo and keep cell coordinates; loadMapObjects
				// converts them to pixels when it places them.
				Vector objects = new Vector();
				for (int i = in.readUnsignedByte(); i > 0; i--) {
					objects.addElement(new MapObject(levelNo, in.readShort(), in.readShort(), in.readByte(), in.readShort()));
				}
				Vector doors = new Vector();
				for (int i = in.readUnsignedByte(); i > 0; i--) {
					MapPortal portal = new MapPortal(in.readUTF(), in.readShort());
					for (int j = in.readUnsignedByte(); j > 0; j--) {
						portal.cells.addElement(new Position3D(in.readShort(), in.readShort(), in.readShort()));
					}
					doors.addElement(portal);
				}
				// The four fields change together only after the whole entry was read, so an
				// IOException leaves them holding the previous level.
				tileCodes = codes;
				cellFlags = flags;
				mapObjects = objects;
				portals = doors;
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
		// Without any grid yet (nothing read and nothing sent) the path grid and objects are not
		// set up.
		if (tileCodes == null) {
			return;
		}
		// A new zeroed flag array keeps cellFlags parallel to tileCodes when tiles arrived without
		// flags or the size changed.
		if (cellFlags == null || cellFlags.length != tileCodes.length) {
			cellFlags = new byte[tileCodes.length];
		}
		// The path-search buffers follow mapCols and mapRows on every call, also when the grid
		// came from the server.
		initPathGrid();
		if (fromPack) {
			loadMapObjects(levelNo);
		}
	}

	/**
	 * True where an actor may not stand: the map position (x, y) is not a walkable cell.
	 */
	public static boolean isBlocked(int x, int y) {
		return !isWalkable(x, y);
	}

	/**
	 * Sorts the Vector in place by ascending height (the y used as paint depth): for each position
	 * i, any later element with a smaller height is swapped in, so position i ends with the
	 * minimum, and equal heights are never swapped. The same Vector is returned; an element that
	 * is not a GameObject ends the sort with a printed stack trace. Example: heights 30, 10, 20
	 * become 10, 30, 20 after i = 0 and 10, 20, 30 after i = 1.
	 */
	public static Vector sortActors(Vector list) {
		try {
			int size = list.size();
			for (int i = 0; i < size - 1; i++) {
				Object head = list.elementAt(i);
				GameObject current = (GameObject) head;
				int next = i + 1;
				while (next < size) {
					Object nextElement = list.elementAt(next);
					GameObject currentElement = (GameObject) nextElement;
					if (current.height > currentElement.height) {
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
		// Both focusTransform and pathIndex are reset by clearSelection, which hides the focus
		// frame.
		if (focusImage != null && focusTransform != -1 && pathIndex > 0) {
			// The frame index is cameraBounds.z / 2, so the 0..9 counter kept by update gives
			// frames 0 to 4; the point is in scaled pixels and the anchor is 3.
			focusImage.drawFrameAt(cameraBounds.z / 2, cameraBounds.x, cameraBounds.y, focusTransform, 3);
		}
	}

	public static void setCurrentTile(byte type) {
		// Every actor is made visible again before the new effect is applied. A type of -1 means
		// no particle effect, which matches the initial eventState.
		for (int i = 0; i < CanvasAvatar.actors.size(); i++) {
			Entity entity = (Entity) CanvasAvatar.actors.elementAt(i);
			entity.visible = true;
		}
		if (type != -1) {
			ParticleEffect particle = new ParticleEffect(type, 0);
			// The effect joins CanvasAvatar.actors, which loadLevel(int) empties; loadLevel(int)
			// re-creates it from eventState on levels with a background set.
			CanvasAvatar.actors.addElement(particle);
		}
		GameMap.eventState = type;
	}

	/**
	 * Prepares a move to destLevel: keeps the spawn point in touchX and touchY, allows sprite
	 * placement again by clearing mapVariant, shows the exit prompt and sends the destination
	 * level and tile through MessageSender.sendPosition.
	 */
	public static void enterLevel(byte destLevel, byte destTile, int spawnX, int spawnY) {
		touchX = spawnX;
		touchY = spawnY;
		mapVariant = -1;
		CanvasAvatar.showExitPrompt();
		// Screen code 9 is sent first only when the midlet is showing another screen.
		if (GameMidlet.screenId != 9) {
			PacketWriter.getInstance().sendIntD(9);
		}
		MessageSender.getInstance().sendPosition(destLevel, destTile);
	}

	/**
	 * row is a flat cell index: its flag becomes tileIdx, and its tile code is 43 when it lies in
	 * the first map row (index / mapCols == 0) and 6 otherwise. Example: with 40 columns, index 39
	 * gets 43 and index 40 gets 6.
	 */
	private static void setCellRow(int row, byte tileIdx) {
		cellFlags[row] = tileIdx;
		if (row / mapCols == 0) {
			tileCodes[row] = 43;
		} else {
			tileCodes[row] = 6;
		}
	}

	/**
	 * Writes one cell's flag and tile code at a flat index; loadLevel() calls it for marker cells.
	 */
	private static void setCellValue(int offset, byte tileData, int cellValue) {
		GameMap.cellFlags[offset] = tileData;
		tileCodes[offset] = (short) cellValue;
	}

	/**
	 * Marks the cell at column x, row y with code 51, which isWalkable treats like ground; x and y
	 * must be a column and row inside the grid.
	 */
	public static void setTileMark(int x, int y) {
		cellFlags[y * mapCols + x] = (byte) 51;
	}

	private static void addSpriteAt(int type, int originOffset, int targetId) {
		// No sprites are added while mapVariant is set; enterLevel resets it to -1.
		if (mapVariant == -1) {
			// The sprite is centred on the run of equal tile codes starting at the cell and stands
			// 4 pixels above the cell's bottom. Example: mapCols 40, cellSize 24, index 85 with a
			// 3-cell run: x = 120 + 36 = 156, y = 48 + 20 = 68.
			CountdownSprite sp = new CountdownSprite(type,
					cellToX(originOffset) + runLength(originOffset, tileCodes),
					cellToY(originOffset) + cellSize - 4);
			sp.targetId = (short) targetId;
			actors2.addElement(sp);
		}
	}

	/**
	 * Adds a sprite at map pixel (x, y) unless mapVariant is set: a positive type makes a
	 * CountdownSprite, zero or negative a MapEffect. targetId is stored for tap handling, where -1
	 * makes handleTouchInput skip the object.
	 */
	public static void addBaseSprite(int type, int x, int y, int targetId) {
		if (mapVariant == -1) {
			MapEffect s;
			if (type > 0) {
				s = new CountdownSprite(type, x, y);
			} else {
				s = new MapEffect(type, x, y, 0, 0);
			}
			s.targetId = (short) targetId;
			actors2.addElement(s);
		}
	}

	/**
	 * Replaces the code at index with its left neighbour's, or its right neighbour's in column 0,
	 * so a marker cell shows the tile around it. Example: with 40 columns, index 80 copies index
	 * 81 and index 85 copies index 84.
	 */
	private static void copyNeighbor(int index, short[] buf) {
		if (index % mapCols == 0) {
			buf[index] = buf[index + 1];
		} else {
			buf[index] = buf[index - 1];
		}
	}

	/**
	 * Labels are added only while the socket client is connected.
	 */
	private static void addLabelActor(String label, int x, int y) {
		if (SocketClient.getInstance().connected) {
			actors2.addElement(new NameLabelActor(label, x, y));
		}
	}

	// Writes the sprite's footprint into the tile grid; the tile code depends on the sprite kind.
	private static void stampSprite(MapItem slot, SpriteInfo info) {
		int tile = info.layer == 1 ? 79 : info.layer == 2 ? 67 : 88;
		for (int i = 0; i < info.frames.size(); i++) {
			Position3D p = (Position3D) info.frames.elementAt(i);
			// Each frame entry is an offset in cells from the slot's cell (width as column, height
			// as row); 79 and 67 can be entered only during a path walk (see isWalkable) and 88
			// never. Example: slot (10, 3), offset (1, 0), 40 columns writes index 3 * 40 + 11 =
			// 131.
			cellFlags[(slot.height + p.y) * mapCols + slot.width + p.x] = (byte) tile;
		}
	}

	/**
	 * Only actors with a map slot get a MonsterAi; removeActorWithAi later finds it through
	 * findMonsterFor.
	 */
	public static void spawnActor(Actor2 a) {
		if (a.mapSlot != -1) {
			MonsterAi mo = new MonsterAi(a);
			actors.addElement(mo);
		}
	}

	public static void removeActor(GameObject a) {
		// Clearing the selection first keeps target from pointing at an actor that is no
		// longer in actors.
		if (target == a) {
			target = null;
		}
		actors.removeElement(a);
	}

	/**
	 * Draws the priority-3 Triggers that update emits and advances.
	 */
	public static void paintTriggers(Painter2 g) {
		if (effectList != null) {
			for (int i = 0; i < effectList.size(); i++) {
				Trigger at = (Trigger) effectList.elementAt(i);
				at.paint(g);
			}
		}
	}

	// Half the pixel width of the run of equal values starting at offset.
	private static int runLength(int offset, short[] data) {
		for (int i = offset; i < data.length; i++) {
			if (i + 1 >= data.length || data[i] != data[i + 1]) {
				// Example: cellSize 24 with data[10..12] equal and data[13] different gives (12 -
				// 10 + 1) * 24 / 2 = 36. The scan walks the flat array, so a run may continue past
				// the end of a row.
				return (i - offset + 1) * cellSize / 2;
			}
		}
		// Reached only when offset is at or past the end of data.
		return 0;
	}

	/**
	 * Linear search returning the first SpriteInfo of the type, or null; items must be non-null.
	 */
	public static SpriteInfo getSpriteInfo(int type) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			SpriteInfo si = (SpriteInfo) items.elementAt(i);
			if (si.type == type) {
				return si;
			}
		}
		return null;
	}

	/**
	 * Ends a walk: no path steps left, player mode 0 so isWalkable stops accepting footprint
	 * codes, and the focus frame hidden.
	 */
	public static void clearSelection() {
		pathIndex = 0;
		GameMidlet.player.canBypass = false;
		GameMidlet.player.mode = 0;
		focusTransform = -1;
	}

	// Places a door label along a horizontal or vertical run of equal cells.
	private static void addCellLabel(int cellIndex, byte flag, int itemIndex) {
		// Only flag 0 places a label. A horizontal run is tried first; the label text is
		// Strings.join unless itemIndex is 1.
		if (flag == 0) {
			if (cellIndex + 1 < tileCodes.length && tileCodes[cellIndex] == tileCodes[cellIndex + 1]) {
				for (int i = cellIndex; i < tileCodes.length; i++) {
					if (tileCodes[i] != tileCodes[i + 1]) {
						String label = itemIndex != 1 ? Strings.join : "tho\u00e1t";
						// len is half the run's width, so px is the run's centre; py is half a
						// cell below the cell's top, a full cell when mapVariant is set, plus
						// another half cell for itemIndex 2. Example: a 4-cell run with cellSize
						// 24 gives len 48.
						int len = (i - cellIndex + 1) * cellSize / 2;
						int px = cellToX(cellIndex) + len;
						int py = cellToY(cellIndex) + (mapVariant == -1 ? cellSize / 2 : cellSize)
								+ (itemIndex == 2 ? cellSize / 2 : 0);
						addLabelActor(label, px, py);
						break;
					}
				}
			} else if (GameMap.mapCols + cellIndex < tileCodes.length
					&& tileCodes[cellIndex] == tileCodes[GameMap.mapCols + cellIndex]) {
				// Vertical runs step by mapCols and put the label 3 pixels right of the cell's
				// left edge.
				for (int i = cellIndex; i < tileCodes.length; i += GameMap.mapCols) {
					if (tileCodes[i] != tileCodes[GameMap.mapCols + i]) {
						String label = itemIndex != 1 ? Strings.join : "tho\u00e1t";
						int px = cellToX(cellIndex) + 3;
						// The label is placed half a tile per row of the run below the cell's top.
						// For example, a 2-row run with cellSize 24 gives +24.
						int py = cellToY(cellIndex)
								+ ((i - cellIndex) / GameMap.mapCols + 1) * cellSize / 2;
						addLabelActor(label, px, py);
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds the actor and, if it has a map slot, its MonsterAi after it.
	 */
	public static void addActor(Actor2 actor) {
		actors.addElement(actor);
		spawnActor(actor);
	}

	public static boolean isWalkable(int x, int y) {
		int cell = cellCode(x, y);
		// Codes 80 (ground) and 51 are always walkable; 51 is what setTileMark writes. The sprite
		// footprint codes 79 and 67 from stampSprite, plus 81 and 92, are walkable only while the
		// hero's moveMode is -5, walking a found path to them. Code 88 (wall) never is.
		return cell == 80 || cell == 51
				|| GameMidlet.player.mode == -5 && (cell == 79 || cell == 92 || cell == 81 || cell == 67);
	}

	public static int cellCode(int x, int y) {
		// Returns -2 for an x outside the map or a cell index outside cellFlags, so callers must
		// treat -2 as "no cell".
		if (x < 0 || x >= mapCols * cellSize) {
			return -2;
		}
		// Example: mapCols 40, cellSize 24, (100, 50) gives column 4, row 2 and index 84. Java
		// division truncates toward zero, so y from -23 to -1 also reads row 0.
		int cy = y / cellSize;
		int cx = x / cellSize;
		int idx = cy * mapCols + cx;
		return idx >= 0 && idx < cellFlags.length ? cellFlags[idx] : -2;
	}

	/**
	 * Returns the first actor in state 0 (an Actor2) whose targetId2 equals dbId, or null; entries
	 * in other states, such as a MonsterAi, are skipped.
	 */
	public static Actor2 findActor(int dbId) {
		for (int i = 0; i < actors.size(); i++) {
			GameObject a = (GameObject) actors.elementAt(i);
			if (a.state == 0 && ((Actor) a).targetId2 == dbId) {
				return (Actor2) a;
			}
		}
		return null;
	}

	// Moves the selection to the next selectable actor after the current one, wrapping around.
	public static void advanceSelection() {
		if (target == null) {
			return;
		}
		busy = false;
		int size = actors.size();
		// When the target is not found outside state 4, the forward scan starts after index 0.
		int idx = 0;
		for (int i = 0; i < size; i++) {
			GameObject a = (GameObject) actors.elementAt(i);
			if (a.state != 4 && a == target) {
				idx = i;
				break;
			}
		}

		// target is cleared first because selectNearbyActor sets it on success; the wrap-around
		// scan includes the old index, so the same actor is picked again when it is the only one
		// near, and target stays null when none is.
		target = null;
		for (int i = idx + 1; i < size && !selectNearbyActor(i); i++) {
			;
		}
		if (target == null) {
			for (int i = 0; i <= idx && !selectNearbyActor(i); i++) {
				;
			}
		}
	}

	/**
	 * Removes the actor and the MonsterAi whose owner has the same targetId2.
	 */
	public static void removeActorWithAi(Actor2 a) {
		actors.removeElement(a);
		MonsterAi ai = findMonsterFor(a.targetId2);
		if (ai != null) {
			actors.removeElement(ai);
		}
	}

	/**
	 * Returns the flat cell index of map pixel (px, py), or -1 when px lies outside 0..mapCols *
	 * cellSize or the index is past the grid. Example: (100, 50) with 40 columns and cellSize 24
	 * gives 2 * 40 + 4 = 84.
	 */
	public static int cellIndexAt(int px, int py) {
		if (px < 0 || px > mapCols * cellSize) {
			return -1;
		}
		int offset = py / cellSize * mapCols + px / cellSize;
		return offset < cellFlags.length ? offset : -1;
	}

	/**
	 * Entries in state 4 are MonsterAi objects; the first whose owner's targetId2 equals dbId is
	 * returned, or null.
	 */
	public static MonsterAi findMonsterFor(int dbId) {
		for (int i = 0; i < actors.size(); i++) {
			GameObject go = (GameObject) actors.elementAt(i);
			if (go.state == 4 && ((MonsterAi) go).owner.targetId2 == dbId) {
				return (MonsterAi) go;
			}
		}
		return null;
	}

	/**
	 * Stamps each decoration's footprint into cellFlags and adds one marker per slot to actors2;
	 * getSpriteInfo must find a SpriteInfo for every slot's spriteIndex.
	 */
	public static void rebuildMapItems() {
		if (decorations == null || items == null) {
			return;
		}
		for (int i = 0; i < decorations.size(); i++) {
			MapItem slot = (MapItem) decorations.elementAt(i);
			stampSprite(slot, getSpriteInfo(slot.spriteIndex));
			// Markers use pixel coordinates, posX*cellSize, while the footprint uses cell
			// coordinates. The list is re-sorted afterwards so the paint order stays by posY.
			MapItem marker = new MapItem(slot.type, slot.width * cellSize, slot.height * cellSize, slot.extraA,
					slot.spriteIndex);
			marker.dynamic = slot.dynamic;
			actors2.addElement(marker);
		}
		sortActors(actors2);
	}


    /**
     * A walk to a tapped cell has ended: a place there (a door, a shop, a board...) runs its command.
     */
    public static void arrive() {
        // cameraBounds holds scaled pixels, so dividing by GameScreen.scale gives the map pixel
        // the walk ended on.
        int x = cameraBounds.x / GameScreen.scale;
        int y = cameraBounds.y / GameScreen.scale;
        // Only cells whose code is in one of the two command sets run a command; ground and walls
        // do nothing.
        if (isSpecialCommand(cellCode(x, y)) || isInteractCommand(cellCode(x, y))) {
            handleTouchCommand(x, y);
        }
    }

    /**
     * Handles a tap on the map and returns true only when it ran a command. Commands that end with
     * break fall through to handled = true after the switch, unknown codes return false, and code
     * 54 returns whatever the renderer's map tap (screenRenderer.inBounds) reports.
     */
    public static boolean handleTouchCommand(int touchX, int touchY) {
        // Default ranking type; command 89 may change it.
        int rankingType = 2;
        boolean handled = false;
        busy = false;
        // touchX and touchY here are map pixels; these parameters hide the static fields of the
        // same name.
        int command = cellCode(touchX, touchY);
        // While a tutorial is open, only the commands that TutorialScreen.isExpectedKey accepts get
        // through. Everything else is dropped and the tap counts as unhandled.
        if (CanvasAvatar.softKeys != null) {
            if (!TutorialScreen.isExpectedKey(command)) {
                return handled;
            }
        }
        // A code of -2 means the touch maps to no command. Taps are also ignored while a level
        // loads (panelState 0).
        if (command != -2 && CanvasAvatar.panelState != 0) {
            dispatch: switch (command) {
                // Code -1 closes menus and, on level id 25, resets the farm flags before choosing
                // between the bus and GameState.onResume.
                case -1:
                    {
                        GameState.getInstance();
                        GameState.closeMenus();
                        if (levelId == 25) {
                            FarmScreen.getInstance();
                            FarmScreen.resetFlags();
                        }
                        // With a background image loaded, a stop's cell calls the bus
                        // (BounceEffect), which takes the player away, instead of opening the main menu.
                        if (bgImage2 != null) {
                            bounceEffect.start((byte) -1);
                            break;
                        }
                        GameState.getInstance().onResume();
                        break;
                    }
                // These codes name a destination: the code itself goes to sendPosition with tile
                // -1, e.g. a cell of code 5 sends 5.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                    {
                        GameState.getInstance();
                        GameState.closeMenus();
                        MessageSender.getInstance().sendPosition(command, -1);
                        break;
                    }
                // Codes 9, 12 and 17 only show Strings.featureLockedText.
                case 9:
                    CanvasAvatar.showMessage(Strings.featureLockedText);
                    break;
                case 10:
                    {
                        CanvasAvatar.clearDialogs();
                        GameState.getInstance();
                        GameState.closeMenus();
                        // Setting hintX to -1 makes it differ from any mapType, so the next
                        // loadBackground reloads the background images.
                        hintX = -1;
                        MessageSender.getInstance().sendPosition(10, -1);
                        break;
                    }
                case 12:
                    CanvasAvatar.showMessage(Strings.featureLockedText);
                    break;
                case 17:
                    CanvasAvatar.showMessage(Strings.featureLockedText);
                    break;
                case 19:
                    {
                        CanvasAvatar.clearDialogs();
                        GameState.getInstance();
                        GameState.closeMenus();
                        hintX = -1;
                        MessageSender.getInstance().sendPosition(19, -1);
                        break;
                    }
                // Codes 20 and 23 send a request to the server and close dialogs.
                case 20:
                    PacketWriter.getInstance().requestList((short) 0);
                    CanvasAvatar.clearDialogs();
                    break;
                case 21:
                    TileMapScreen.getInstance().clearItems();
                    break;
                case 23:
                    PacketWriter.getInstance().requestInfo(9);
                    CanvasAvatar.clearDialogs();
                    break;
                case 24:
                    // When the cached farm belongs to the player, code 24 reapplies the cached
                    // state; otherwise it closes dialogs and asks to visit the player's own farm.
                    if (FarmScreen.plots != null && FarmScreen.farmId == GameMidlet.player.targetId2) {
                        FarmScreen.getInstance().applyWorldState(FarmScreen.farmId, FarmScreen.plots,
                                FarmScreen.animals, FarmScreen.roundTurn, FarmScreen.turn,
                                FarmScreen.targetSlot, FarmScreen.remainingTime);
                        break;
                    }
                    CanvasAvatar.clearDialogs();
                    FarmScreen.getInstance().setVisitState(GameMidlet.player.targetId2, true);
                    break;
                case 25:
                    FarmScreen.getInstance().onResume();
                    break;
                case 27:
                case 56:
                    // The actor menu opens only in game mode 8 and outside level ids 18, 108 and
                    // 109; elsewhere the tap still counts as handled.
                    if (levelId != 18 && levelId != 109 && levelId != 108 && GameMidlet.gameMode == 8) {
                        GameState.getInstance().showActorMenu(GameMidlet.player);
                    }
                    break;
                case 28:
                    FarmScreen.getInstance().showStorageUpgrade();
                    break;
                case 29:
                    CanvasAvatar.clearDialogs();
                    // Code 29 sends GameState.selectedItem as a short.
                    MessageSender.getInstance().sendShort(GameState.selectedItem);
                    break;
                case 52:
                    FarmScreen.getInstance().showStorageMenu2();
                    break;
                case 53:
                    {
                        FarmScreen.getInstance();
                        FarmScreen.leaveHouse();
                        break;
                    }
                case 54:
                    return BattleScreen3.getInstance().startMove(touchX, touchY);
                case 55:
                    {
                        CanvasAvatar.clearDialogs();
                        PacketWriter service = PacketWriter.getInstance();
                        GameUtil.debugLog("requestChargeMoneyInfo");
                        // Packet -23 carries no body; it is sent right after it is begun.
                        service.beginPacket((byte) -23);
                        service.send();
                        break;
                    }
                // Codes 57, 58, 59, 62, 63 and 64 open GameState tabs 1, 2, 3, 6, 7 and 8; 57 and
                // 62 close menus first.
                case 57:
                    {
                        GameState.getInstance();
                        GameState.closeMenus();
                        GameState.getInstance();
                        GameState.openTab((byte) 1);
                        break;
                    }
                case 58:
                    {
                        GameState.getInstance();
                        GameState.openTab((byte) 2);
                        break;
                    }
                case 59:
                    {
                        GameState.getInstance();
                        GameState.openTab((byte) 3);
                        break;
                    }
                case 62:
                    {
                        GameState.getInstance();
                        GameState.closeMenus();
                        GameState.getInstance();
                        GameState.openTab((byte) 6);
                        break;
                    }
                case 63:
                    {
                        GameState.getInstance();
                        GameState.openTab((byte) 7);
                        break;
                    }
                case 64:
                    {
                        GameState.getInstance();
                        GameState.openTab((byte) 8);
                        break;
                    }
                case 68:
                case 69:
                case 70:
                    {
                        TileMapScreen travelManager = TileMapScreen.getInstance();
                        // Codes 68, 69 and 70 become travel modes 1, 2 and 3.
                        command -= 67;
                        travelManager.setMode(command);
                        break;
                    }
                case 71:
                    CanvasAvatar.clearDialogs();
                    PacketWriter.getInstance().requestAction((byte) -1);
                    break;
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                    {
                        // Before a shop opens, the level id goes to GameState.returnMapId and the
                        // player's position to fallbackLevel and pendingLevel; the shop index is
                        // the code minus 72, 0 to 5.
                        GameState.returnMapId = levelId;
                        fallbackLevel = GameMidlet.player.width;
                        pendingLevel = GameMidlet.player.height;
                        // Shop index 2 (code 74) under client type 1 requests list 4 instead of
                        // opening the shop.
                        if (command - 72 == 2 && CanvasAvatar.clientType == 1) {
                            CanvasAvatar.clearDialogs();
                            GameState.requestMode = 1;
                            GameState.requestPage = 0;
                            PacketWriter.getInstance().requestList((short) 4);
                            break;
                        }
                        GameState.getInstance();
                        GameState.openShop(command - 72);
                        break;
                    }
                case 78:
                    GameState.getInstance().showInput(Strings.numberLabel, 5);
                    break;
                case 83:
                    {
                        GameMap currentMap = CanvasAvatar.viewport;
                        // Portal cells are compared in whole cells.
                        int cellX = touchX / cellSize;
                        int cellY = touchY / cellSize;
                        if (portals != null) {
                            for (int portalIndex = 0; portalIndex < portals.size(); portalIndex++) {
                                MapPortal portal = (MapPortal) portals.elementAt(portalIndex);
                                for (int cellIndex = 0; cellIndex < portal.cells.size(); cellIndex++) {
                                    Position3D cell = (Position3D) portal.cells.elementAt(cellIndex);
                                    // A portal cell matches only when its tag equals levelId + 1.
                                    // Only the first matching cell opens a confirm dialog, and
                                    // break dispatch leaves the switch so the tap still counts as
                                    // handled.
                                    if (cell.x == cellX && cell.y == cellY && levelId + 1 == cell.z) {
                                        CanvasAvatar.showDialog(portal.name, new EnterPortalAction(portal));
                                        break dispatch;
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 84:
                    {
                        FarmScreen.getInstance();
                        FarmScreen.startAction((byte) 2, -1);
                        break;
                    }
                case 85:
                    {
                        FarmScreen.getInstance();
                        FarmScreen.startAction((byte) 3, -1);
                        break;
                    }
                case 86:
                    {
                        // Codes 86 and 87 place an item at the tapped cell, given as a flat index
                        // offset from an origin cell. Example: with 40 columns, tapped index 205
                        // and origin 163 give 42, one row down and two columns right.
                        int target = cellIndexAt(touchX, touchY);
                        int origin = cellIndexAt(FarmScreen.playerPos.x, FarmScreen.playerPos.y);
                        FarmScreen.getInstance().placeItem(2, target - origin, FarmScreen.actionArg);
                        break;
                    }
                case 87:
                    {
                        int target = cellIndexAt(touchX, touchY);
                        int origin = cellIndexAt(FarmScreen.fifthTarget.x, FarmScreen.fifthTarget.y);
                        FarmScreen.getInstance().placeItem(1, target - origin, FarmScreen.actionArg);
                        break;
                    }
                case 89:
                    // Ranking type 1 on level ids 108 and 109, 2 on level id 13, 3 elsewhere.
                    if (levelId != 108 && levelId != 109) {
                        if (levelId != 13) {
                            rankingType = 3;
                        }
                    } else {
                        rankingType = 1;
                    }
                    PacketWriter.getInstance().requestRanking(rankingType);
                    CanvasAvatar.clearDialogs();
                    break;
                case 93:
                    GameState.getInstance().showInput(Strings.numberLabel, 4);
                    break;
                case 94:
                    PacketWriter.getInstance().requestRanking(4);
                    CanvasAvatar.clearDialogs();
                    break;
                case 95:
                    CanvasAvatar.clearDialogs();
                    // Codes 95 and 96 store the player's position in FarmScreen.returnX and
                    // returnY before opening the farm view.
                    FarmScreen.returnX = GameMidlet.player.width;
                    FarmScreen.returnY = GameMidlet.player.height;
                    FarmScreen.getInstance().refresh();
                    break;
                case 96:
                    CanvasAvatar.clearDialogs();
                    FarmScreen.returnX = GameMidlet.player.width;
                    FarmScreen.returnY = GameMidlet.player.height;
                    FarmScreen.getInstance().showStorageMenu2();
                    break;
                case 97:
                    {
                        FarmScreen.getInstance();
                        FarmScreen.showAnimalMenu();
                        break;
                    }
                case 98:
                    FarmScreen.getInstance().refresh();
                    break;
                case 100:
                    {
                        GameState.getInstance();
                        GameState.openPanel(5);
                        break;
                    }
                case 101:
                    {
                        GameState.getInstance();
                        GameState.openPanel(6);
                        break;
                    }
                case 103:
                    {
                        GameState.getInstance();
                        GameState.openPanel(3);
                        break;
                    }
                case 104:
                    {
                        GameState.getInstance();
                        GameState.openPanel(4);
                        break;
                    }
                case 107:
                    CanvasAvatar.clearDialogs();
                    GameState.returnMapId = levelId;
                    fallbackLevel = GameMidlet.player.width;
                    pendingLevel = GameMidlet.player.height;
                    PacketWriter.getInstance().requestInfo(12);
                    break;
                case 108:
                case 109:
                    CanvasAvatar.clearDialogs();
                    GameState.requestMode = 1;
                    GameState.requestPage = 0;
                    fallbackLevel = GameMidlet.player.width;
                    pendingLevel = GameMidlet.player.height;
                    PacketWriter.getInstance().requestList((short) 4);
                    break;
                case 110:
                    CanvasAvatar.clearDialogs();
                    GameState.select(GameMidlet.player);
                    break;
                case 111:
                    {
                        CanvasAvatar.clearDialogs();
                        PacketWriter service = PacketWriter.getInstance();
                        // Packet -105 is sent empty.
                        service.beginPacket((byte) -105);
                        service.send();
                        break;
                    }
                case 112:
                    // Code 112 is ignored while the player is already in action state 14;
                    // navigateToTarget leaves that state.
                    if (GameMidlet.player.actionState != 14) {
                        TileMapScreen.getInstance().savedX = GameMidlet.player.width;
                        TileMapScreen.getInstance().savedY = GameMidlet.player.height;
                        GameUtil.debugLog("pppppppppppppppppp: " + TileMapScreen.getInstance().savedX + "       "
                                + TileMapScreen.getInstance().savedY + "       "
                                + (touchX / cellSize * cellSize + cellSize / 2 + 1) + "     "
                                + (touchY / cellSize * cellSize + 5));
                        // The target is the tapped cell's centre plus one pixel across and 5
                        // pixels below its top. Example: cellSize 24 and tap (100, 50): x = 96 +
                        // 12 + 1 = 109, y = 48 + 5 = 53. The old position stays in
                        // TileMapScreen.savedX and savedY, where navigateToTarget puts the player
                        // back.
                        GameMidlet.player.moveTo(touchX / cellSize * cellSize + cellSize / 2 + 1,
                                touchY / cellSize * cellSize + 5);
                        GameState.getInstance();
                        GameState.setSelection(GameMidlet.player.width, GameMidlet.player.height,
                                GameMidlet.player.defaultDir);
                        GameMidlet.player.setState((byte) 14);
                        GamePacketSender.getInstance().sendActionCode(14);
                    }
                    break;
                default:
                    // Codes from -125 to -1 are list requests shifted by 125
                    if (command >= -125 && command < 0) {
                        CanvasAvatar.clearDialogs();
                        // Example: code -120 requests list 5; dragDistance keeps the raw code
                        // -120.
                        dragDistance = command;
                        PacketWriter service = PacketWriter.getInstance();
                        command += 125;
                        service.requestList((short) command);
                        return true;
                    }
                    // A wall cell (88) in the top row while the player is not enabled: with a
                    // guide active the player is enabled, otherwise packet 92 is sent once,
                    // tracked by GameState.guideRequested. Every path here returns false.
                    if (!GameMidlet.player.enabledFlag && touchY / cellSize == 0 && command == 88) {
                        if (GameState.guideActive) {
                            GameMidlet.player.enabledFlag = true;
                            return handled;
                        }
                        MessageSender mapService = MessageSender.getInstance();
                        if (!GameState.guideRequested) {
                            GameState.guideRequested = true;
                            mapService.beginPacket((byte) 92);
                            mapService.send();
                            return handled;
                        }
                    }
                    return handled;
            }
            // Every case that ends with break, including the portal lookup, reaches here.
            handled = true;
        }
        return handled;
    }

    /**
     * map is the zero-based level id. Ids without a background set clear every background image
     * and bgLevel; otherwise the files of set bgIndexes[map] for the current mapType are loaded
     * and the layer offsets chosen. Id 107 always uses set 0.
     */
    private void loadBackground(int map) {
        if (map != 107 && (map < 0 || map >= bgIndexes.length || bgIndexes[map] == -1)) {
            bgLevel = -1;
            bgImage2 = null;
            bgImage = null;
            bannerImages = null;
        } else {
            // A missing near layer makes bgLevel -1 so the images below load again.
            if (bgImage2 == null) {
                bgLevel = -1;
            }
            // Images are reloaded only for map 107, when the background index changes, or when the
            // map type differs from hintX.
            if (map == 107 || bgLevel != bgIndexes[map] || hintX != mapType) {
                byte bgIndex;
                if (map == 107) {
                    bgIndex = 0;
                } else {
                    bgIndex = bgIndexes[map];
                }
                bgLevel = bgIndex;
                // File names join the set and the mapType, e.g. set 1 at night gives
                // /bgHD/may11.png for the far layer and /bgHD/11.png for the near one.
                bgImage = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/bgHD/may")
                        .append(bgIndex).append(mapType).append(".png").toString());
                bgImage2 = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/bgHD/")
                        .append(bgIndex).append(mapType).append(".png").toString());
                bannerImages = new Bitmap[2];
                for (int iconIndex = 0; iconIndex < 2; iconIndex++) {
                    bannerImages[iconIndex] = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath()))
                            .append("/iconMenu/cl").append(iconIndex).append(mapType).append(".png").toString());
                }
                // Offsets in units of GameScreen.scale: set 1 lifts the far layer 25 and puts the
                // near layer's bottom 20 below the map top; set 0 uses 20 and 2, or 0 and 24 on id
                // 107; set 2 uses 10 and 15; set 3 lifts 33, or 21 with the near layer at 12 at
                // night.
                bgOffsetY = 0;
                offsetBase = 0;
                if (bgLevel == 1) {
                    bgOffsetY = GameScreen.scale * 25;
                    offsetBase += GameScreen.scale * 20;
                    return;
                }
                if (bgLevel == 0) {
                    bgOffsetY = GameScreen.scale * 20;
                    offsetBase = GameScreen.scale * 2;
                    if (map == 107) {
                        bgOffsetY -= GameScreen.scale * 20;
                        offsetBase += GameScreen.scale * 22;
                    }
                    return;
                }
                if (bgLevel == 2) {
                    bgOffsetY = GameScreen.scale * 10;
                    offsetBase = GameScreen.scale * 15;
                    return;
                }
                if (bgLevel == 3) {
                    bgOffsetY = GameScreen.scale * 33;
                    if (mapType == 1) {
                        offsetBase = GameScreen.scale * 12;
                        bgOffsetY -= GameScreen.scale * 12;
                    }
                }
            }
        }
    }

    /**
     * Returns true when the actor is within sightRange cells of the player on both axes. Actors of
     * type 4 and 6 and the player itself never count.
     */
    private static boolean selectNearbyActor(int index) {
        Actor actor = (Actor) actors.elementAt(index);
        boolean near;
        // The cell distance uses integer division. With cellSize 24 and sightRange 2, a gap of 47
        // pixels is 1 cell and passes, while 48 pixels is 2 cells and fails.
        if (actor.state != 4 && actor != GameMidlet.player && actor.state != 6
                && Math.abs(actor.width - GameMidlet.player.width) / cellSize < sightRange
                && Math.abs(actor.height - GameMidlet.player.height) / cellSize < sightRange) {
            // A blocked state-0 Actor2 still counts as near but is not selected; actors in other
            // states become target without changing GameState.selectedActor.
            if (actor.state != 0 || !((Actor2) actor).blocked) {
                target = actor;
            }
            if (actor.state == 0 && !((Actor2) actor).blocked) {
                GameState.selectedActor = (Actor2) actors.elementAt(index);
            }
            near = true;
        } else {
            near = false;
        }
        return near;
    }

    /**
     * Membership test for a fixed set of codes. Codes 52, 71, 95, 96 and the -125..-1 range are
     * also in isInteractCommand.
     */
    private static boolean isSpecialCommand(int command) {
        // handleTouchInput starts a walk only to ground or cells in either set, arrive dispatches
        // cells in either set, and navigateToTarget lets its search cross cells in this set as if
        // they were ground.
        return command >= -125 && command < 0 || command == -1 || command == 108 || command == 109 || command == 57
                || command == 62 || command == 0 || command == 1 || command == 2 || command == 3 || command == 4
                || command == 5 || command == 6 || command == 7 || command == 8 || command == 12 || command == 11
                || command == 14 || command == 15 || command == 16 || command == 13 || command == 25 || command == 24
                || command == 52 || command == 53 || command == 9 || command == 58 || command == 63 || command == 59
                || command == 64 || command == 56 || command == 72 || command == 73 || command == 75 || command == 74
                || command == 76 || command == 77 || command == 21 || command == 68 || command == 69 || command == 70
                || command == 110 || command == 17 || command == 18 || command == 51 || command == 71 || command == 95
                || command == 96 || command == 19 || command == 10 || command == 111 || command == 112;
    }

    /**
     * Membership test for a fixed set of codes that overlaps isSpecialCommand.
     */
    private static boolean isInteractCommand(int command) {
        // navigateToTarget opens the target cell when it holds one of these codes, so the search
        // can end there; update does not step onto those of them other than 67, 79, 81 and 92.
        return command >= -125 && command < 0 || command == 55 || command == 93 || command == 78 || command == 89
                || command == 27 || command == 28 || command == 29 || command == 84 || command == 85 || command == 86
                || command == 83 || command == 87 || command == 54 || command == 67 || command == 81 || command == 71
                || command == 79 || command == 92 || command == 52 || command == 94 || command == 95 || command == 96
                || command == 97 || command == 98 || command == 100 || command == 103 || command == 101
                || command == 104 || command == 23 || command == 107;
    }

    /**
     * map is the 1-based level number here. Images 0.png to 9.png of imageMap/<map> are loaded in
     * order until the first missing one, e.g. 0, 1 and 2 present with 3 missing gives three
     * frames. The three strip pieces are loaded whether or not any frame exists.
     */
    private void loadMapImages(int map) {
        int copyIndex = 0;
        // frameImages stays null when image 0 is missing.
        frameImages = null;
        Bitmap[] bitmaps = new Bitmap[10];
        int count = 0;
        while (true) {
            if (count >= 10) {
                break;
            }
            bitmaps[count] = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/imageMap/")
                    .append(map).append("/").append(count).append(".png").toString());
            if (bitmaps[count] == null) {
                break;
            }
            count++;
        }
        // Only the loaded images are copied, so frameImages holds no null entries.
        if (count > 0) {
            frameImages = new Bitmap[count];
            for (; copyIndex < count; copyIndex++) {
                frameImages[copyIndex] = bitmaps[copyIndex];
            }
        }
        cloudLeft = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/imageMap/")
                .append(map).append("/daydien0.png").toString());
        cloudMiddle = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/imageMap/")
                .append(map).append("/daydien1.png").toString());
        cloudRight = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/imageMap/")
                .append(map).append("/daydien2.png").toString());
    }

    // Center of the run of equal tiles starting at index, horizontal first, then vertical
    private static Position3D findObjectCenter(int index) {
        if (index + 1 < cellFlags.length && cellFlags[index] == cellFlags[index + 1]) {
            for (int end = index; end + 1 < cellFlags.length; end++) {
                if (cellFlags[end] != cellFlags[end + 1]) {
                    int size = cellSize;
                    // A horizontal run in the last two rows puts the point one cell above the run,
                    // otherwise one cell below. Example: mapCols 40, mapRows 8, cellSize 24, equal
                    // cells 42 to 44: x = 48 + 36 = 84, y = 24 + 24 + 12 = 60.
                    int shiftY = index / mapCols == mapRows - 1 || index / mapCols == mapRows - 2 ? -cellSize : size;
                    int left = cellToX(index);
                    int centerX = (end - index + 1) * cellSize / 2 + left;
                    int centerY = shiftY + (cellToY(index) + cellSize / 2);
                    return new Position3D(centerX, centerY);
                }
            }
        } else if (mapCols + index < cellFlags.length && cellFlags[index] == cellFlags[mapCols + index]) {
            for (int end = index; mapCols + end < cellFlags.length; end += mapCols) {
                if (cellFlags[end] != cellFlags[mapCols + end]) {
                    int shiftX = -cellSize;
                    // A vertical run is shifted one cell right in column 0 and one cell left
                    // elsewhere; y is the middle of the run.
                    int centerX = (index % mapCols == 0 ? cellSize : shiftX) + (cellToX(index) + cellSize / 2);
                    int top = cellToY(index);
                    int centerY = ((end - index) / mapCols + 1) * cellSize / 2 + top;
                    return new Position3D(centerX, centerY);
                }
            }
        }
        // null for a cell that matches neither neighbour or a run that reaches the end of the
        // grid.
        return null;
    }

    /**
     * walkable is indexed [column][row]. The flat arrays use index row * columns + column, and
     * pathQueue stores those indexes as short, which limits it to maps of at most 32767 cells.
     */
    private void initPathGrid() {
        short width = GameMap.mapCols;
        short height = GameMap.mapRows;
        walkable = new boolean[width][];
        for (int column = 0; column < width; column++) {
            // walkable[0].length is the row count, which navigateToTarget uses as the grid height.
            walkable[column] = new boolean[height];
        }
        pathQueue = new short[width * height];
        heightMap = new short[width * height];
        cellMarks = new short[width * height];
    }

    /**
     * Left edge in map pixels of a flat cell index; with mapCols 40 and cellSize 24, index 85
     * gives 5 * 24 = 120.
     */
    private static int cellToX(int index) {
        return index % mapCols * cellSize;
    }

    private static void spawnParticles() {
        int index = 0;
        particles.removeAllElements();
        // Particles appear only on non-zero map types with particleMode set and eventState -1.
        // Otherwise the list is just emptied.
        if (mapType != 0 && particleMode != 0 && eventState == -1) {
            // Stars get a random x across the map width, a negative y above the map top (60 pixels
            // higher on level ids 9 and 12) and a colour index from GameUtil.randomBelow(4); the
            // count is random below a tenth of the screen width.
            if (levelId != 9 && levelId != 12) {
                int count = GameUtil.randomBelow(CanvasAvatar.screenWidth / 10);
                for (; index < count; index++) {
                    particles.addElement(new Position3D(GameUtil.randomBelow(mapCols * cellSize),
                            -(GameUtil.randomBelow(CanvasAvatar.screenHeight) + 38), GameUtil.randomBelow(4)));
                }
            } else {
                int count = GameUtil.randomBelow(CanvasAvatar.screenWidth / 10);
                for (; index < count; index++) {
                    particles.addElement(new Position3D(GameUtil.randomBelow(mapCols * cellSize),
                            -(GameUtil.randomBelow(CanvasAvatar.screenHeight) + 98), GameUtil.randomBelow(4)));
                }
            }
        }
    }

    /**
     * Top edge in map pixels of a flat cell index; index 85 with 40 columns and cellSize 24 gives
     * 2 * 24 = 48.
     */
    private static int cellToY(int index) {
        return index / mapCols * cellSize;
    }

    private void initClouds() {
        int index = 0;
        bannerSprites = null;
        // No clouds are made for map type 1. The sizes below need bgImage2 and bannerImages,
        // which loadBackground loads together with bgImage.
        if (mapType != 1 && bgImage != null) {
            bannerSprites = new Position3D[6];
            // lift raises the banners by background set, in units of GameScreen.scale: -10 for set
            // 0, 5 for set 2, 25 for set 3, otherwise 0.
            int lift = bgLevel == 0 ? GameScreen.scale * -10
                    : bgLevel == 2 ? GameScreen.scale * 5 : bgLevel == 3 ? GameScreen.scale * 25 : 0;
            for (; index < bannerSprites.length; index++) {
                byte kind = (byte) GameUtil.randomBelow(2);
                // x starts anywhere across the map width plus one near-layer width, stored in
                // hundredths of a pixel; y lies above half the near layer's height plus the
                // banner's height and the lift.
                int startX = GameUtil.randomBelow(mapCols * cellSize + bgImage2.getWidth()) * 100;
                int startY = -(bgImage2.getHeight() / 2 + bannerImages[kind].getHeight() + lift
                        + GameUtil.randomBelow(bgImage2.getHeight() / 2));
                bannerSprites[index] = new Position3D(startX, startY);
                bannerSprites[index].z = kind;
                // The step has a base of 10 hundredths for kind 1 and 30 for kind 0 plus the same
                // random range, so for an equal draw kind 0 drifts 20 hundredths per frame faster.
                if (bannerSprites[index].z == 1) {
                    bannerSprites[index].code = (short) (GameUtil.randomBelow(30) + 10);
                } else {
                    bannerSprites[index].code = (short) (GameUtil.randomBelow(30) + 30);
                }
            }
            System.gc();
        }
    }

    /**
     * Empties the per-level lists; the Trigger lists become null and update creates them again
     * when it next emits.
     */
    private static void clearLists() {
        CanvasAvatar.effects.removeAllElements();
        actors2.removeAllElements();
        actors.removeAllElements();
        drops.removeAllElements();
        effects = null;
        effectList = null;
        itemList = null;
    }

    /**
     * Map object coordinates are in cells. A new object with pixel coordinates is added, and the
     * shared mapObjects entry is left unchanged.
     */
    private static void loadMapObjects(int map) {
        // map is the 1-based level number, as in MapObject.mapId and the z of portal cells.
        for (int index = 0; index < mapObjects.size(); index++) {
            MapObject object = (MapObject) mapObjects.elementAt(index);
            if (object.mapId == map) {
                // Example: cell (5, 3) with cellSize 24 becomes pixel (120, 72).
                MapObject placed = new MapObject(object.mapId, object.width * cellSize, object.height * cellSize,
                        object.objectType, object.imageId);
                attachImage(placed, ItemRegistry.findImage((int) object.imageId).bitmap);
                actors2.addElement(placed);
            }
        }
        if (portals != null) {
            for (int index = 0; index < portals.size(); index++) {
                MapPortal portal = (MapPortal) portals.elementAt(index);
                for (int cellIndex = 0; cellIndex < portal.cells.size(); cellIndex++) {
                    Position3D cell = (Position3D) portal.cells.elementAt(cellIndex);
                    if (cell.z == map) {
                        // Mark the portal cell so touches on it dispatch command 83
                        if (cell.y * mapCols + cell.x >= 0 && cell.y * mapCols + cell.x < cellFlags.length) {
                            cellFlags[cell.y * mapCols + cell.x] = 83;
                        }
                        // Each portal cell on this level also gets its marker sprite at the cell
                        // centre, with targetId -1 so taps are not caught by it.
                        addBaseSprite(portal.iconId, cell.x * cellSize + cellSize / 2,
                                cell.y * cellSize + cellSize / 2, -1);
                    }
                }
            }
        }
    }

    // Gives a map object its picture; its span (x, y) is the picture's size.
    private static void attachImage(MapObject object, Bitmap image) {
        object.image = image;
        if (image != null) {
            // handleTouchInput uses x as the tap box width and y as its height.
            object.x = (short) image.getWidth();
            object.y = (short) image.getHeight();
        }
    }

    /**
     * Builds a map from data held in memory: area goes into mapVariant, data is decoded as the
     * tile sheet with cells of cellSize * GameScreen.zoom pixels, and loadLevel() converts the
     * codes already in tileCodes.
     */
    public final void setMapData(byte area, byte[] data) {
        mapVariant = area;
        levelInfo = new FrameImage(GameUtil.decodeBitmap(data), (int) (cellSize * GameScreen.zoom), (int) (GameScreen.zoom * cellSize));
        // Tiles are rebuilt after the sheet is replaced, and only then is bitmapBudget reset to 0.
        loadLevel();
        CanvasAvatar.bitmapBudget = 0;
    }

    /**
     * Draws the overlay with the camera offset applied, applies the offset again, then shifts by
     * the camera scroll so paintMap draws in map coordinates.
     */
    public final void paint(Painter2 painter) {
        CanvasAvatar.applyCameraOffset(painter);
        CanvasAvatar.screenRenderer.drawOverlayAt(painter, CanvasAvatar.screenHeight, CanvasAvatar.screenWidth, CanvasAvatar.rowHeight);
        CanvasAvatar.applyCameraOffset(painter);
        painter.translate(-(int) MapCamera.getInstance().scrollX, -(int) MapCamera.getInstance().scrollY);
        paintMap(painter);
    }

    /**
     * Fills the view black, draws the background layers, then either the whole-map pictures or the
     * visible tiles, then the focus frame, and finally blacks out the sides of a map narrower than
     * the screen. Errors are logged and the frame continues.
     */
    public final void paintMap(Painter2 painter) {
        int cloudOffset = 0;
        try {
            painter.setColor(-16777216);
            painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, CanvasAvatar.screenWidth, CanvasAvatar.viewHeight);
            paintBackground(painter);
            if (frameImages != null) {
                if (CanvasAvatar.screenWidth < mapCols * cellSize * GameScreen.scale * GameScreen.zoom) {
                    painter.setColor(0);
                }
                try {
                    int m;
                    if (frameImages != null) {
                        // neighbouring frames overlap by one pixel on each side unless there is only one
                        if (frameImages.length == 1) {
                            m = 0;
                        } else {
                            m = 1;
                        }
                        int n = 0;
                        for (int frame = 0; frame < frameImages.length; frame++) {
                            // Each frame starts at the sum of the earlier widths minus the
                            // overlap, e.g. two 200-pixel frames with m = 1 are drawn at -1 and
                            // 197; a frame outside scrollX to scrollX + screenWidth is skipped.
                            // Frames are bottom-aligned with the map's scaled height.
                            if ((MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth > 0 - m + n) && (MapCamera.getInstance().scrollX < 0 - m + n + (frameImages[frame].getWidth() - (m << 1)))) {
                                Painter2.drawBitmapAnchored(frameImages[frame], 0 - m + n, mapRows * cellSize * GameScreen.scale - frameImages[frame].getHeight(), 0);
                            }
                            n += frameImages[frame].getWidth() - (m << 1);
                        }
                    }
                } catch (Exception e) {
                    ItemDef.log("ERROR paintCreateMap");
                }

                // At scale 2 the strip is lowered one cell; its pieces are chained by cloudLeft's
                // and cloudMiddle's widths and all use cloudLeft's height.
                if (GameScreen.scale == 2) {
                    cloudOffset = cellSize;
                }
                if (cloudLeft != null) {
                    Painter2.drawBitmapAnchored(cloudLeft, 0, cellSize + cloudOffset + cellSize / 2 - cloudLeft.getHeight(), 0);
                }

                if (cloudMiddle != null) {
                    Painter2.drawBitmapAnchored(cloudMiddle, cloudLeft.getWidth(), cellSize + cloudOffset + cellSize / 2 - cloudLeft.getHeight(), 0);
                }

                if (cloudRight != null) {
                    Painter2.drawBitmapAnchored(cloudRight, cloudLeft.getWidth() + cloudMiddle.getWidth(), cloudOffset + cellSize + cellSize / 2 - cloudLeft.getHeight(), 0);
                }
            } else {
                try {
                    // Tile path: columns from startCol to colLimit and rows from 0 to rowLimit,
                    // both limits clamped to the grid.
                    float colLimit = (MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) / cellSize + 1.0F;
                    if (colLimit > mapCols) {
                        colLimit = mapCols;
                    }

                    float rowLimit = (MapCamera.getInstance().scrollY + CanvasAvatar.viewHeight) / cellSize + 1.0F;
                    if (rowLimit > mapRows) {
                        rowLimit = mapRows;
                    }

                    int startCol = (int) (MapCamera.getInstance().scrollX / (cellSize * GameScreen.scale));
                    if (startCol < 0) {
                        startCol = 0;
                    }

                    for (int row = 0; row < rowLimit; row++) {
                        for (int col = startCol; col < colLimit; col++) {
                            short tileCode = tileCodes[mapCols * row + col];
                            if (tileCode != -1) {
                                // Example: with frameCount 10, code 23 is drawn from sheet row 2,
                                // column 3, at cellSize * scale spacing.
                                int tileRow = tileCode / levelInfo.frameCount;
                                levelInfo.drawTile(tileRow, tileCode % levelInfo.frameCount, cellSize * GameScreen.scale * col, cellSize * row * GameScreen.scale, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    ItemDef.log("ERROR");
                }
            }

            drawFocus();
            // When the scaled map is narrower than the screen, black is painted left of x 0 and
            // right of the map's scaled width.
            if (CanvasAvatar.screenWidth > mapCols * cellSize * GameScreen.scale * scaleY) {
                painter.setColor(-16777216);
                painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, -(int) MapCamera.getInstance().scrollX, CanvasAvatar.viewHeight);
                painter.fillRect((int) (mapCols * cellSize * GameScreen.scale * GameScreen.zoom), (int) MapCamera.getInstance().scrollY, -(int) MapCamera.getInstance().scrollX, CanvasAvatar.viewHeight);
            }
        } catch (Exception e) {
            ItemDef.log("ERROR paintM");
        }
    }

    /**
     * Paints actors, actors2 and drops in one pass by height, then the target arrow and the bus.
     * Each list is taken as already sorted by height, as sortActors leaves it.
     */
    public final void paintActors(Painter2 painter) {
        try {
            actorIndex = 0;
            effectIndex = 0;
            frameCounter = 0;
            // merge the three depth-sorted lists, painting the lowest one first
            while (actorIndex < actors.size() || effectIndex < actors2.size() || frameCounter < drops.size()) {
                this.heroC = null;
                this.heroB = null;
                this.heroA = null;
                if (actorIndex < actors.size()) {
                    this.heroA = (GameObject) actors.elementAt(actorIndex);
                }
                if (effectIndex < actors2.size()) {
                    this.heroB = (GameObject) actors2.elementAt(effectIndex);
                }
                if (frameCounter < drops.size()) {
                    this.heroC = (MovingActor) drops.elementAt(frameCounter);
                }
                // Ties go to the later lists: at equal heights a drop paints first, then an
                // actors2 entry, then an actor. Each pass paints exactly one element, so the loop
                // runs once per element of the three lists.
                if (this.heroA != null && (this.heroB == null || this.heroA.height < this.heroB.height)
                        && (this.heroC == null || this.heroA.height < this.heroC.height)) {
                    this.heroA.paint(painter);
                    actorIndex++;
                } else if (this.heroB != null && (this.heroC == null || this.heroB.height < this.heroC.height)) {
                    this.heroB.paint(painter);
                    effectIndex++;
                } else if (this.heroC != null) {
                    this.heroC.paint(painter);
                    frameCounter++;
                }
            }
            // The arrow is drawn only at scaleFactor 0, lifted 10 for state 7 or by the target's
            // timer otherwise, and bobs by frameTimer / 2, 0 to 2 pixels.
            if (CanvasAvatar.scaleFactor == 0 && target != null) {
                short markerLift = 10;
                if (target.state != 7) {
                    markerLift = target.timer;
                }

                Painter2.drawBitmapAnchored(GameState.arrowImage, target.width * GameScreen.scale, (target.height - markerLift) * GameScreen.scale - frameTimer / 2, 3);
            }
            if (BounceEffect.active) {
                bounceEffect.draw();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the background images and marks bgLevel and hintX stale so the next load reloads them;
     * the tile sheet is kept only for a map set by setMapData.
     */
    public final void reset() {
        this.bgImage = null;
        bgImage2 = null;
        bgLevel = -1;
        hintX = -1;
        if (mapVariant == -1) {
            levelInfo = null;
        }
        ItemRegistry.bitmapSprites.clear();
        ItemRegistry.spriteFrames.clear();
    }

    /**
     * Loads pack level levelNo (1-based) and resets the scene: clears lists and selection, picks
     * day or night, loads background, map pictures and tile sheet, reads the grid, finds the bus
     * stop, then adds banners, stars, the player and the bus arrival. Most branches test levelNo -
     * 1, the id stored in levelId.
     */
    public final void loadLevel(int levelNo) {
        // Level ids 14, 15 and 16 force zoom 1.
        if (levelNo - 1 == 14 || levelNo - 1 == 15 || levelNo - 1 == 16) {
            GameScreen.zoom = 1.0F;
        }
        if (SocketClient.getInstance().connected) {
            // panelState 0 makes handleTouchCommand ignore taps until the end of this method sets
            // it to 1.
            CanvasAvatar.panelState = 0;
            CanvasAvatar.clearDialogs();
        }
        cellSize = 24;
        pathIndex = 0;
        mapVariant = -1;
        fastMode = false;
        background.label = Strings.defaultLabel;
        CanvasAvatar.actors.removeAllElements();
        GameMidlet.player.active = false;
        BounceEffect.active = false;
        // a bus cut off by the new level (one that left a stop) lets its passenger out
        GameMidlet.player.blocked = false;
        MapCamera.snapEnabled = false;
        GameMidlet.player.forceState((byte) 0);
        clearLists();
        GameState.pendingMessages.removeAllElements();
        target = null;
        GameState.selectedActor = null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ItemDef.log("status: " + hour);

        // day tiles from 6 to 18, night tiles otherwise
        if (hour < 18 && hour >= 6) {
            mapType = 0;
        } else {
            mapType = 1;
        }

        loadBackground(levelNo - 1);
        loadMapImages(levelNo);
        // A tile sheet is loaded only when the level has no whole-map pictures (or is id 107) and
        // the last sheet was for another mapType or is missing. Id 19 uses its own sheet and sets
        // hintX to -1 so the next level loads a normal one.
        if ((frameImages == null || levelNo - 1 == 107) && (hintX != mapType || levelInfo == null)) {
            hintX = mapType;
            if (levelNo - 1 == 19) {
                hintX = -1;
                levelInfo = new FrameImage(GameUtil.loadAssetBitmap(Strings.imageFolders[CanvasAvatar.scaleFactor - 1] + "/wedding.png"), cellSize * GameScreen.scale, cellSize * GameScreen.scale);
            } else if (levelNo - 1 == 107) {
                // Id 107 loads no sheet here; it halves cellSize to 12 and overrides the offsets
                // loadBackground chose.
                try {
                    int a = 12;
                    cellSize = a;
                    hintX = -1;
                    if (levelNo - 1 == 107) {
                        offsetBase = GameScreen.scale * 30;
                        bgOffsetY = GameScreen.scale * -30;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (CanvasAvatar.scaleFactor == 2) {
                // At scaleFactor 2 the sheet is joined from the h<mapType> and data packs with
                // cells of cellSize * 2; other factors use 24-pixel cells.
                try {
                    levelInfo = new FrameImage(GameUtil.joinAndDecodeBitmap(GameMidlet.loadData("h" + (int) mapType + Strings.packSuffixes[CanvasAvatar.scaleFactor]), GameMidlet.loadData("data" + Strings.packSuffixes[CanvasAvatar.scaleFactor])), cellSize * CanvasAvatar.scaleFactor, cellSize * CanvasAvatar.scaleFactor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                levelInfo = new FrameImage(GameUtil.joinAndDecodeBitmap(GameMidlet.loadData("h" + (int) mapType + Strings.packSuffixes[CanvasAvatar.scaleFactor]), GameMidlet.loadData("data" + Strings.packSuffixes[CanvasAvatar.scaleFactor])), 24, 24);
            }
        }

        // openLevelStream replaces PackFile.instance and returns null for a level without an
        // entry; then mapRows is left as it was and loadMapData keeps the previous grid.
        InputStream stream = openLevelStream(levelNo);
        BaseScreen.noSelection = 0;

        if (stream != null) {
            // The row count is not stored with the level, so it comes from the id: 8 by default,
            // e.g. id 20 gets 11 rows and id 107 gets 16. Some ids also set a gradient in
            // BaseScreen.noSelection.
            mapRows = 8;
            switch (levelNo - 1) {
                case 9:
                    BaseScreen.noSelection = BaseScreen.gradientA[mapType];
                    mapRows = 8;
                    break;
                case 10:
                    mapRows = 9;
                    break;
                case 11:
                case 13:
                    BaseScreen.noSelection = BaseScreen.gradientA[mapType];
                    break;
                case 17:
                    BaseScreen.noSelection = BaseScreen.gradientB[mapType];
                    mapRows = 6;
                    break;
                case 18:
                    mapRows = 10;
                    break;
                case 19:
                    mapRows = 13;
                    break;
                case 20:
                case 57:
                case 58:
                case 59:
                case 62:
                case 63:
                case 64:
                case 100:
                case 101:
                case 103:
                case 104:
                case 108:
                case 109:
                    mapRows = 11;
                    break;
                case 21:
                    BaseScreen.noSelection = BaseScreen.gradientA[mapType];
                    mapRows = 7;
                    break;
                case 25:
                    BaseScreen.noSelection = BaseScreen.gradientB[mapType];
                    mapRows = 7;
                    break;
                case 60:
                case 61:
                case 65:
                    mapRows = 5;
                    break;
                case 107:
                    mapRows = 16;
                    break;
                default:
                    break;
            }
        }
        loadMapData(stream, levelNo, true);
        // The bus stop (BounceEffect): the centre of the first run of cells of code -1; none, no bus.
        BounceEffect.animator = null;
        // Cells are scanned in flat order; findObjectCenter returns null for a lone -1 cell, so
        // the scan goes on to the next one.
        for (int i = 0; i < cellFlags.length && BounceEffect.animator == null; i++) {
            if (cellFlags[i] == -1) {
                BounceEffect.animator = findObjectCenter(i);
            }
        }
        levelId = levelNo - 1;
        // CanvasAvatar.actors was emptied above, so an active particle effect is added again, but
        // only on levels with a background set.
        if (eventState != -1) {
            if (levelId < bgIndexes.length && bgIndexes[levelId] != -1) {
                ParticleEffect particle = new ParticleEffect(eventState, 0);
                CanvasAvatar.actors.addElement(particle);
            }
        }

        initClouds();
        spawnParticles();
        // The player joins actors only while connected and once its items are set.
        if (SocketClient.getInstance().connected) {
            if (GameMidlet.player.items != null) {
                addActor(GameMidlet.player);
            }
        }
        if (CanvasAvatar.panelState == 0) {
            CanvasAvatar.panelState = 1;
        }
        // A place with a stop: the bus brings the player in.
        if (BounceEffect.animator != null) {
            bounceEffect.start((byte) 1);
        }
    }

    public final void paintBackground(Painter2 painter) {
        try {
            int index = 0;
            // Without a near layer only black is drawn; the far layer, stars, banners and
            // priority-2 Triggers are drawn only with it.
            if (bgImage2 == null) {
                painter.setColor(-16777216);
                painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, CanvasAvatar.screenWidth, CanvasAvatar.viewHeight);
            } else {
                if (mapVariant != -1) {
                    painter.setColor(bgColor);
                } else {
                    painter.setColor(bgColors[mapType]);
                }
                painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight);
                // Layers follow the camera by scrollX times 30/30, 30/35, 30/40 and 30/50, so the
                // far layer and the stars stay fixed on screen and nearer layers scroll more.
                // Example: scrollX 350 gives offsets 350, 300, 262 and 210.
                int farOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 30.0F);
                int farStart = (int) ((MapCamera.getInstance().scrollX - farOffset) / bgImage2.getWidth());
                if (bgImage != null) {
                    for (int tile = farStart; tile <= CanvasAvatar.screenWidth / bgImage.getWidth() + farStart + 1; tile++) {
                        // Tiles overlap by 2 pixels, x = (width - 2) * tile + offset - 1, and sit
                        // above the map top by their height plus bgOffsetY.
                        Painter2.drawBitmapAnchored(bgImage, (bgImage.getWidth() - 2) * tile + farOffset - 1, -bgImage.getHeight() - bgOffsetY, 0);
                    }
                }

                if (particles != null) {
                    int size = particles.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            Position3D star = (Position3D) particles.elementAt(i);
                            if (star.x + farOffset > MapCamera.getInstance().scrollX && star.x + farOffset < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) {
                                painter.setColor(particleColors[star.z]);
                                painter.fillRect(star.x + farOffset, star.y, 1, 1);
                            }
                        }
                    }
                }

                // banners scroll with parallax: kind 1 faster than kind 0
                if (bannerImages != null && bannerSprites != null) {
                    int bannerOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 35.0F);
                    for (int i = 0; i < bannerSprites.length; i++) {
                        // Kind 1 banners are drawn first and kind 0 over them; x / 100 turns the
                        // stored hundredths into pixels, and banners outside the view are skipped.
                        if (bannerSprites[i].z == 1 && bannerSprites[i].x / 100 + bannerOffset + bannerImages[bannerSprites[i].z].getWidth() > MapCamera.getInstance().scrollX
                                && bannerSprites[i].x / 100 + bannerOffset < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) {
                            Painter2.drawBitmapAnchored(bannerImages[bannerSprites[i].z], bannerSprites[i].x / 100 + bannerOffset, bannerSprites[i].y, 0);
                        }
                    }

                    int lowBannerOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 40.0F);
                    for (int i = 0; i < bannerSprites.length; i++) {
                        if (bannerSprites[i].z == 0 && bannerSprites[i].x / 100 + lowBannerOffset + bannerImages[bannerSprites[i].z].getWidth() > MapCamera.getInstance().scrollX
                                && bannerSprites[i].x / 100 + lowBannerOffset < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) {
                            Painter2.drawBitmapAnchored(bannerImages[bannerSprites[i].z], bannerSprites[i].x / 100 + lowBannerOffset, bannerSprites[i].y, 0);
                        }
                    }
                }

                int nearOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 50.0F);
                int nearStart = (int) ((MapCamera.getInstance().scrollX - nearOffset) / bgImage2.getWidth());
                if (bgImage2 != null) {
                    for (int tile = nearStart; tile <= CanvasAvatar.screenWidth / bgImage2.getWidth() + nearStart + 1; tile++) {
                        // The near layer's bottom edge lies offsetBase pixels below the map top.
                        Painter2.drawBitmapAnchored(bgImage2, (bgImage2.getWidth() - 2) * tile + nearOffset - 1, -bgImage2.getHeight() + offsetBase, 0);
                    }
                }

                if (CanvasAvatar.actors.size() > 0) {
                    for (int i = 0; i < CanvasAvatar.actors.size(); i++) {
                        CanvasAvatar.actors.elementAt(i);
                    }
                }

                if (effects != null) {
                    for (; index < effects.size(); index++) {
                        ((Trigger) effects.elementAt(index)).paint(painter);
                    }
                }
            }
        } catch (Exception e) {
            ItemDef.log("ERROR BG");
        }

    }

    /**
     * Processes touch input unless the current state is the ItemGridScreen.
     */
    public final void refreshIfChanged() {
        if (ItemGridScreen.getInstance() != CanvasAvatar.currentState) {
            handleTouchInput();
        }

    }

    /**
     * Runs one frame: camera, path walking, actor updates and sorting, banner drift, automatic
     * selection, the bus, Trigger emitters and Triggers, and the focus and arrow timers.
     */
    public final void update() {
        MapCamera.getInstance().update();
        // walk the player along the stored path once the previous step is reached
        if (CanvasAvatar.overlayMenu == null && GameMidlet.player.mode == -5 && GameMidlet.player.targetX == GameMidlet.player.width && GameMidlet.player.targetY == GameMidlet.player.height) {
            // cellMarks holds the target first, and navigateToTarget leaves pathIndex on the start
            // cell, so counting down walks from start to target; below 0 the walk is over.
            if (--pathIndex < 0) {
                GameMidlet.player.mode = 0;
                focusTransform = -1;
                GameMidlet.player.canBypass = false;
            } else {
                // A packed cell: column in the low 8 bits, row from bit 8 up.
                int col = cellMarks[pathIndex] & 0xff;
                int y = cellMarks[pathIndex] >> 8;
                // Offsets inside a cell default to half a cell; in the rows and columns of the
                // start and target they are clamped by the recorded start and target offsets.
                // Example: moving down (nightFlag 1), a step in the target row keeps grid 12 when
                // lastAction is 20 and becomes 8 when lastAction is 8.
                int grid = cellSize / 2;
                int tx = cellSize / 2;
                if (nightFlag == -1) {
                    if (y == animTick / cellSize && grid > rightLimit) {
                        grid = rightLimit;
                    } else if (y == cameraBounds.y / GameScreen.scale / cellSize && grid < lastAction) {
                        grid = lastAction;
                    }
                } else if (grid > lastAction && y == cameraBounds.y / GameScreen.scale / cellSize) {
                    grid = lastAction;
                } else if (y == GameMidlet.player.height / cellSize && grid < rightLimit) {
                    grid = rightLimit;
                }

                if (directionFlag == 1) {
                    if (col == menuSelection / cellSize && tx > effectType) {
                        tx = effectType;
                    } else if (col == cameraBounds.x / GameScreen.scale / cellSize && tx < rightBound) {
                        tx = rightBound;
                    }
                } else if (col == menuSelection / cellSize && tx < effectType) {
                    tx = effectType;
                } else if (col == cameraBounds.x / GameScreen.scale / cellSize && tx > rightBound) {
                    tx = rightBound;
                }

                int destX = tx + col * cellSize;
                int destY = grid + cellSize * y;
                // The final step goes to the exact tapped point, with canBypass set for it.
                if (pathIndex == 0) {
                    GameMidlet.player.canBypass = true;
                    destX = cameraBounds.x / GameScreen.scale;
                    destY = cameraBounds.y / GameScreen.scale;
                    pathIndex = 0;
                }

                // If tryMove2 or tryMove returns true the path is dropped. Otherwise moveTo heads
                // for the step unless that cell holds an isInteractCommand code other than 67, 79,
                // 81 and 92, in which case nothing moves this frame.
                if (!GameMidlet.player.tryMove2(destX - GameMidlet.player.width, destY - GameMidlet.player.height) && !GameMidlet.player.tryMove(destX - GameMidlet.player.width, destY - GameMidlet.player.height)) {
                    int tileId = cellCode(destX, destY);
                    boolean f;
                    if (tileId >= -125 && tileId < 0) {
                        f = true;
                    } else {
                        f = tileId == 55 || tileId == 93 || tileId == 78 || tileId == 89 || tileId == 27 || tileId == 28 || tileId == 29 || tileId == 84 || tileId == 85 || tileId == 86 || tileId == 83 || tileId == 87 || tileId == 54 || tileId == 71 || tileId == 52 || tileId == 94 || tileId == 95 || tileId == 96 || tileId == 97 || tileId == 98 || tileId == 100 || tileId == 103 || tileId == 101 || tileId == 104 || tileId == 23 || tileId == 107;
                    }

                    if (!f) {
                        GameMidlet.player.actionState = 1;
                        GameMidlet.player.moveTo(destX, destY);
                    }
                } else {
                    pathIndex = 0;
                    GameMidlet.player.canBypass = false;
                }
            }

        }
        // Actors are updated and re-sorted every frame, except on the CircleMenuScreen at
        // scaleFactors other than 1.
        if (CanvasAvatar.scaleFactor == 1 || CanvasAvatar.currentState != CircleMenuScreen.getInstance()) {
            if (actors.size() > 0) {
                for (int i = 0; i < actors.size(); ++i) {
                    ((GameObject) actors.elementAt(i)).update();
                }
                sortActors(actors);
            }
        }

        if (drops.size() > 0) {
            // drops are sorted before being updated, actors after.
            sortActors(drops);
            for (int i = 0; i < drops.size(); ++i) {
                ((GameObject) drops.elementAt(i)).update();
            }
        }

        if (actors2.size() > 0) {
            for (int i = 0; i < actors2.size(); ++i) {
                ((GameObject) actors2.elementAt(i)).update();
            }
        }

        if (bannerSprites != null && bannerImages != null && bgImage2 != null) {
            for (int i = 0; i < bannerSprites.length; ++i) {

                // Banners drift left by their step; one fully past the left edge gets a new kind,
                // height and step and restarts beyond the map's right edge.
                bannerSprites[i].x -= bannerSprites[i].code;

                // once a banner leaves on the left it comes back from the right with a new look and speed
                if (bannerSprites[i].x / 100 < -bannerImages[bannerSprites[i].z].getWidth()) {
                    int lift = bgLevel == 0 ? GameScreen.scale * -10
                            : bgLevel == 2 ? GameScreen.scale * 5
                            : bgLevel == 3 ? GameScreen.scale * 25 : 0;
                    bannerSprites[i].z = GameUtil.randomBelow(2);
                    bannerSprites[i].y = -(lift + (bgImage2.getHeight() / 2 + bannerImages[bannerSprites[i].z].getHeight()) + GameUtil.randomBelow(bgImage2.getHeight() / 2));
                    if (bannerSprites[i].z == 1) {
                        bannerSprites[i].code = (short) (GameUtil.randomBelow(30) + 10);
                    } else {
                        bannerSprites[i].code = (short) (GameUtil.randomBelow(30) + 30);
                    }
                    bannerSprites[i].x = (mapCols * cellSize + bannerImages[bannerSprites[i].z].getWidth() + GameUtil.randomBelow(bgImage2.getWidth())) * 100;
                }
            }
        }


        // Automatic selection runs on every fourth frame (frameCounter % 4 == 2) with no farm
        // dialog or menu, no CircleMenuScreen or overlay menu, a level loaded and busy false. It
        // takes the first near actor, or drops a target that left sightRange.
        if (CanvasAvatar.frameCounter % 4 == 2 && !FarmScreen.showingDialog && !FarmScreen.showingMenu && levelId != -1 && !busy && CanvasAvatar.currentState != CircleMenuScreen.instance && CanvasAvatar.overlayMenu == null) {
            if (target == null) {
                for (int i = 0; i < actors.size(); ++i) {
                    if (selectNearbyActor(i)) {
                        break;
                    }
                }
            } else if (GameUtil.abs(target.width - GameMidlet.player.width) / cellSize >= sightRange || GameUtil.abs(target.height - GameMidlet.player.height) / cellSize >= sightRange) {
                target = null;
                GameState.selectedActor = null;
            }
        }

        if (BounceEffect.active) {
            bounceEffect.update();
        }

        if (itemList != null) {
            for (int i = 0; i < itemList.size(); ++i) {
                FrameInfo info = (FrameInfo) itemList.elementAt(i);
                // Emitters wait while their sprite is not registered; priority-0 emitters follow
                // their owner's position.
                if (ItemRegistry.findSprite(info.frameType) != null) {
                    if (info.priority == 0) {
                        Actor2 owner = findActor(info.ownerId);
                        if (owner == null) {
                            itemList.removeElement(info);
                            --i;
                            continue;
                        }

                        info.offsetX = (short) owner.width;
                        info.offsetY = (short) owner.height;
                    }

                    // info.frameCounter counts frames for this emitter. A Trigger is emitted when
                    // frameCounter reaches info.interval, then frameCounter is set to 0 and raised
                    // to 1 below, so with interval 5 it fires every 5 frames.
                    if (info.frameCounter == info.interval) {
                        info.frameCounter = 0;
                        Trigger t = new Trigger();
                        t.typeIndex = info.frameType;
                        t.targetId5 = info.ownerId;
                        t.kind = info.priority;

                        // group picks where the Trigger starts: 0 at the emitter, 1 at a random
                        // distance and angle from it, 2 at the next entry of the xs and ys tables,
                        // as offsets for priority 0 and added to the position otherwise.
                        switch (info.group) {
                            case 0:
                                t.width = info.offsetX;
                                t.height = info.offsetY;
                                break;
                            case 1: {
                                // random direction within the spawn radius
                                int radius = GameUtil.randomBelow(info.radius);
                                int angle = GameUtil.randomBelow(360);
                                // The products are shifted right by 10, dividing by 1024; e.g.
                                // radius 100 with a cos value of 1024 gives 100.
                                int dx = GameUtil.cos(GameUtil.normalizeAngle(angle)) * radius >> 10;
                                int dy = -(radius * GameUtil.sin(GameUtil.normalizeAngle(angle))) >> 10;
                                t.width = info.offsetX;
                                t.height = info.offsetY;
                                t.offsetY = (short) dx;
                                t.offsetX = (short) dy;
                                break;
                            }
                            case 2:
                                t.width = info.offsetX;
                                t.height = info.offsetY;
                                if (info.priority == 0) {
                                    t.offsetY = info.xs[info.offsetIndex];
                                    t.offsetX = info.ys[info.offsetIndex];
                                } else {
                                    t.width += info.xs[info.offsetIndex];
                                    t.height += info.ys[info.offsetIndex];
                                }
                                break;
                            default:
                                break;
                        }

                        info.emitCount += 1;
                        info.offsetIndex += 1;
                        // offsetIndex wraps to 0 at the end of xs, so the offset table repeats.
                        if (info.xs != null && info.offsetIndex >= info.xs.length) {
                            info.offsetIndex = 0;
                        }

                        // info.emitCount counts emissions and the emitter is dropped once it reaches
                        // emitLimit. An emitLimit of -1 lets it emit forever.
                        if (info.emitLimit != -1 && info.emitCount >= info.emitLimit) {
                            itemList.removeElement(info);
                            --i;
                        }

                        // The priority picks the list: 0 actors and 1 actors2, both re-sorted at
                        // once, 2 effects and 3 effectList, each created on demand.
                        switch (info.priority) {
                            case 0:
                                actors.addElement(t);
                                actors = sortActors(actors);
                                break;
                            case 1:
                                actors2.addElement(t);
                                actors2 = sortActors(actors2);
                                break;
                            case 2:
                                if (effects == null) {
                                    effects = new Vector();
                                }

                                effects.addElement(t);
                                break;
                            case 3:
                                if (effectList == null) {
                                    effectList = new Vector();
                                }

                                effectList.addElement(t);
                                break;
                            default:
                                break;
                        }
                    }

                    ++info.frameCounter;
                }
            }
        }

        if (effects != null) {
            for (int i = 0; i < effects.size(); ++i) {
                ((Trigger) effects.elementAt(i)).update();
            }
        }

        if (effectList != null) {
            for (int i = 0; i < effectList.size(); ++i) {
                ((Trigger) effectList.elementAt(i)).update();
            }
        }

        // The focus counter runs 0..9 only while a walk is shown.
        if (focusImage != null && focusTransform != -1 && pathIndex > 0) {
            ++cameraBounds.z;
            if (cameraBounds.z >= 10) {
                cameraBounds.z = 0;
            }
        }

        // frameTimer cycles 0..5 for the arrow bob in paintActors.
        ++frameTimer;
        if (frameTimer >= 6) {
            frameTimer = 0;
        }

    }

    /**
     * Turns touches into camera drags, flings and taps. A press inside the screen starts a drag
     * and the camera follows the finger; on release a short movement is a tap, which picks a
     * tappable object or the tapped point as walk target and may call navigateToTarget, and a
     * longer one sets a fling velocity. Nothing runs while the player is blocked or a menu,
     * dialog, overlay or tutorial redraw is pending.
     */
    public final void handleTouchInput() {
        if (!GameMidlet.player.blocked && CanvasAvatar.overlayMenu == null && CanvasAvatar.activeDialog == null && CanvasAvatar.overlay == null && (CanvasAvatar.softKeys == null || !TutorialScreen.needsRedraw)) {
            float zoom = GameScreen.zoom;
            frameCounter2 = 1L + frameCounter2;
            if (CanvasAvatar.pressStarted && CanvasAvatar.isTouchInRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight)) {
                lastSnapY = CanvasAvatar.pressY;
                lastSnapX = CanvasAvatar.pressX;
                CanvasAvatar.pressStarted = false;
                pressFrame = frameCounter2;
                cameraStartY = MapCamera.getInstance().scrollY;
                cameraStartX = MapCamera.getInstance().scrollX;
                dragging = true;
                // A new press stops any fling still running.
                MapCamera.getInstance().velocityY = 0.0F;
                MapCamera.getInstance().velocityX = 0.0F;
            }

            if (dragging) {
                // Each step is the finger movement since the last frame divided by zoom, added to
                // the scroll, so the map follows the finger. Example: zoom 2 and a finger 20
                // pixels left of last frame scroll 10 pixels right.
                int dragStepY = (int) ((float) (lastSnapY - CanvasAvatar.touchY) / GameScreen.zoom);
                lastSnapY = CanvasAvatar.touchY;
                int dragStepX = (int) ((float) (lastSnapX - CanvasAvatar.touchX) / GameScreen.zoom);
                lastSnapX = CanvasAvatar.touchX;
                if (CanvasAvatar.touchDown) {
                    // Every second frame the position is sampled for the fling measured on
                    // release.
                    if (frameCounter2 % 2L == 0L) {
                        dragStartY = (float) CanvasAvatar.touchY;
                        dragStartX = (float) CanvasAvatar.touchX;
                        sampleFrame = frameCounter2;
                    }

                    MapCamera.getInstance().velocityY = 0.0F;
                    MapCamera.getInstance().velocityX = 0.0F;
                    if (CanvasAvatar.currentState != TileMapScreen.instance) {
                        // Outside TileMapScreen, horizontal dragging happens only when the scaled
                        // map is wider than the screen. The target is clamped to 0..maxScrollX.
                        if ((float) CanvasAvatar.screenWidth < (float) (mapCols * cellSize) * GameScreen.scale) {
                            MapCamera.getInstance().targetX = (int) (cameraStartX + (float) dragStepX);
                            if (MapCamera.getInstance().targetX <= 0.0F) {
                                MapCamera.getInstance().targetX = 0.0F;
                            } else if (MapCamera.getInstance().targetX > MapCamera.getInstance().maxScrollX) {
                                MapCamera.getInstance().targetX = MapCamera.getInstance().maxScrollX;
                            }
                        }
                    }

                    // Vertical drag is allowed with a near background, on level ids 68, 69, 70 and
                    // 110, or on a map from setMapData.
                    if (bgImage2 != null || levelId == 68 || levelId == 69 || levelId == 70 || levelId == 110 || mapVariant != -1) {
                        MapCamera.getInstance().targetY = (int) (cameraStartY + (float) dragStepY);
                        if (CanvasAvatar.currentState == TileMapScreen.instance) {
                            // On TileMapScreen the camera may go a third of the screen above the
                            // map, elsewhere a whole screen, and never past maxScrollY.
                            if (MapCamera.getInstance().targetY < -(CanvasAvatar.screenHeight / 3)) {
                                MapCamera.getInstance().targetY = -(CanvasAvatar.screenHeight / 3);
                            }

                            if (MapCamera.getInstance().targetY > MapCamera.getInstance().maxScrollY) {
                                MapCamera.getInstance().targetY = MapCamera.getInstance().maxScrollY;
                            }

                            // Horizontal panning here allows one cell of margin on each side
                            // (cellSize << 1 in total). The target is clamped to one cell beyond 0
                            // and beyond maxScrollX.
                            if ((float) CanvasAvatar.screenWidth < (float) (mapCols * cellSize) * GameScreen.scale + (float) (cellSize << 1) * GameScreen.scale) {
                                MapCamera.getInstance().targetX = (int) (cameraStartX + (float) dragStepX);
                                if (MapCamera.getInstance().targetX <= -cellSize * GameScreen.scale) {
                                    MapCamera.getInstance().targetX = -cellSize * GameScreen.scale;
                                } else if (MapCamera.getInstance().targetX > MapCamera.getInstance().maxScrollX + cellSize * GameScreen.scale) {
                                    MapCamera.getInstance().targetX = MapCamera.getInstance().maxScrollX + cellSize * GameScreen.scale;
                                }
                            } else {
                                // A map narrower than the screen plus two cells is centred
                                // horizontally.
                                MapCamera.getInstance().targetX = -(CanvasAvatar.screenWidth - mapCols * cellSize * GameScreen.scale) / 2;
                            }
                        } else if (MapCamera.getInstance().targetY < -CanvasAvatar.screenHeight) {
                            MapCamera.getInstance().targetY = -CanvasAvatar.screenHeight;
                        } else if (MapCamera.getInstance().targetY > MapCamera.getInstance().maxScrollY) {
                            MapCamera.getInstance().targetY = MapCamera.getInstance().maxScrollY;
                        }

                        cameraStartY = MapCamera.getInstance().targetY;
                        MapCamera.getInstance().scrollY = MapCamera.getInstance().targetY;
                    }

                    cameraStartX = MapCamera.getInstance().targetX;
                    MapCamera.getInstance().scrollX = MapCamera.getInstance().targetX;
                    // A move beyond 20 * scale counts as scrolling. lastTapTime is kept in
                    // tenths of a second.
                    if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) > GameScreen.scale * 20 || GameUtil.abs(CanvasAvatar.getDragDeltaY()) > GameScreen.scale * 20) {
                        MapCamera.getInstance().lastTapTime = System.currentTimeMillis() / 100L;
                    }
                } else {
                    dragging = false;
                }

                // A release ends the drag and decides between a tap and a fling.
                if (CanvasAvatar.tapReleased) {
                    dragging = false;
                    int elapsedFrames = (int) (frameCounter2 - sampleFrame);
                    float swipeDelta = dragStartY - (float) CanvasAvatar.touchY;
                    float dragDeltaX = dragStartX - (float) CanvasAvatar.touchX;
                    if (!GameState.blockInput) {
                        // A release without a real drag is a tap: pick an object or a target cell
                        if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) <= GameScreen.scale * 20 && GameUtil.abs(CanvasAvatar.getDragDeltaY()) <= GameScreen.scale * 20) {
                            // tapX and tapY (touch plus scroll, unzoomed) are tested against
                            // object boxes; targetX and targetY divide the touch by zoom first and
                            // become the walk target.
                            int tapX = (int) ((float) CanvasAvatar.touchX + MapCamera.getInstance().scrollX);
                            int tapY = (int) ((float) CanvasAvatar.touchY + MapCamera.getInstance().scrollY);
                            int targetX = (int) ((float) CanvasAvatar.touchX / zoom + MapCamera.getInstance().scrollX);
                            int targetY = (int) ((float) CanvasAvatar.touchY / zoom + MapCamera.getInstance().scrollY);
                            boolean hitObject = false;

                            for (int i = 0; i < actors2.size(); ++i) {
                                GameObject gameObject = (GameObject) actors2.elementAt(i);
                                // An object's box is x wide centred on its scaled position and y
                                // tall above it; objects with targetId -1 are never hit.
                                if (gameObject.targetId != -1 && tapX > gameObject.width * GameScreen.scale - gameObject.x / 2 && tapX < gameObject.width * GameScreen.scale - gameObject.x / 2 + gameObject.x && tapY > gameObject.height * GameScreen.scale - gameObject.y && tapY < gameObject.height * GameScreen.scale) {
                                    boolean selectable = false;
                                    switch (gameObject.targetId) {
                                        case 18:
                                        case 24:
                                        case 25:
                                        case 29:
                                        case 52:
                                        case 55:
                                        case 58:
                                        case 59:
                                        case 63:
                                        case 64:
                                        case 68:
                                        case 69:
                                        case 70:
                                        case 89:
                                        case 93:
                                        case 94:
                                        case 97:
                                        case 98:
                                        case 100:
                                        case 103:
                                        case 104:
                                        case 107:
                                        case 108:
                                        case 109:
                                        case 110:
                                        case 111:
                                        case 112:
                                            selectable = true;
                                            break;
                                        default:
                                            break;
                                    }

                                    // Tappable objects put the target 4 pixels above their foot
                                    // and consume the release; the first one hit wins.
                                    if (selectable) {
                                        CanvasAvatar.tapReleased = false;
                                        cameraBounds.x = gameObject.width * GameScreen.scale;
                                        cameraBounds.y = (gameObject.height - 4) * GameScreen.scale;
                                        hitObject = true;
                                        break;
                                    }
                                }
                            }

                            if (!hitObject) {
                                cameraBounds.x = targetX;
                                cameraBounds.y = targetY;
                                SoundManager.playSound(7);
                            }

                            // The tapped cell's code, in scaled cell units; 88 stays when the
                            // index is 0 or outside the grid. A target above the map is first
                            // moved to the middle of row 1.
                            byte cellFlag = 88;
                            int cellPixels = cellSize * GameScreen.scale;
                            if (cameraBounds.y < 0) {
                                cameraBounds.y = cellPixels / 2 + cellPixels;
                            }

                            if (cameraBounds.y / cellPixels * mapCols + cameraBounds.x / cellPixels > 0 && cameraBounds.y / cellPixels * mapCols + cameraBounds.x / cellPixels < cellFlags.length) {
                                cellFlag = cellFlags[cameraBounds.y / cellPixels * mapCols + cameraBounds.x / cellPixels];
                            }

                            cameraBounds.z = 0;
                            // A new walk starts only when the player is idle (mode 0) or already
                            // walking (-5); mode -5 is also what lets isWalkable accept footprint
                            // codes.
                            if (GameMidlet.player.mode == 0 || GameMidlet.player.mode == -5) {
                                GameMidlet.player.mode = -5;
                                GameMidlet.player.targetId3 = -1;
                                GameMidlet.player.targetX = GameMidlet.player.width;
                                GameMidlet.player.targetY = GameMidlet.player.height;
                                // These record the start and target offsets inside their cells.
                                // For example, with cellPixels 48 and cameraBounds.y 130: 130 % 48 = 34,
                                // /2 = 17, +3 = 20.
                                effectType = GameMidlet.player.width % cellSize;
                                rightLimit = GameMidlet.player.height % cellSize;
                                rightBound = cameraBounds.x % cellPixels / 2;
                                lastAction = cameraBounds.y % cellPixels / 2 + 3;
                                menuSelection = GameMidlet.player.width;
                                animTick = GameMidlet.player.height;
                                // nightFlag and directionFlag record on which side of the target
                                // the player starts, for the step offsets in update.
                                if (GameMidlet.player.height > cameraBounds.y / GameScreen.scale) {
                                    nightFlag = -1;
                                } else {
                                    nightFlag = 1;
                                }

                                if (GameMidlet.player.width > cameraBounds.x / GameScreen.scale) {
                                    directionFlag = 1;
                                } else {
                                    directionFlag = -1;
                                }

                                if (GameMidlet.player.width > cameraBounds.x / GameScreen.scale) {
                                    focusTransform = Actor2.DIR_LEFT;
                                } else {
                                    focusTransform = 0;
                                }

                                // The walk starts when the renderer does not claim the tap and the
                                // cell is ground, a command, or any cell on level id 24.
                                if (!CanvasAvatar.screenRenderer.inBounds(targetX, targetY) && (cellFlag == 80 || levelId == 24 || isSpecialCommand(cellFlag) || isInteractCommand(cellFlag))) {
                                    navigateToTarget();
                                }
                            }
                        } else {
                            // Released after a drag: keep the camera moving by the swipe speed
                            MapCamera.getInstance().lastTapTime = System.currentTimeMillis() / 100L;
                            // Example: a 100-pixel vertical swipe over 10 frames gives velocity
                            // 100 / 10 * 5 = 50. Swipes of 20 frames or more, or not beyond 20 *
                            // scale pixels, give none.
                            if (GameUtil.abs((int) swipeDelta) > GameScreen.scale * 20 && elapsedFrames < 20) {
                                MapCamera.getInstance().velocityY = swipeDelta / (float) elapsedFrames * 5.0F;
                                MapCamera.dragging = true;
                            }

                            // Maps not taller than two thirds of the screen, after zoom, get no
                            // vertical fling.
                            if (!((float) (mapRows * cellSize) * GameScreen.scale > (float) (CanvasAvatar.screenHeight / 3 << 1) / GameScreen.zoom)) {
                                MapCamera.getInstance().velocityY = 0.0F;
                            }

                            int framesSinceSample = (int) (frameCounter2 - sampleFrame);
                            // A horizontal fling starts only while the camera is strictly between
                            // 0 and maxScrollX.
                            if (GameUtil.abs((int) dragDeltaX) > GameScreen.scale * 20 && framesSinceSample < 20 && MapCamera.getInstance().targetX > 0.0F && MapCamera.getInstance().targetX < MapCamera.getInstance().maxScrollX) {
                                MapCamera.getInstance().velocityX = dragDeltaX / (float) framesSinceSample * 5.0F;
                                MapCamera.dragging = true;
                            }
                        }
                    }

                    // sampleFrame is reset so the next drag measures from a fresh sample.
                    sampleFrame = -1L;
                }
            }
        }
    }

    /**
     * Sends the player toward cameraBounds. In state 14, the first taps only turn the player around.
     */
    public final void navigateToTarget() {
        int cellPixels = cellSize * GameScreen.scale;
        // In state 14 a tap left of the player while defaultDir is DIR_LEFT sets DIR_RIGHT, a tap
        // right of it while DIR_RIGHT sets DIR_LEFT; any other tap ends the state, puts the player
        // back at the saved position and sends action 0.
        if (GameMidlet.player.actionState == 14) {
            if (cameraBounds.x / GameScreen.scale < GameMidlet.player.width && GameMidlet.player.defaultDir == Actor2.DIR_LEFT) {
                GameMidlet.player.defaultDir = Actor2.DIR_RIGHT;
            } else if (cameraBounds.x / GameScreen.scale > GameMidlet.player.width && GameMidlet.player.defaultDir == Actor2.DIR_RIGHT) {
                GameMidlet.player.defaultDir = Actor2.DIR_LEFT;
            } else {
                GameMidlet.player.actionState = 0;
                GameMidlet.player.setPosition(TileMapScreen.getInstance().savedX, TileMapScreen.getInstance().savedY);
                GamePacketSender.getInstance().sendActionCode(0);
                GameState.getInstance();
                GameState.setSelection(GameMidlet.player.width, GameMidlet.player.height, GameMidlet.player.defaultDir);
            }
        } else {
            // A target in another cell runs a breadth-first search over whole cells; a target in
            // the player's own cell is walked to directly.
            if (GameMidlet.player.width / cellSize != cameraBounds.x / cellPixels || GameMidlet.player.height / cellSize != cameraBounds.y / cellPixels) {
                int startCol = GameMidlet.player.width / cellSize;
                int startRow = GameMidlet.player.height / cellSize;
                int endCol = cameraBounds.x / cellPixels;
                int endRow = cameraBounds.y / cellPixels;
                int queueLen = 1;
                int[] dirX = new int[]{0, -1, 1, 0};
                int[] dirY = new int[]{-1, 0, 0, 1};
                boolean found = false;

                int idx;
                // Every cell is reset; cells other than ground (80), 51 and isSpecialCommand codes
                // start closed.
                for (idx = 0; idx < walkable.length * walkable[0].length; ++idx) {
                    pathQueue[idx] = 0;
                    heightMap[idx] = 0;
                    cellMarks[idx] = 0;
                    if (cellFlags[idx] != 80 && cellFlags[idx] != 51 && !isSpecialCommand(cellFlags[idx])) {
                        walkable[idx % mapCols][idx / mapCols] = true;
                    } else {
                        walkable[idx % mapCols][idx / mapCols] = false;
                    }
                }

                // The target cell is opened when it holds an isInteractCommand code, so the search
                // can finish on it.
                if (endCol < walkable.length && endRow < walkable[0].length && isInteractCommand(cellCode(cellSize * endCol, cellSize * endRow))) {
                    walkable[endCol][endRow] = false;
                }

                // Breadth-first search; a cell is packed as col + (row << 8), heightMap keeps each cell's parent
                pathQueue[0] = (short) (startCol + (startRow << 8));

                outerLoop:
                for (int head = 0; !found && head < queueLen; ++head) {
                    int col = pathQueue[head] & 255;
                    int row = pathQueue[head] >> 8;

                    // Neighbours are tried up, left, right, down; each is closed when queued, so
                    // no cell is queued twice, and the search stops once the target is queued.
                    for (int dir = 0; dir < 4 && !found; ++dir) {
                        int nextCol = col + dirX[dir];
                        int nextRow = row + dirY[dir];
                        if (nextCol >= 0 && nextCol < walkable.length && nextRow >= 0 && nextRow < walkable[0].length && !walkable[nextCol][nextRow]) {
                            heightMap[queueLen] = pathQueue[head];
                            pathQueue[queueLen++] = (short) (nextCol + (nextRow << 8));
                            walkable[nextCol][nextRow] = true;
                            if (endCol == nextCol && endRow == nextRow) {
                                found = true;
                            }
                        }

                        // When the queue holds every cell the search also stops as found, and the
                        // path leads to the last cell queued.
                        if (queueLen >= walkable.length * walkable[0].length) {
                            found = true;
                            break outerLoop;
                        }
                    }
                }

                pathIndex = 0;
                if (found) {
                    GameMidlet.player.resetMotion();
                    // Backtracking: the last queued cell, then each parent found by a linear scan
                    // of pathQueue, down to the start at index 0. Example: start S, then A, then
                    // target T gives cellMarks T, A, S and pathIndex 3, lowered to 2 below so
                    // update starts from S.
                    idx = queueLen - 1;
                    cellMarks[pathIndex++] = pathQueue[idx];

                    while (idx > 0) {
                        for (int i = 0; i < queueLen; ++i) {
                            if (pathQueue[i] == heightMap[idx]) {
                                cellMarks[pathIndex++] = pathQueue[i];
                                idx = i;
                                break;
                            }
                        }
                    }
                }

                --pathIndex;
                // A failed search leaves pathIndex -1, which is reset to 0 with the focus frame
                // hidden; update then ends the walk.
                if (!found) {
                    pathIndex = 0;
                    focusTransform = -1;
                }
            } else {
                // Same cell: the scaled point maps back to map pixels. Example: scale 2, cellSize
                // 24, x 130: 130 / 48 = 2 cells, 2 * 24 + 34 / 2 = 65.
                GameMidlet.player.moveTo(cameraBounds.x / cellPixels * cellSize + cameraBounds.x % cellPixels / 2, cameraBounds.y / cellPixels * cellSize + cameraBounds.y % cellPixels / 2);
            }
        }
    }

    /**
     * Converts the raw codes in tileCodes (sent or edited, not from the pack) into a playable map:
     * the player is re-added, each marker code becomes a flag, a sprite or a neighbour tile, the
     * path grid is rebuilt, and the camera, limits, decorations and server position follow.
     * levelInfo must be set first, as setMapData does.
     */
    public final void loadLevel() {
        BounceEffect.active = false;
        frameImages = null;
        clearLists();
        addActor(GameMidlet.player);
        short[] originalCodes = new short[tileCodes.length];
        cellFlags = new byte[tileCodes.length];
        // codeCounts counts each marker code in 125 entries, so marker codes (raw code minus twice
        // frameCount) must stay below 125.
        byte[] codeCounts = new byte[125];

        int i;
        for (i = 0; i < tileCodes.length; ++i) {
            originalCodes[i] = tileCodes[i];
        }

        fastMode = false;
        byte markerIndex = 0;

        // Replace marker tile codes and spawn their sprites
        for (i = 0; i < tileCodes.length; ++i) {
            // Codes below twice frameCount are plain tiles; only the values in tileCodes change
            // here, and tileCodes is replaced by originalCodes at the end.
            if (tileCodes[i] < levelInfo.frameCount) {
                tileCodes[i] = -4;
            } else if (tileCodes[i] < levelInfo.frameCount << 1) {
                tileCodes[i] = -5;
            } else {
                // Higher codes are markers numbered from twice frameCount, e.g. frameCount 40 and
                // raw code 85 give marker 5.
                int code = tileCodes[i] - (levelInfo.frameCount << 1);
                switch (code) {
                    case 0:
                        tileCodes[i] = 98;
                        CountdownSprite sprite = new CountdownSprite(846, cellToX(i) + cellSize / 2, cellToY(i) + cellSize / 2);
                        actors2.addElement(sprite);
                        break;
                    case 2:
                        tileCodes[i] = 139;
                        break;
                    case 3:
                        tileCodes[i] = 152;
                        break;
                    case 12:
                        tileCodes[i] = 150;
                        break;
                    case 13:
                        tileCodes[i] = 151;
                        break;
                    case 14:
                        // Marker 14 cells become commands 0, 1, 2 and so on in scan order and show
                        // tile 33.
                        fastMode = true;
                        setCellValue(i, markerIndex++, 0);
                        tileCodes[i] = 184;
                        originalCodes[i] = 33;
                        break;
                    case 15:
                        originalCodes[i] = 0;
                        tileCodes[i] = 185;
                        break;
                    default:
                        // Any other marker becomes the list command code - 125, e.g. marker 30
                        // gives flag -95, which handleTouchCommand turns back into list 30.
                        setCellValue(i, codeCounts[code], 0);
                        cellFlags[i] = (byte) (code - 125);
                        tileCodes[i] = -3;
                }

                // The first cell of each marker code above 0 gets the sprite
                // GameState.tileSpriteIds[code - 1], centred on the run of equal codes there,
                // unless that entry is -1.
                if (code > 0 && codeCounts[code] == 0 && code - 1 < GameState.tileSpriteIds.length && GameState.tileSpriteIds[code - 1] != -1) {
                    CountdownSprite tileSprite = new CountdownSprite(GameState.tileSpriteIds[code - 1], cellToX(i) + runLength(i, originalCodes), cellToY(i) + cellSize - 4);
                    actors2.addElement(tileSprite);
                }

                // Every marker except 14 then takes the neighbouring tile in originalCodes; marker
                // 14 keeps tile 33.
                if (code != 14) {
                    copyNeighbor(i, originalCodes);
                }

                ++codeCounts[code];
            }
        }

        MapCamera.snapEnabled = false;
        GameMidlet.player.actionState = 0;
        // loadMapData with no stream keeps the codes, sizes the path grid and loads no map
        // objects; the level id comes from GameState.mapId.
        loadMapData(null, GameState.mapId + 1, false);
        levelId = GameState.mapId;
        tileCodes = originalCodes;
        MapCamera.getInstance().focusOn(GameState.mapId + 1, CanvasAvatar.screenHeight);
        CanvasAvatar.instance.setLimitMap();
        // bgLevel and hintX are marked stale so the next pack level reloads its background and
        // sheet.
        bgLevel = -1;
        hintX = -1;
        rebuildMapItems();
        MessageSender.getInstance().sendPosition(GameState.mapId, -1);
    }

}
