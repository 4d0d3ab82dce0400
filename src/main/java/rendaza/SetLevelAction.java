/*
 * Sends byte 1 followed by the stored level through MessageSender, then closes the dialogs with
 * clearDialogs.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class SetLevelAction implements Action {

   private int level;


   public SetLevelAction(int level) {
      this.level = level;
   }

   @Override
   public final void performAction() {
      MessageSender.getInstance().sendByteAndInt(1, this.level);
      CanvasAvatar.clearDialogs();
   }
}
