/*
 * When performed, sends a position message with command 6 and a second value of -1.
 */
package rendaza;

final class SendCommandAction
  implements Action
{
  private final int commandId;

  public SendCommandAction()
  {
    this.commandId = 6;
  }

  @Override
  public final void performAction()
  {
    MessageSender.getInstance().sendPosition(this.commandId, -1);
  }
}
