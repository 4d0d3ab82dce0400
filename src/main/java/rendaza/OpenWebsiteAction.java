/*
 * Action that shows a confirmation prompt. Only accepting it runs a UrlAction for a fixed address.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class OpenWebsiteAction implements Action {
   @Override
   public final void performAction() {
      CanvasAvatar.showDialog(Labels.visitAuthorPrompt, new UrlAction("http://gamehub.example"));
   }
}
