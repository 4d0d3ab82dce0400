/*
 * Mutable holder for three strings with no behavior of its own.
 */
package rendaza;

public final class StringTriple {
	public String first;
	public String second;
	public String third;
}
