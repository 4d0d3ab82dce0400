package rendaza;

final class ChooseTargetAction implements Action {

   private ShopPanel shop;


   public ChooseTargetAction(ShopPanel shop) {
      this.shop = shop;
   }

   @Override
   public final void performAction() {
      if(GameState.selectedPlayer != null) {
         PacketWriter.getInstance().buy(this.shop.itemId, GameState.selectedPlayer.id);
      } else {
         PacketWriter.getInstance().buy(this.shop.itemId, -1);
      }
   }
}
