/*
 * Plain data holder for a grid position, a text, an amount and a kind.
 */
package rendaza;

public final class DataRecord {
  public short col;
  public short row;
  public String text;
  public int amount;
  public byte kind;
}
