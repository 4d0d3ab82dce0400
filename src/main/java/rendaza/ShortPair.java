/*
 * Mutable pair of two short values with no behavior of its own.
 */
package rendaza;

public final class ShortPair {
	public short first;
	public short second;
}
