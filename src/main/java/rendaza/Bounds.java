/*
 * Mutable holder for a rectangle's size and its left and top offsets.
 */
package rendaza;

public final class Bounds {
    public int width;
    public int height;
    public int left;
    public int top;
}
