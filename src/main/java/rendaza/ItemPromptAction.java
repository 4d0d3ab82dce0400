package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * itemIndex must be a valid index into Strings.inventoryOptions. Confirming passes it to
 * ItemConfirmAction as the kind.
 */
final class ItemPromptAction implements Action {

    private final int itemIndex;
    private final ItemRef product;
    private final int count;
    private final int type;

    ItemPromptAction(int itemIndex, ItemRef product, int type, int count) {
        this.itemIndex = itemIndex;
        this.product = product;
        this.count = count;
        this.type = type;
    }

    @Override
    public final void performAction() {
        CanvasAvatar.showDialog(Strings.inventoryOptions[itemIndex], new ItemConfirmAction(product, count, itemIndex, type));
    }
}
