/*
 * Sends the text of the first two input fields as a string pair once checkInputs accepts the
 * fields, then shows the exit prompt and clears the list menu's avatar; otherwise nothing happens.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class PairPlayAction implements Action {
  private TextInputField[] items;
  
  public PairPlayAction(TextInputField[] items){
    this.items = items;
  }
  
  @Override
  public final void performAction() {
    if (GameState.checkInputs(this.items)){
      PacketWriter.getInstance().sendStringPairB(
          this.items[0].getText(), this.items[1].getText());
      CanvasAvatar.showExitPrompt();
      ListMenu.getInstance();
      ListMenu.clearAvatar();
    }
  }
}
