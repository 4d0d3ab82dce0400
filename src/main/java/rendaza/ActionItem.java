/*
 * A grid menu cell that draws an item sprite centred in its cell and, when clicked while it is the
 * grid's selected entry, swaps the game frame to that item's sprite and fills the popup with its
 * text. Clicks on any other cell change nothing.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

final class ActionItem extends MenuItem {

    private int targetIndex = 0;
    private String message;
    private short iconId;
    private String detail;
    private int timeLimit;
    private short altIconId;

    public ActionItem(String label, Action action, int targetIndex, String message, short iconId, String detail, int timeLimit, short altIconId) {
        super(label, action);
        this.targetIndex = targetIndex;
        this.message = message;
        this.iconId = iconId;
        this.detail = detail;
        this.timeLimit = timeLimit;
        this.altIconId = altIconId;
    }

    @Override
    public final void paint(Painter2 painter, int x, int y) {
        // Adding half of ItemGridScreen.cellSize to x and y moves the draw point to the cell's
        // centre. The final 3 is passed to drawAt as it stands.
        ItemRegistry.findItem(this.iconId).drawAt(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
    }

    @Override
    public final void onClick() {
        if (ItemGridScreen.needsRefresh && this.targetIndex == ItemGridScreen.selectedIndex) {
            // The popup is emptied first so lines from an earlier click are not kept alongside the
            // new ones.
            ItemGridScreen.clearPopup();
            SpriteFrame sprite;
            // At GameScreen.scale 1 the sprite comes from iconId; at any other scale it comes from
            // altIconId.
            if (GameScreen.scale == 1) {
                sprite = ItemRegistry.findItem(this.iconId);
            } else {
                sprite = ItemRegistry.findItem(this.altIconId);
            }

            // A sprite whose index is -1 is never handed to GameState, so the current frame stays
            // as it was.
            if (sprite.index != -1) {
                if (GameScreen.scale == 1) {
                    GameState.getInstance();
                    GameState.setFrame(sprite);
                } else {
                    GameState.getInstance();
                    GameState.setFrame(sprite);
                }
            }

            ItemGridScreen.addPopupItem(this.message);
            if (this.detail != null) {
                ItemGridScreen.addPopupItem(this.detail);
            }

            // Zero still shows a time line; only a negative timeLimit leaves it out. The line is
            // Strings.timeLabel, then the value formatted by CanvasAvatar.formatThousands, then "
            // Tim".
            if (this.timeLimit >= 0) {
                ItemGridScreen.addPopupItem(String.valueOf(new StringBuilder(String.valueOf(Strings.timeLabel)).append(CanvasAvatar.formatThousands(this.timeLimit)).append(" Tim")));
            }
        }

    }
}
