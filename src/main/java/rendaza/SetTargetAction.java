/*
 * Sends the selected actor's targetId2, the layer index and the value in one message. Nothing is
 * sent when no actor is selected.
 */
package rendaza;

final class SetTargetAction implements Action {

   private SpriteLayer layer;
   private int value;


   public SetTargetAction(SpriteLayer layer, int value) {
      this.layer = layer;
      this.value = value;
   }

   @Override
   public final void performAction() {
      if(GameState.selectedActor != null) {
         MessageSender.getInstance().sendIntShortByte(GameState.selectedActor.targetId2, this.layer.index, this.value);
      }

   }
}
