/*
 * Holds an object's id, count, type, value, position pair and label. findById scans a Vector in
 * order and returns the first slot whose id matches, or null if none does.
 */
package rendaza;

import java.util.Vector;

public final class ObjectSlot {
	public short id;
	public short count;
	public byte type;
	public int value;
	public int[] pos = new int[2];
	public String label = "";

	public static ObjectSlot findById(Vector slots, int id) {
		int size = slots.size();
		ObjectSlot slot;
		for (int index = 0; index < size; index++) {
			slot = (ObjectSlot) slots.elementAt(index);
			if (slot.id == id) {
				return slot;
			}
		}
		slot = null;
		return slot;
	}
}
