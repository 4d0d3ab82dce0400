/*
 * Once GameState.validate accepts the field array, submits the texts of its first two fields as a
 * pair, then clears the dialogs and the list menu's avatar.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ComparePairAction implements Action {

   private TextInputField[] fields;


   public ComparePairAction(TextInputField[] fields) {
      this.fields = fields;
   }

   @Override
   public final void performAction() {
      // The array needs at least two fields. If validation fails, nothing is sent and the dialogs
      // are not cleared.
      if(GameState.validate(this.fields)) {
         PacketWriter.getInstance().submitPair(this.fields[0].getText(), this.fields[1].getText());
         CanvasAvatar.clearDialogs();
         ListMenu.getInstance();
         ListMenu.clearAvatar();
      }

   }
}
