package rendaza;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The farm definitions: crops and items (SpriteData), animals (ItemDef), records (RecordInfo),
 * and the farm images. Filled by what WorldPacketHandler receives: the table (packet 55,
 * loadEffectTable), the animation script (56, loadEffectScript) and images (54 and 82); images
 * the server did not send are read from the farm pack.
 * <p>
 * Layouts (big-endian, as DataInputStream reads them):
 * <pre>
 * table:  b nCrops, SPRITE*nCrops, s nItems, SPRITE*nItems,
 *         b nAnimals, [b id, U name, U description, b flags, s growMinutes, s level, i cost0, i cost1,
 *                      s icon, s effectId, s effectIdAlt, b n, s[n] imageIds]*nAnimals,
 *         s nRecords, [s id, U name, s width, s height, b n, [s frame, s delay]*n]*nRecords
 * SPRITE: s id, U name, U label, s price0, s price1, s group, s srcX, s srcY, s srcWidth,
 *         s srcHeight, b scale, bool useAtlas, b n, s[n] frameIndices
 * script: b nAnimals, [b id, b rows, [b cols, b[cols]]*rows]*nAnimals
 * </pre>
 */
public final class EffectPlayer {
	/** The crops (seeds) in the order the table lists them. */
	public static SpriteData[] effects = new SpriteData[0];
	/** Farm images keyed by id as a decimal string. */
	public static Hashtable effectMap = new Hashtable();
	/** 1 once a definition table has been loaded, 0 after clear. */
	public static int effectFlag = 0;

	/** Crops and items by id. */
	private static Hashtable sprites = new Hashtable();
	/** Animal definitions by id. */
	private static Hashtable animals = new Hashtable();
	/** Records by id. */
	private static Hashtable records = new Hashtable();
	/** Ids of images read from the farm pack, which can be read again, and their last use. */
	private static Vector packIds = new Vector();
	private static Hashtable lastUse = new Hashtable();
	/** Ids the farm pack does not hold, so it is not opened again for them. */
	private static Hashtable missing = new Hashtable();
	private static int useClock = 0;
	private static final SpriteFrame2 EMPTY = new SpriteFrame2();

	/**
	 * The crop or item with this id, or null.
	 */
	public static SpriteData getSprite(int id) {
		return (SpriteData) sprites.get("" + id);
	}

	/**
	 * The animal definition with this id, or null.
	 */
	public static ItemDef findItemDef(int id) {
		return (ItemDef) animals.get("" + id);
	}

	/**
	 * The record with this id, or null.
	 */
	public static RecordInfo getRecord(int id) {
		return (RecordInfo) records.get("" + id);
	}

	/**
	 * The farm image with this id: the one the server sent, else the farm pack's. While neither
	 * has it, an empty frame whose state is -1.
	 */
	public static SpriteFrame2 getSpriteFrame(int id) {
		String key = "" + id;
		SpriteFrame2 frame = (SpriteFrame2) effectMap.get(key);
		if (frame != null) {
			if (packIds.contains(key)) {
				lastUse.put(key, Integer.valueOf(useClock));
			}
			return frame;
		}
		if (missing.containsKey(key)) {
			return EMPTY;
		}
		PackFile.open2(Strings.farm + Strings.packSuffixes[CanvasAvatar.scaleFactor]);
		Bitmap bitmap = PackFile.loadImage(key);
		PackFile.instance = null;
		if (bitmap == null) {
			missing.put(key, key);
			return EMPTY;
		}
		frame = new SpriteFrame2(bitmap);
		effectMap.put(key, frame);
		packIds.addElement(key);
		lastUse.put(key, Integer.valueOf(useClock));
		return frame;
	}

	/**
	 * Draws the farm image with this id at the anchor; nothing while it is not available.
	 */
	public static void drawImage(int id, int x, int y, int anchor) {
		SpriteFrame2 frame = getSpriteFrame(id);
		if (frame.state != -1) {
			Painter2.drawBitmapAnchored(frame.bitmap, x, y, anchor);
		}
	}

	/**
	 * Shows each of the first count effect images rising from (x, y).
	 */
	public static void applyEffect(byte count, short[] ids, int x, int y) {
		for (int i = 0; i < count; i++) {
			SpriteFrame2 frame = getSpriteFrame(ids[i]);
			if (frame.state != -1) {
				CanvasAvatar.addBitmapEffect(0, x, y, -1, frame.bitmap, -1);
			}
		}
	}

	/**
	 * Keeps an image the server sent for this id. type names the kind of image and does not
	 * change how it is kept.
	 */
	public static void storeEffectData(short id, short type, byte[] data) {
		Bitmap bitmap = GameUtil.decodeBitmap(data);
		if (bitmap != null) {
			String key = "" + id;
			effectMap.put(key, new SpriteFrame2(bitmap));
			packIds.removeElement(key);
			missing.remove(key);
		}
	}

	private static SpriteData readSprite(DataInputStream in) throws IOException {
		SpriteData sprite = new SpriteData();
		sprite.id = in.readShort();
		sprite.name = in.readUTF();
		sprite.label = in.readUTF();
		sprite.offsets[0] = in.readShort();
		sprite.offsets[1] = in.readShort();
		sprite.group = in.readShort();
		sprite.srcX = in.readShort();
		sprite.srcY = in.readShort();
		sprite.srcWidth = in.readShort();
		sprite.srcHeight = in.readShort();
		sprite.scale = in.readByte();
		sprite.useAtlas = in.readBoolean();
		int n = in.readByte();
		sprite.frameIndices = new short[n];
		for (int i = 0; i < n; i++) {
			sprite.frameIndices[i] = in.readShort();
		}
		sprites.put("" + sprite.id, sprite);
		return sprite;
	}

	/**
	 * Replaces the definitions with the table in data (layout above).
	 */
	public static void loadEffectTable(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			sprites.clear();
			animals.clear();
			records.clear();
			int nCrops = in.readByte();
			effects = new SpriteData[nCrops];
			for (int i = 0; i < nCrops; i++) {
				effects[i] = readSprite(in);
			}
			int nItems = in.readShort();
			for (int i = 0; i < nItems; i++) {
				readSprite(in);
			}
			int nAnimals = in.readByte();
			for (int i = 0; i < nAnimals; i++) {
				ItemDef def = new ItemDef();
				def.id = in.readByte();
				def.name = in.readUTF();
				def.description = in.readUTF();
				def.flags = in.readByte();
				def.growMinutes = in.readShort();
				def.level = in.readShort();
				def.costs = new int[] { in.readInt(), in.readInt() };
				def.icon = in.readShort();
				def.effectId = in.readShort();
				def.effectIdAlt = in.readShort();
				int n = in.readByte();
				def.imageIds = new short[n];
				for (int j = 0; j < n; j++) {
					def.imageIds[j] = in.readShort();
				}
				animals.put("" + def.id, def);
			}
			int nRecords = in.readShort();
			for (int i = 0; i < nRecords; i++) {
				RecordInfo record = new RecordInfo();
				record.id = in.readShort();
				record.name = in.readUTF();
				record.width = in.readShort();
				record.height = in.readShort();
				int n = in.readByte();
				record.frames = new short[n];
				record.delays = new short[n];
				for (int j = 0; j < n; j++) {
					record.frames[j] = in.readShort();
					record.delays[j] = in.readShort();
				}
				records.put("" + record.id, record);
			}
			effectFlag = 1;
		} catch (IOException e) {
			// A short table keeps what was read before it ended.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the animation tables of the animals (layout above); unknown animals are skipped.
	 */
	public static void loadEffectScript(byte[] data) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			int nAnimals = in.readByte();
			for (int i = 0; i < nAnimals; i++) {
				int id = in.readByte();
				int rows = in.readByte();
				byte[][] table = new byte[rows][];
				for (int r = 0; r < rows; r++) {
					int cols = in.readByte();
					table[r] = new byte[cols];
					for (int c = 0; c < cols; c++) {
						table[r][c] = in.readByte();
					}
				}
				ItemDef def = findItemDef(id);
				if (def != null) {
					def.frameTable = table;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called every 20 frames: pack images unused for ItemRegistry's KEEP_CALLS calls are dropped
	 * and read again when next drawn. Images the server sent are kept.
	 */
	public static void releaseUnused() {
		ItemRegistry.releaseUnused(++useClock, packIds, lastUse, effectMap);
	}

	/**
	 * Drops all definitions and images, so the next table and images replace them.
	 */
	public static void clear() {
		effects = new SpriteData[0];
		sprites.clear();
		animals.clear();
		records.clear();
		effectMap.clear();
		packIds.removeAllElements();
		lastUse.clear();
		missing.clear();
		effectFlag = 0;
	}
}
