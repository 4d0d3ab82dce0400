package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * "No" on the reconnect prompt after a lost connection: the session is reset as on logging out
 * (ResetStateAction) and the login screen comes back.
 */
final class CancelReconnectCallback implements Action {
   @Override
   public final void performAction() {
      CanvasAvatar.clearDialogs();
      new ResetStateAction().performAction();
      GameController.getInstance().onEnter();
   }
}
