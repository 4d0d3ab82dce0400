package rendaza;

/**
 * Plain data holder; only frameCounter has a set start value, 0.
 */
public final class FrameInfo {
    public short frameType;
    public short emitLimit;
    public short interval;
    public short radius;
    public int ownerId;
    public byte priority;
    public byte group;
    public short offsetX;
    public short offsetY;
    public short emitCount;
    public short offsetIndex;
    public short[] xs;
    public short[] ys;
    public short frameCounter = 0;
}
