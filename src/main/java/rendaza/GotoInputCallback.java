/*
 * Reads the input box as a non-negative whole number and, if valid, closes dialogs and sends it
 * with BattleScreen's hall and board; any other input does nothing.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class GotoInputCallback implements Action {

	@Override
	public final void performAction() {
    	try
        {
            int j = Integer.parseInt(CanvasAvatar.inputBox.getText());
            if(j >= 0)
            {
                CanvasAvatar.clearDialogs();
                PacketWriter.getInstance().sendByteIntTriple(BattleScreen.hall, BattleScreen.board, j);
            }
        }
        catch(Exception e)
        {
        }
	}
	
}
