/*
 * Sets GameState's mode. Index 0 always selects mode 4; any other index uses the stored mode byte,
 * so index 2 with mode 1 sets 1.
 */
package rendaza;

final class SetModeAction implements Action {

   private byte mode;
   private int index;


   public SetModeAction(int index, byte mode) {
      this.mode = mode;
      this.index = index;
   }

   @Override
   public final void performAction() {
      if(this.index == 0) {
         GameState.setMode(4);
      } else {
         GameState.setMode((int)this.mode);
      }
   }
}
