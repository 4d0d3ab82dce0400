/*
 * Buys GameState.selectedItem for the selected actor's targetId2. When no actor is selected it
 * passes -1 as the target, the same request BuyItemAction builds.
 */
package rendaza;

final class ChooseTargetAction implements Action {

   private ShopPanel shop;


   public ChooseTargetAction(ShopPanel shop) {
      this.shop = shop;
   }

   @Override
   public final void performAction() {
      if(GameState.selectedActor != null) {
         PacketWriter.getInstance().buy(GameState.selectedItem, GameState.selectedActor.targetId2);
      } else {
         PacketWriter.getInstance().buy(GameState.selectedItem, -1);
      }
   }
}
