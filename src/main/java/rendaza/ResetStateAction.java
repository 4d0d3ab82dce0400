/*
 * Action that puts the game into state 8 and tears down session data. It clears the packet
 * fallback handler, game state, controller session, overlay menu, sound and effects, in that
 * order.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

final class ResetStateAction implements Action {
   @Override
   public final void performAction() {
      GameMidlet.state = 8;
      PacketHandler2.getInstance().fallbackHandler = null;
      GameState.getInstance().reset();
      GameState.clearAll();
      GameController.getInstance().clearSession();
      CanvasAvatar.overlayMenu = null;
      SoundPlayer.reset();
      EffectPlayer.clear();
   }
}
