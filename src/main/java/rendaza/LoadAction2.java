/*
 * Runs GameState's static load for the stored slot when performed.
 */
package rendaza;

final class LoadAction2 implements Action {

   private GameState state;
   private short slot;


   public LoadAction2(GameState state, short slot) {
      this.state = state;
      this.slot = slot;
   }

   @Override
   public final void performAction() {
      GameState.load(this.slot);
   }
}
