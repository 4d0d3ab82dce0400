/*
 * Mutable 3D point with code and level; each constructor zeroes level, and coordinates it omits
 * stay 0.
 */
package rendaza;

public final class Position3D {
	public int x;
	public int y;
	public int z;
	public short code;
	public byte level;

	public Position3D() {
		level = (byte) 0;
		x = 0;
		y = 0;
	}

	public Position3D(int mapX, int charY) {
		level = (byte) 0;
		x = mapX;
		y = charY;
	}

	public Position3D(int x, int y, int z) {
		level = (byte) 0;
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
