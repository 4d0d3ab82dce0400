package rendaza;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * The static sprite and image registry. Every table is filled by the code that receives or loads
 * its data: frames from packet -97 (parseSprites, then frameTable), frame images from -98
 * (spriteFrames), sheet images from -80 (bitmapSprites), sprite sheets from -84 (layerList), the
 * item link list from -42 (registerItems), and pack images through registerItem. Parts, frame
 * definitions and sprite descriptions (items) come with the frames of -97.
 * <p>
 * Layout read by parseSprites (big-endian, as DataInputStream reads it):
 * <pre>
 * if withParts: s nParts, [s id, s sheetId, s srcX, s srcY, s width, s height]*nParts,
 *               s nDefs, [s id, b offsetX, b offsetY, b stepX, b stepY, b minX, b maxX, s duration]*nDefs,
 *               s nInfos, [s type, s frameId, s col, s row, s width, s height, U tag, i delay, b layer,
 *                          b nCells, [b x, b y]*nCells]*nInfos
 * s nFrames, [b type, s index, s layerId, s kind, i price0, i price1, b flagA, b flagB, U label,
 *             type 1 (SpriteLayer): b mode, b variant, b n, [s frameId, b offsetX, b offsetY]*n
 *             type 2 (LinkedSpriteFrame): s imageId
 *             type 0 (EmptySpriteFrame): nothing more]*nFrames
 * </pre>
 */
public final class ItemRegistry {
	/** Clip parts by id. */
	public static SpritePart[] parts = new SpritePart[0];
	/** Frame timing definitions by id. */
	public static FrameData[] frameDefs = new FrameData[0];
	/** Sprite frames (items, layers) keyed by their id as a decimal string. */
	public static Hashtable frameTable = new Hashtable();
	/** Frame images keyed by id as a decimal string (packet -98 and pack images). */
	public static Hashtable spriteFrames = new Hashtable();
	/** Sheet images that parts are cut from, keyed by sheet id as a decimal string (packet -80). */
	public static Hashtable bitmapSprites = new Hashtable();
	/** Sprite sheets with their own parts and polygon frames (packet -84). */
	public static Vector layerList = new Vector();
	/** Placeable sprite descriptions (SpriteInfo), looked up by type. */
	public static Vector items = new Vector();
	/** The item link list last received (ItemInfo). */
	public static Vector itemInfos = new Vector();

	/** Ids of frame images loaded from the effect pack, which can be loaded again. */
	private static Vector packIds = new Vector();
	/** Last use stamp of each pack image, keyed like spriteFrames. */
	private static Hashtable lastUse = new Hashtable();
	private static int useClock = 0;
	/** Calls of releaseUnused a pack image may go unused before it is dropped. */
	private static final int KEEP_CALLS = 50;
	private static final SpriteFrame2 EMPTY = new SpriteFrame2();

	public ItemRegistry() {
	}

	/**
	 * Returns the sprite frame with this id, or null when none has arrived.
	 */
	public static SpriteFrame findItem(int id) {
		return (SpriteFrame) frameTable.get("" + id);
	}

	/**
	 * The frame of the first item in list whose frame has this category, or null.
	 */
	public static SpriteFrame lookup(Vector list, int category) {
		ItemRef ref = findItemIn(category, list);
		return ref == null ? null : findItem(ref.code);
	}

	/**
	 * The first item in list whose frame has this category, or null.
	 */
	public static ItemRef findItemIn(int category, Vector list) {
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			ItemRef ref = (ItemRef) list.elementAt(i);
			SpriteFrame frame = findItem(ref.code);
			if (frame != null && frame.kind == category) {
				return ref;
			}
		}
		return null;
	}

	/**
	 * A frame image by id. An image not loaded yet is returned as an empty frame whose state is
	 * -1, which every caller skips.
	 */
	public static SpriteFrame2 getFrame(int id) {
		String key = "" + id;
		SpriteFrame2 frame = (SpriteFrame2) spriteFrames.get(key);
		if (frame == null) {
			return EMPTY;
		}
		if (packIds.contains(key)) {
			lastUse.put(key, Integer.valueOf(useClock));
		}
		return frame;
	}

	/**
	 * A sheet image by id, the image parts are cut from; state -1 while it has not arrived.
	 */
	public static SpriteFrame2 findImage(int id) {
		SpriteFrame2 frame = (SpriteFrame2) bitmapSprites.get("" + id);
		return frame == null ? EMPTY : frame;
	}

	/**
	 * The sprite sheet received for this type, or null.
	 */
	public static SpriteFrame3 findSprite(int type) {
		for (int i = 0; i < layerList.size(); i++) {
			SpriteFrame3 sprite = (SpriteFrame3) layerList.elementAt(i);
			if (sprite.frameCount == type) {
				return sprite;
			}
		}
		return null;
	}

	/**
	 * The sprite description of this type, or null.
	 */
	public static SpriteInfo getInfo(int type) {
		for (int i = 0; i < items.size(); i++) {
			SpriteInfo info = (SpriteInfo) items.elementAt(i);
			if (info.type == type) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Draws the frame with this id through its own drawAt; an unknown id draws nothing.
	 */
	public static void drawItem(int id, int x, int y, int anchor) {
		SpriteFrame frame = findItem(id);
		if (frame != null) {
			frame.drawAt(x, y, anchor);
		}
	}

	/**
	 * Draws the frame image with this id at the anchor; nothing while it is not loaded.
	 */
	public static void drawIcon(int id, int x, int y, int anchor) {
		SpriteFrame2 frame = getFrame(id);
		if (frame.state != -1) {
			Painter2.drawBitmapAnchored(frame.bitmap, x, y, anchor);
		}
	}

	/**
	 * Draws a clip of a sheet. The source rectangle is unscaled and multiplied by scaleFactor.
	 */
	public static void drawRegion(int sheetId, int srcX, int srcY, int width, int height, int x, int y, int transform) {
		SpriteFrame2 sheet = findImage(sheetId);
		if (sheet.state != -1) {
			Painter2.drawTransformed(sheet.bitmap, srcX * CanvasAvatar.scaleFactor, srcY * CanvasAvatar.scaleFactor,
				width * CanvasAvatar.scaleFactor, height * CanvasAvatar.scaleFactor, transform, x, y, 0);
		}
	}

	/**
	 * The frame's name; empty when it has none.
	 */
	public static String getName(SpriteFrame frame) {
		return frame.label == null ? "" : frame.label;
	}

	/**
	 * The frame's level as text: a layer's own variant, or the variant of the layer it links to.
	 */
	public static String describe(SpriteFrame frame) {
		if (frame instanceof SpriteLayer) {
			return "" + ((SpriteLayer) frame).variant;
		}
		SpriteFrame layer = frame.layerId >= 0 ? findItem(frame.layerId) : null;
		if (layer instanceof SpriteLayer) {
			return "" + ((SpriteLayer) layer).variant;
		}
		return "";
	}

	/**
	 * The base body categories (10, 20 and 50, the ones the avatar editor picks): drawn on the
	 * farm levels and never removed from the inventory.
	 */
	public static boolean isSpecialItem(int category) {
		return category == 10 || category == 20 || category == 50;
	}

	/**
	 * Whether a frame with this id has arrived.
	 */
	public static boolean hasItem(int id) {
		return frameTable.containsKey("" + id);
	}

	/**
	 * Loads the frame image with this id from the effect pack, unless it is already there.
	 */
	public static void registerItem(short id) {
		String key = "" + id;
		if (spriteFrames.containsKey(key)) {
			return;
		}
		PackFile.open2(Strings.effect + Strings.packSuffixes[CanvasAvatar.scaleFactor]);
		Bitmap bitmap = PackFile.loadImage(key);
		PackFile.instance = null;
		if (bitmap != null) {
			spriteFrames.put(key, new SpriteFrame2(bitmap));
			packIds.addElement(key);
			lastUse.put(key, Integer.valueOf(useClock));
		}
	}

	/**
	 * Keeps the item link list received last.
	 */
	public static void registerItems(Vector infos) {
		itemInfos = infos;
	}

	/**
	 * Parses frames in the layout described above and returns them; when withParts is set the
	 * parts, frame definitions and sprite descriptions that precede them are registered too. The
	 * caller registers the frames it wants.
	 */
	public static Vector parseSprites(byte[] data, boolean withParts) {
		Vector result = new Vector();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			if (withParts) {
				int nParts = in.readShort();
				for (int i = 0; i < nParts; i++) {
					SpritePart part = new SpritePart();
					part.id = in.readShort();
					part.spriteId = in.readShort();
					part.srcX = in.readShort();
					part.srcY = in.readShort();
					part.clipWidth = in.readShort();
					part.clipHeight = in.readShort();
					if (part.id < 0) {
						continue;
					}
					if (part.id >= parts.length) {
						SpritePart[] grown = new SpritePart[part.id + 1];
						System.arraycopy(parts, 0, grown, 0, parts.length);
						parts = grown;
					}
					parts[part.id] = part;
				}
				int nDefs = in.readShort();
				for (int i = 0; i < nDefs; i++) {
					int id = in.readShort();
					FrameData def = new FrameData();
					def.offsetX = in.readByte();
					def.offsetY = in.readByte();
					def.stepX = in.readByte();
					def.stepY = in.readByte();
					def.minX = in.readByte();
					def.maxX = in.readByte();
					def.duration = in.readShort();
					if (id < 0) {
						continue;
					}
					if (id >= frameDefs.length) {
						FrameData[] grown = new FrameData[id + 1];
						System.arraycopy(frameDefs, 0, grown, 0, frameDefs.length);
						frameDefs = grown;
					}
					frameDefs[id] = def;
				}
				int nInfos = in.readShort();
				for (int i = 0; i < nInfos; i++) {
					SpriteInfo info = new SpriteInfo();
					info.type = in.readShort();
					info.frameId = in.readShort();
					info.col = in.readShort();
					info.row = in.readShort();
					info.offsetX = in.readShort();
					info.offsetY = in.readShort();
					info.tag = in.readUTF();
					info.delay = in.readInt();
					info.layer = in.readByte();
					// the footprint: the cells the item covers, relative to its own cell
					int nCells = in.readByte();
					info.frames = new Vector();
					for (int j = 0; j < nCells; j++) {
						info.frames.addElement(new Position3D(in.readByte(), in.readByte()));
					}
					SpriteInfo old = getInfo(info.type);
					if (old != null) {
						items.removeElement(old);
					}
					items.addElement(info);
				}
			}
			int nFrames = in.readShort();
			for (int i = 0; i < nFrames; i++) {
				byte type = in.readByte();
				SpriteFrame frame;
				if (type == 1) {
					frame = new SpriteLayer();
				} else if (type == 2) {
					frame = new LinkedSpriteFrame();
				} else {
					frame = new EmptySpriteFrame();
				}
				frame.index = in.readShort();
				frame.layerId = in.readShort();
				frame.kind = in.readShort();
				frame.parts[0] = in.readInt();
				frame.parts[1] = in.readInt();
				frame.flagA = in.readByte();
				frame.flagB = in.readByte();
				frame.label = in.readUTF();
				if (type == 1) {
					SpriteLayer layer = (SpriteLayer) frame;
					layer.mode = in.readByte();
					layer.variant = in.readByte();
					int n = in.readByte();
					layer.frameIds = new short[n];
					layer.offsetX = new byte[n];
					layer.offsetY = new byte[n];
					for (int j = 0; j < n; j++) {
						layer.frameIds[j] = in.readShort();
						layer.offsetX[j] = in.readByte();
						layer.offsetY[j] = in.readByte();
					}
				} else if (type == 2) {
					((LinkedSpriteFrame) frame).imageId = in.readShort();
				}
				result.addElement(frame);
			}
		} catch (IOException e) {
			// A short buffer keeps the frames read before it ended.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Drops everything received from the previous server, so the new server's data replaces it.
	 */
	public static void reloadAll() {
		parts = new SpritePart[0];
		frameDefs = new FrameData[0];
		frameTable.clear();
		spriteFrames.clear();
		bitmapSprites.clear();
		layerList.removeAllElements();
		items.removeAllElements();
		itemInfos = new Vector();
		packIds.removeAllElements();
		lastUse.clear();
	}

	/**
	 * Called every 20 frames. Pack images unused for KEEP_CALLS calls are dropped; registerItem
	 * loads them again. Images the server sent are kept.
	 */
	public static void releaseUnused() {
		releaseUnused(++useClock, packIds, lastUse, spriteFrames);
	}

	/**
	 * Drops from images the pack images listed in packIds that lastUse stamps more than KEEP_CALLS
	 * calls before useClock; EffectPlayer's farm images go through it too.
	 */
	static void releaseUnused(int useClock, Vector packIds, Hashtable lastUse, Hashtable images) {
		for (int i = packIds.size() - 1; i >= 0; i--) {
			String key = (String) packIds.elementAt(i);
			Integer stamp = (Integer) lastUse.get(key);
			if (stamp == null || useClock - stamp.intValue() > KEEP_CALLS) {
				images.remove(key);
				lastUse.remove(key);
				packIds.removeElementAt(i);
			}
		}
	}
}
