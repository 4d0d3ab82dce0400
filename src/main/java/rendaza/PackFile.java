/*
 * Loads a packed resource archive into memory and serves named entries from it, either as decoded
 * bitmaps or as raw byte copies. open2 builds the shared instance from a raw resource. The
 * constructor reads a header of entry names and sizes, then the entry bodies stored back to back,
 * and XORs both with a repeating key. Lookups search the name table in order and slice the single
 * data buffer by each entry's offset and size. loadImage depends on open2 having run first.
 */
package rendaza;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class PackFile {
	
	// XOR key for the pack contents (placeholder value)
	private byte[] xorKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private byte[] data;

	private DataInputStream input;

	private int[] offsets;

	private String[] names;

	private String fileName;

	private int[] sizes;

	private int entryCount;

	public PackFile() {
		keyLength = xorKey.length;
	}

	public PackFile(String name2) {
		keyLength = xorKey.length;
		fileName = name2;
		offset = 0;
		InputStream inputStream;
		try {
			inputStream = CanvasAvatar.resources.openRawResource(CanvasAvatar.getDrawableId(fileName));
			input = new DataInputStream(inputStream);
		} catch (Exception ex) {
			System.out.println("---------------Filepack-open()  File '" + fileName + "' not found!   " + name2);
		}

		try {
			int n = 0;
			int m = 0;
			// Header layout: one unsigned byte entry count, then for each entry a signed byte name
			// length, that many XORed name bytes and an unsigned short body size; the bodies
			// follow after the whole header.
			entryCount = input.readUnsignedByte();
			offset = offset + 1;
			names = new String[entryCount];
			offsets = new int[entryCount];
			sizes = new int[entryCount];
			for (int i = 0; i < entryCount; ++i) {
				byte size = input.readByte();
				byte[] nameBytes = new byte[size];
				input.read(nameBytes);
				decrypt(nameBytes);
				names[i] = new String(nameBytes);
				// Bodies are stored in header order, so each offset is the sum of the earlier
				// sizes: sizes 100 and 40 give offsets 0 and 100 and a 140-byte data buffer.
				offsets[i] = m;
				sizes[i] = input.readUnsignedShort();
				m += sizes[i];
				n += sizes[i];
				offset += 3 + size;
			}
			data = new byte[n];
			input.readFully(data);
			decrypt(data);
		} catch (Exception localException) {
		}
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ex) {
			return;
		}

	}

	private int offset;
	
	private int keyLength;

	public static Bitmap loadImage(String bitmapName) {
		return instance.decodeEntry(bitmapName + ".png");
	}

	/**
	 * The key repeats every keyLength bytes, so with a 13-byte key byte 14 uses key byte 1;
	 * applying it twice restores the input.
	 */
	private void decrypt(byte[] encryptedData) {
		int length = encryptedData.length;

		for (int i = 0; i < length; ++i) {
			encryptedData[i] ^= xorKey[i % keyLength];
		}
	}

	public static void open2(String filePackPath) {
		instance = null;
		instance = new PackFile(filePackPath);
	}

	private Bitmap decodeEntry(String name) {
		for (int i = 0; i < entryCount; ++i) {
			if (names[i].compareTo(name) == 0) {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(new ByteArrayInputStream(data, offsets[i], sizes[i]));
				return bitmapDrawable.getBitmap();
			}
		}

		System.out.println("-----------File '" + name + "' not found!");
		return null;
	}

	/**
	 * Returns a new copy of the entry body, or null when no name matches exactly.
	 */
	public final byte[] readBytes(String entryName) {
		for (int i = 0; i < entryCount; ++i) {
			if (names[i].compareTo(entryName) == 0) {
				byte[] buffer = new byte[sizes[i]];
				System.arraycopy(data, offsets[i], buffer, 0, sizes[i]);
				return buffer;
			}
		}

		return null;
	}

	public static PackFile instance;
}
