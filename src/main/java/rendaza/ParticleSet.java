/*
 * Three particles around an origin. Each gets a size from GameUtil.randomBelow(8), a direction of
 * +1 or -1 chosen by randomBelow(2), speed 6, and a start offset of 0, -20 or -40 so the three
 * begin staggered.
 */
package rendaza;

public final class ParticleSet {
   int originX;
   int originY;
   int[] angles;
   int[] offsets;
   byte[] sizes;
   byte[] dirs;
   byte[] speeds;

   public ParticleSet(int originX, int originY) {
      this.originX = originX;
      this.originY = originY;
      this.angles = new int[3];
      this.offsets = new int[3];
      this.sizes = new byte[3];
      this.dirs = new byte[3];
      this.speeds = new byte[3];

      for(int index = 0; index < 3; ++index) {
         this.sizes[index] = (byte)GameUtil.randomBelow(8);
         this.offsets[index] = index * -20;
         this.dirs[index] = GameUtil.randomBelow(2) == 0?(byte)1:(byte)-1;
         this.speeds[index] = 6;
      }

   }
}
