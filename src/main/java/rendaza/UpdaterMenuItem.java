package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class UpdaterMenuItem implements Action {
    @Override
    public final void performAction() {
        final MenuItem menuItem = !PeriodicUpdater.running ? new MenuItem(Labels.dialogButtons[5], new PeriodicUpdater(true)) : new MenuItem(Labels.dialogButtons[6], new PeriodicUpdater(false));
        CanvasAvatar.dialog.show(Labels.autoChatMenu[1][0], menuItem, CanvasAvatar.defaultButton);
    }
}
