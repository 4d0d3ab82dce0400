/*
 * Confirms a transfer by sending the amount at the menu's selected grid cell through PacketWriter,
 * then shows the exit prompt.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ConfirmTransferAction implements Action {
    private MoneyTransferMenu menu;

    ConfirmTransferAction(MoneyTransferMenu t) {
        menu = t;
    }

    @Override
    public final void performAction() {
        PacketWriter.getInstance().transferMoney(menu.amounts[menu.selectedIndex]);
        CanvasAvatar.showExitPrompt();
    }
}
