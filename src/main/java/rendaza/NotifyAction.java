/*
 * Sends the first and second strings of the stored triple as a string pair packet.
 */
package rendaza;

final class NotifyAction implements Action {
  private StringTriple pair;
  
  NotifyAction(StringTriple pair){
    this.pair = pair;
  }
  
  @Override
  public final void performAction() {
    PacketWriter.getInstance()
        .sendStringPair(this.pair.first, this.pair.second);
  }
}
