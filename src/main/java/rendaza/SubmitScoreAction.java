/*
 * Sends the stored actor's targetId2 value as an int packet through the game packet sender.
 */
package rendaza;

final class SubmitScoreAction implements Action {
  private Actor data;
  
  public SubmitScoreAction(Actor data){
    this.data = data;
  }
  
  @Override
  public final void performAction() {
    GamePacketSender.getInstance().sendIntValue(this.data.targetId2);
  }
}
