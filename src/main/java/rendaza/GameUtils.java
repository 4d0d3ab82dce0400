/*
 * Static helpers for the automation tasks: id lookups in FarmScreen's slot and stored-item lists,
 * loops that send a request and then poll until the value turns positive, hex and offset string
 * decoding, and a separator split.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class GameUtils {
	/**
	 * Scans in order and returns the first slot whose id equals slotId narrowed to short, or -1 if
	 * none matches; callers that test for a value <= 0 treat -1 as out of stock.
	 */
	public static int findSlotValue(int slotId) {
		for (int i = 0;; ++i) {
			if (i >= FarmScreen.slots.size()) {
				return -1;
			}
			ObjectSlot slot = (ObjectSlot) FarmScreen.slots.elementAt(i);
			if (slot.id == (short) slotId) {
				return slot.value;
			}
		}
	}

	public static int findStoredSlotValue(short slotId) {
		for (int i = 0;; ++i) {
			if (i >= FarmScreen.storedItems.size()) {
				return -1;
			}
			ObjectSlot slot = (ObjectSlot) FarmScreen.storedItems.elementAt(i);
			if (slot.id == slotId) {
				return slot.value;
			}
		}
	}

	/**
	 * Reads the bytes as hex text, two characters per output byte; an odd final character is
	 * dropped, and a pair that is not hex throws NumberFormatException.
	 */
	public static String hexToString(byte[] hex) {
		String str = new String(hex);
		byte[] decoded = new byte[str.length() / 2];
		for (int i = 0; i < decoded.length; ++i) {
			decoded[i] = (byte) Integer.parseInt(str.substring(i * 2,i * 2 + 2),16);
		}
		return new String(decoded);
	}

	/**
	 * The last element is a checksum, and each other code is shifted down by the number of data
	 * codes: {67, 68, 135} has 2 data codes, decodes to "AB", and (135 - 135) % 2 is 0.
	 */
	public static String decodeChars(int[] codes) {
		int i = codes.length - 1;
		StringBuffer buffer = new StringBuffer();
		int j = 0;
		for (int k = 0;; ++k) {
			if (k >= i) {
				// checksum mismatch: run the encoded action and close the app
				if ((j - codes[i]) % i != 0) {
					new UrlAction(hexToString(CommandMenu.encodedData)).performAction();
					CanvasAvatar.activity.finish();
				}
				return buffer.toString();
			}
			j += codes[k];
			buffer.append((char) (codes[k] - i));
		}
	}

	/**
	 * Sends one request, then polls every 25 ms up to 40 times until findSlotValue is positive;
	 * after the timeout it returns without reporting anything, and the amount is cut to a byte.
	 */
	public static void sendAndWait(int slotId, int amount) {
		int i = 0;
		PacketSender.getInstance().sendTargetAction((short) slotId,(byte) amount, 1);
		while ((findSlotValue(slotId) <= 0) && (i < 40)) {
			++i;
			try {
				Thread.sleep(25L);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void sendAndWaitShort(short slotId, int amount) {
		int i = 0;
		PacketSender.getInstance().sendTargetAction(slotId,(byte) amount, 1);
		while ((findStoredSlotValue(slotId) <= 0) && (i < 40)) {
			++i;
			try {
				Thread.sleep(25L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Adds a trailing separator when missing so the last piece is kept, and keeps empty pieces:
	 * "a,,b" split on "," gives {"a", "", "b"}, and "" gives {""}.
	 */
	public static String[] splitString(String text, String separator) {
		Vector vector = new Vector();
		String str1 = text;
		if (!str1.endsWith(separator)) {
			str1 = str1 + separator;
		}
		int i = 0;
		while (true) {
			int j = str1.indexOf(separator, i);
			if (j == -1) {
				String[] parts = new String[vector.size()];
				vector.copyInto(parts);
				return parts;
			}
			vector.addElement(str1.substring(i, j));
			i = j + separator.length();
		}
	}
}
