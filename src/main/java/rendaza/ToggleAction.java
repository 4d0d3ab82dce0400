/*
 * Toggles the stored value in GameState, except when the midlet's screen mode is 2, where it does
 * nothing.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.GameMidlet;

final class ToggleAction implements Action {

   private byte value;


   public ToggleAction(byte value) {
      this.value = value;
   }

   @Override
   public final void performAction() {
      if(GameMidlet.instance.screenMode != 2) {
         GameState.toggle(this.value);
      }
   }
}
