/*
 * Action that, when its ChatScreen has a target, sends the pending text and then calls isActive on
 * the active field.
 */
package rendaza;

final class CloseCallback implements Action {
  public CloseCallback(ChatScreen owner) { this.owner = owner; }

    private ChatScreen owner;

  @Override
  public final void performAction() {
    if ((this.owner != null) && (this.owner.target != null)) {
      this.owner.sendMessage();
      TextInputField.activeField.isActive();
    }
  }
}
