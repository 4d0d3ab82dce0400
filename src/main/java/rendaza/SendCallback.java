/*
 * Listener for the chat field: sends the owner's text through the throttled sendMessage, and when
 * GameMidlet.getState() returns 0 also closes chat by clearing active7 and the active field.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.GameMidlet;

final class SendCallback implements Action {
  public SendCallback(ChatScreen owner) { this.owner = owner; }

    private ChatScreen owner;

  @Override
  public final void performAction() {
    if ((this.owner != null) && (this.owner.target != null)) {
      this.owner.sendMessage();
      if (GameMidlet.getState() == 0) {
        ChatScreen.active7 = false;
        TextInputField.activeField = null;
      }
    }
  }
}
