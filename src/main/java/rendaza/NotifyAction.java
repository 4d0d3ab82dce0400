package rendaza;

final class NotifyAction implements Action {
  private PairHolder pair;
  
  NotifyAction(PairHolder pair){
    this.pair = pair;
  }
  
  @Override
  public final void performAction() {
    // The pair fields are read when the action runs, not at construction.
    PacketWriter.getInstance()
        .sendStringPair(this.pair.first, this.pair.second);
  }
}
