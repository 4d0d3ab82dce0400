/*
 * Plain record of a sprite's type, frame id, grid cell, draw offset, tag, delay, layer and frame
 * list.
 */
package rendaza;

import java.util.Vector;

public final class SpriteInfo {
   public short type;
   public short frameId;
   public short col;
   public short row;
   public short offsetX;
   public short offsetY;
   public String tag;
   public int delay;
   public byte layer;
   public Vector frames;
}
