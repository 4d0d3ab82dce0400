/*
 * Accepts the actor's request. It resets the friend list if one exists, sends the actor's
 * targetId2 with a true flag, and shows a sent notice naming the actor.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class OpenLinkAction2 implements Action {

   private Actor2 screen;


   public OpenLinkAction2(Actor2 screen) {
      this.screen = screen;
   }

   @Override
   public final void performAction() {
      // The list is reset only when an instance already exists, so this path never creates one
      // through getInstance.
      if(FriendListScreen.instance != null) {
         FriendListScreen.getInstance();
         FriendListScreen.reset();
      }

      MessageSender.getInstance().sendIntAndFlag(this.screen.targetId2, true);
      CanvasAvatar.showMessage(Strings.sentNoticePrefix + Strings.sentNoticeMiddle + this.screen.nameText + ".");
   }
}
