package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Close on the "connection failed" alert: the session is reset as on logging out
 * (ResetStateAction) and the login screen comes back.
 */
final class ConnectFailedCallback implements Action {
   @Override
   public final void performAction() {
      CanvasAvatar.clearDialogs();
      new ResetStateAction().performAction();
      GameController.getInstance().onEnter();
   }
}
