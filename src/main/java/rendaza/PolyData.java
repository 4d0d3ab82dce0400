/*
 * Plain holder of a byte array and two short arrays of x and y values.
 */
package rendaza;

public final class PolyData
{

    public PolyData()
    {
    }

    public byte data[];
    public short xs[];
    public short ys[];
}
