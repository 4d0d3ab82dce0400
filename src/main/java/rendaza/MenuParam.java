package rendaza;

/**
 * The auto entries MenuHelper adds to the board menu: mode 1 turns auto on, 2 turns it off and 3
 * resets the two message counters. enabled gates MenuHelper.checkMessage.
 */
final class MenuParam implements Action {
   public static boolean enabled = false;
   private final int mode;

   public MenuParam(int mode) {
      this.mode = mode;
   }

   @Override
   public final void performAction() {
      switch(this.mode) {
      case 1:
         enabled = true;
         break;
      case 2:
         enabled = false;
         break;
      case 3:
         MenuHelper.firstMatchCount = 0;
         MenuHelper.secondMatchCount = 0;
      }
   }
}
