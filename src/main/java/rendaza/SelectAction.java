/*
 * When performed, passes the stored ObjectSlot to GameState's static select.
 */
package rendaza;

final class SelectAction implements Action {

   private GameState state;
   private ObjectSlot slot;


   public SelectAction(GameState state, ObjectSlot slot) {
      this.state = state;
      this.slot = slot;
   }

   @Override
   public final void performAction() {
      GameState.select(this.slot);
   }
}
