package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class OpenLinkAction2 implements Action {

   private PlayerInfo screen;


   public OpenLinkAction2(PlayerInfo screen) {
      this.screen = screen;
   }

   @Override
   public final void execute() {
      if(TargetSearchAction.active != null) {
         TargetSearchAction.stop();
         TargetSearchAction.reset();
      }

      MessageSender.getInstance().respond(this.screen.id, true);
      CanvasAvatar.showMessage(StorageUtil.sentNoticePrefix + StorageUtil.sentNoticeMiddle + this.screen.name + ".");
   }
}
