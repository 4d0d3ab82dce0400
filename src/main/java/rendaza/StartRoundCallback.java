/*
 * Run by confirmStart once leaving is allowed: resets the screen's timers and round flags, sends
 * code 15 and the hall number, closes dialogs and sets panelState to 0.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class StartRoundCallback implements Action {
    private BattleScreen screen;
	
    public StartRoundCallback(BattleScreen screen) {
    	this.screen = screen;
    }
    
	@Override
	public final void performAction() {
		screen.resetTimers();
		ServerRequestSender.getInstance().sendCode15();
		ServerRequestSender.getInstance().sendFlag(BattleScreen.hall);
		BattleScreen.onRoundEnd();
		CanvasAvatar.clearDialogs();
        CanvasAvatar.panelState = 0;
	}

}
