/*
 * Mutable integer rectangle given by its four edges, plus an index field that the constructor
 * leaves at 0.
 */
package rendaza;

public final class IntRect {
	public int left;
	public int top;
	public int right;

	public int index;
	public int bottom;

	public IntRect(int left, int top, int right, int bot) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bot;
	}
}
