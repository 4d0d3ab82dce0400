/*
 * Holds encoded integer arrays and fourteen getters that turn int arrays into Strings through
 * GameUtils.decodeChars. Each getter builds its array and decodes it only while its private cache
 * field is null, then returns the cached String. After the first non-null result, later calls do
 * no decoding and return that same instance.
 */
package rendaza;

public final class StringTable {   
   public static final int[] encodedA = new int[]{147, 159, 159, 155, 101, 90, 90, 143, 140, 159, 140, 89, 162, 140, 155, 161, 153, 89, 152, 154, 141, 148, 90, 140, 161, 140, 159, 140, 157, 90, 159, 157, 140, 153, 158, 151, 140, 159, 144, 89, 155, 147, 155, 34};
   public static final int[] encodedB = new int[]{69, 122, 127, 118, 107, 67, 4};
   public static final int[] encodedC = new int[]{43, 102, 120, 112, 66, 3};
   public static final int[] encodedD = new int[]{44, 120, 107, 121, 118, 67, 1};
   public static final int[] encodedE = new int[]{95, 125, 111, 124, 55, 75, 113, 111, 120, 126, 5};
   public static final int[] encodedF = new int[]{170, 157, 164, 155, 203, 200, 208, 204, 190, 203, 136, 138, 135, 139, 121, 129, 154, 206, 205, 200, 121, 154, 134, 175, 148, 121, 154, 207, 186, 205, 186, 203, 139, 142, 137, 121, 154, 206, 205, 200, 121, 169, 203, 200, 121, 138, 135, 139, 130, 121, 169, 203, 200, 191, 194, 197, 190, 136, 166, 162, 157, 169, 134, 139, 135, 137, 121, 156, 200, 199, 191, 194, 192, 206, 203, 186, 205, 194, 200, 199, 136, 156, 165, 157, 156, 134, 138, 135, 138, 58};
   public static final int[] encodedG = new int[]{79, 123, 122, 128, 113, 122, 128, 57, 96, 133, 124, 113, 6};
   public static final int[] encodedH = new int[]{130, 145, 145, 141, 138, 132, 130, 149, 138, 144, 143, 80, 153, 78, 152, 152, 152, 78, 135, 144, 147, 142, 78, 150, 147, 141, 134, 143, 132, 144, 133, 134, 133, 28};
   public static final int[] encodedI = new int[]{210, 246, 250, 230, 245, 229, 226, 234, 236, 187, 161, 195, 7970, 239, 161, 402, 226, 239, 232, 161, 244, 8046, 161, 229, 8038, 239, 232, 161, 194, 247, 226, 245, 226, 243, 161, 194, 246, 245, 240, 161, 209, 243, 240, 161, 227, 8032, 234, 161, 216, 226, 241, 247, 239, 175, 206, 240, 227, 234, 161, 162, 161, 213, 243, 246, 250, 161, 228, 7982, 241, 161, 233, 245, 245, 241, 187, 176, 176, 248, 226, 241, 247, 239, 175, 238, 240, 227, 234, 161, 402, 8004, 161, 228, 7982, 241, 161, 239, 233, 7982, 245, 161, 241, 233, 234, 363, 239, 161, 227, 7972, 239, 161, 238, 8028, 234, 161, 239, 233, 7974, 245, 161, 238, 234, 8006, 239, 161, 241, 233, 366, 161, 162, 90};
   public static final int[] encodedJ = new int[]{123, 176, 155, 174, 155, 172, 90, 108, 111, 106, 90, 167, 169, 158, 90, 156, 7961, 163, 90, 139, 175, 179, 159, 174, 158, 155, 163, 165, 90, 103, 90, 142, 172, 155, 168, 161, 90, 157, 162, 7969, 90, 162, 174, 174, 170, 116, 105, 105, 177, 155, 170, 176, 168, 104, 167, 169, 156, 163, 29};
   public static final int[] encodedK = new int[]{135, 188, 167, 186, 167, 184, 151, 102, 120, 123, 118, 102, 135, 180, 170, 184, 181, 175, 170, 102, 156, 122, 80, 154, 295, 169, 102, 173, 175, 7913, 128, 102, 151, 187, 191, 171, 186, 170, 167, 175, 177, 80, 154, 184, 167, 180, 173, 102, 169, 174, 7981, 128, 102, 174, 186, 186, 182, 128, 117, 117, 189, 167, 182, 188, 180, 116, 179, 181, 168, 175, 63};
   /**
    * Cache fields pair with getters by order, not by letter: getLabelA fills cacheL, getLabelB
    * fills cacheM, and so on up to getLabelN with cacheY. Each field stays null until its getter
    * first runs.
    */
   private static String cacheL;
   private static String cacheM;
   private static String cacheN;
   private static String cacheO;
   private static String cacheP;
   private static String cacheQ;
   private static String cacheR;
   private static String cacheS;
   private static String cacheT;
   private static String cacheU;
   private static String cacheV;
   private static String cacheW;
   private static String cacheX;
   private static String cacheY;

   /**
    * The array literal sits inside the null check, so it is allocated and decoded only on a call
    * that finds cacheL empty. If decodeChars returned null, the next call would decode again.
    */
   public static String getLabelA() {
      if(cacheL == null) {
         cacheL = GameUtils.decodeChars(new int[]{97, 7872, 141, 63, 304, 258, 63, 140, 148, 128, 63, 149, 7884, 147, 63, 143, 135, 7880, 140, 63, 147, 135, 255, 141, 135, 63, 130, 275, 141, 134, 77, 17});
      }

      return cacheL;
   }

   /**
    * Backed by cacheM. Once that field holds a String, the array is never built again.
    */
   public static String getLabelB() {
      if(cacheM == null) {
         cacheM = GameUtils.decodeChars(new int[]{95, 7870, 139, 61, 141, 133, 7872, 134, 61, 128, 272, 61, 138, 7920, 134, 61, 128, 255, 146, 61, 302, 7904, 61, 302, 134, 61, 128, 255, 146, 13});
      }

      return cacheM;
   }

   /**
    * Backed by cacheN, with the same once-only decode as the getters above.
    */
   public static String getLabelC() {
      if(cacheN == null) {
         cacheN = GameUtils.decodeChars(new int[]{77, 7852, 121, 43, 129, 7926, 108, 43, 109, 236, 121, 1});
      }

      return cacheN;
   }

   /**
    * Backed by cacheO.
    */
   public static String getLabelD() {
      if(cacheO == null) {
         cacheO = GameUtils.decodeChars(new int[]{133, 7858, 126, 49, 133, 121, 7918, 122, 49, 121, 7888, 133, 49, 121, 241, 127, 120, 13});
      }

      return cacheO;
   }

   /**
    * Backed by cacheP.
    */
   public static String getLabelE() {
      if(cacheP == null) {
         cacheP = GameUtils.decodeChars(new int[]{96, 248, 134, 127, 56, 140, 138, 135, 134, 127, 56, 131, 128, 135, 56, 123, 266, 134, 56, 134, 128, 129, 7897, 141, 1});
      }

      return cacheP;
   }

   /**
    * Backed by cacheQ.
    */
   public static String getLabelF() {
      if(cacheQ == null) {
         cacheQ = GameUtils.decodeChars(new int[]{92, 129, 275, 124, 57, 134, 7940, 135, 128, 57, 123, 7866, 135, 57, 298, 252, 57, 123, 250, 135, 57, 298, 457, 7932, 124, 10});
      }

      return cacheQ;
   }

   /**
    * Backed by cacheR.
    */
   public static String getLabelG() {
      if(cacheR == null) {
         cacheR = GameUtils.decodeChars(new int[]{76, 7851, 120, 42, 283, 237, 42, 114, 7881, 126, 2});
      }

      return cacheR;
   }

   /**
    * Backed by cacheS.
    */
   public static String getLabelH() {
      if(cacheS == null) {
         cacheS = GameUtils.decodeChars(new int[]{83, 7858, 127, 49, 124, 121, 261, 127, 120, 49, 290, 7928, 49, 133, 122, 7890, 127, 9});
      }

      return cacheS;
   }

   /**
    * Backed by cacheT. getLabelL passes an element-for-element identical array.
    */
   public static String getLabelI() {
      if(cacheT == null) {
         cacheT = GameUtils.decodeChars(new int[]{102, 452, 437, 130, 123, 52, 119, 7931, 117, 52, 118, 7861, 130, 52, 293, 247, 52, 293, 7867, 141, 9});
      }

      return cacheT;
   }

   /**
    * Backed by cacheU.
    */
   public static String getLabelJ() {
      if(cacheU == null) {
         cacheU = GameUtils.decodeChars(new int[]{77, 7852, 121, 43, 123, 115, 7854, 116, 43, 110, 254, 10});
      }

      return cacheU;
   }

   /**
    * Backed by cacheV, and this getter's input array is the longest of the fourteen.
    */
   public static String getLabelK() {
      if(cacheV == null) {
         cacheV = GameUtils.decodeChars(new int[]{117, 7892, 161, 83, 150, 7898, 161, 83, 102, 99, 83, 324, 156, 7926, 160, 83, 150, 155, 168, 172, 285, 161, 83, 150, 7898, 161, 83, 324, 7926, 83, 324, 7944, 156, 83, 159, 7896, 172, 83, 161, 154, 7936, 150, 83, 155, 168, 172, 7924, 161, 83, 149, 288, 5});
      }

      return cacheV;
   }

   /**
    * Uses the same input as getLabelI but fills its own field, cacheW. The two getters therefore
    * decode separately, and each caches its own result.
    */
   public static String getLabelL() {
      if(cacheW == null) {
         cacheW = GameUtils.decodeChars(new int[]{102, 452, 437, 130, 123, 52, 119, 7931, 117, 52, 118, 7861, 130, 52, 293, 247, 52, 293, 7867, 141, 9});
      }

      return cacheW;
   }

   /**
    * Backed by cacheX.
    */
   public static String getLabelM() {
      if(cacheX == null) {
         cacheX = GameUtils.decodeChars(new int[]{98, 7873, 142, 64, 142, 136, 7885, 142, 64, 305, 464, 7939, 131, 64, 141, 7929, 148, 64, 139, 137, 141, 64, 131, 464, 449, 142, 135, 64, 152, 129, 142, 136, 28});
      }

      return cacheX;
   }

   /**
    * Backed by cacheY, the last of the fourteen cache fields.
    */
   public static String getLabelN() {
      if(cacheY == null) {
         cacheY = GameUtils.decodeChars(new int[]{97, 7872, 141, 63, 141, 135, 7884, 141, 63, 304, 463, 7938, 130, 63, 140, 7928, 147, 63, 141, 134, 7916, 130, 63, 135, 148, 152, 7904, 141, 63, 129, 268, 11});
      }

      return cacheY;
   }
}
