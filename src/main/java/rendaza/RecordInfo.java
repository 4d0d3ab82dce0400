/*
 * Plain holder of an id, a name, frame and delay lists, and a width and height.
 */
package rendaza;

public final class RecordInfo
{

    public RecordInfo()
    {
    }

    public short id;
    public String name;
    public short frames[];
    public short delays[];
    public short width;
    public short height;
}
