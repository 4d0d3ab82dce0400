/*
 * Sends the chosen inventory request for product, then shows the exit prompt. Outside game mode 11
 * it sends the code with kind as a byte. In mode 11, kinds 2 and 3 send a three-value packet of
 * flag 1 or 0, extra and the code.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

final class ItemConfirmAction implements Action {

    private final ItemRef product;
    private final int value;
    private final int kind;
    private final int extra;

    ItemConfirmAction(ItemRef product, int value, int extra, int type) {
        this.product = product;
        this.value = value;
        // The third argument becomes kind and the fourth becomes extra.
        this.kind = extra;
        this.extra = type;
    }

    @Override
    public final void performAction() {
        if (GameMidlet.gameMode == 11) {
            SpriteFrame frame = ItemRegistry.findItem(product.code);
            // Stops when value is not the player's id, or when kind is 0 and the item's layer is
            // already owned.
            if (value != GameMidlet.player.targetId2 || ItemRegistry.hasItem((int) frame.layerId) && kind == 0) {
                return;
            }
            if (kind == 2) {
                PacketWriter.getInstance().sendIntByteInt(1, extra, product.code);
            } else if (kind == 3) {
                PacketWriter.getInstance().sendIntByteInt(0, extra, product.code);
            } else {
                PacketWriter.getInstance().sendIntByte(product.code, (byte) kind);
            }
            CanvasAvatar.showExitPrompt();
        } else {
            PacketWriter.getInstance().sendIntByte(product.code, (byte) kind);
            CanvasAvatar.showExitPrompt();
        }
    }
}
