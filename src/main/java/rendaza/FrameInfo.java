package rendaza;

/**
 * Plain data holder; only id has a set start value, 0.
 */
public final class FrameInfo {
    public short srcX;
    public short srcY;
    public short width;
    public short height;
    public int flags;
    public byte priority;
    public byte group;
    public short offsetX;
    public short offsetY;
    public short originX;
    public short originY;
    public short[] xs;
    public short[] ys;
    public short id = 0;
}
