/*
 * Plain record of an item's kind, id, value, level, x position, count, price and label, with no
 * behaviour.
 */
package rendaza;

public final class ItemData2
{

    public ItemData2()
    {
    }

    public byte kind;
    public short id;
    public int value;
    public int level;
    public int posX;
    public int count;
    public int price;
    public String label;
}
