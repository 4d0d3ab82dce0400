package rendaza;

/**
 * The definition of a farm animal, read from the farm table (EffectPlayer.loadEffectTable; the
 * frame table from loadEffectScript). log() is the program's debug output.
 */
public final class ItemDef {
   public byte id;
   public String name;
   public String description;
   public byte flags;
   public short growMinutes;
   public short level;
   public int[] costs;
   public short icon;
   public short effectId;
   public short effectIdAlt;
   public short[] imageIds;
   public byte[][] frameTable;

   public static void log(String message) {
      System.out.println(message);
   }
}
