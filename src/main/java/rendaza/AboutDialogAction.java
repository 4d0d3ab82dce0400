package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class AboutDialogAction implements Action {
	public final void performAction() {
		// Shows the credits text; dismissing the dialog runs OpenWebsiteAction.
		CanvasAvatar.showErrorDialog("AvatarQ 250 v4.5 by Modder - Mod Full by modhub.example", new OpenWebsiteAction());
	}
}
