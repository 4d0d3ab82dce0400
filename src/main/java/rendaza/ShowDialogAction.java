package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ShowDialogAction implements Action {

   private GameState state;
   private PlayerInfo screen;
   private String message;


   public ShowDialogAction(GameState state, PlayerInfo screen, String message) {
      this.state = state;
      this.screen = screen;
      this.message = message;
   }

   @Override
   public final void execute() {
      GameConfig dialog = CanvasAvatar.confirmDialog;
      String text = this.message;
      MenuItem acceptItem = new MenuItem(StorageUtil.acceptLabel, new OpenLinkAction2(this.screen));
      MenuItem declineItem = new MenuItem(StorageUtil.declineLabel, new CancelAction(this.screen));
      dialog.show(text, acceptItem, declineItem);
   }
}
