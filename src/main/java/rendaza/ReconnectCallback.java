package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * "Yes" on the reconnect prompt after a lost connection: the same city is connected again and the
 * login is sent again. The packets of the new session start in the login phase, so the zone
 * handler is dropped first. The prompt is not offered a second time.
 */
final class ReconnectCallback implements Action {
   private final GameStateController controller;

   public ReconnectCallback(GameStateController controller) {
      this.controller = controller;
   }

   @Override
   public final void performAction() {
      CanvasAvatar.clearDialogs();
      this.controller.reconnectAsked = true;
      PacketHandler2.getInstance().fallbackHandler = null;
      CanvasAvatar.connectToServer();
   }
}
