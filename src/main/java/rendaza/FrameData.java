/*
 * Plain holder of per-frame offsets, steps, an x range and a duration, with no behaviour.
 */
package rendaza;

public final class FrameData {
   public byte offsetX;
   public byte offsetY;
   public byte stepX;
   public byte stepY;
   public byte minX;
   public byte maxX;
   public short duration;
}
