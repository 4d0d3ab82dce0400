/*
 * Plain holder of public fields, with no methods or logic of its own.
 */
package rendaza;

public final class ItemStats {

   public String label;
   public byte type;
   public byte slot;
   public byte rank;
   public boolean locked;
   public boolean active;
   public int count;


}
