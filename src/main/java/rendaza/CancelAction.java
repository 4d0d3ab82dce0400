package rendaza;

final class CancelAction implements Action {

   private PlayerInfo screen;


   public CancelAction(PlayerInfo screen) {
      this.screen = screen;
   }

   @Override
   public final void execute() {
      MessageSender.getInstance().respond(this.screen.id, false);
   }
}
