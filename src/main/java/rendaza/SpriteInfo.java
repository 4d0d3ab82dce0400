package rendaza;

import java.util.Vector;

/**
 * MapItem treats width and height as position offsets, not sizes.
 */
public final class SpriteInfo {
   public short type;
   public short frameId;
   public short col;
   public short row;
   public short width;
   public short height;
   public String tag;
   public int delay;
   public byte layer;
   public Vector frames;
}
