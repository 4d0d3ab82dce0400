/*
 * Mutable cell record: position, size, draw offset, animation frame and speed.
 */
package rendaza;

public final class CellRect
{
	public int x;
	public int y;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int frame;
	public int speed;

	public CellRect(int x0, int y0)
	{
		this.x = x0;
		this.y = y0;
	}

}
