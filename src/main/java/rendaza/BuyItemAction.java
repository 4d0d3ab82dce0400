/*
 * Sends a buy request for GameState.selectedItem, aimed at the selected actor's targetId2, or at
 * -1 when no actor is selected.
 */
package rendaza;

final class BuyItemAction implements Action {

   private ShopPanel screen;


   public BuyItemAction(ShopPanel screen) {
      this.screen = screen;
   }

   @Override
   public final void performAction() {
      PacketWriter.getInstance().buy(GameState.selectedItem, GameState.selectedActor != null?GameState.selectedActor.targetId2:-1);
   }
}
