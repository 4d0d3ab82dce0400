/*
 * Draws a result summary centered on the screen whatever x is passed: the actor's extra image,
 * then name, hit count with accuracy, damage and the achievement label on successive lines. An
 * item frame is drawn two lines further down when skillId is set.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

// Popup entry showing a player's avatar, name and result values, plus an optional item frame.
final class ResultItem extends MenuItem {
    private Actor2 actor;
    private byte accuracy;
    private short skillId;
    private int damage;
    private byte hitCount;

    public ResultItem(final String label, final Action callback, final Actor2 actor, final byte accuracy,
            final short skillId, final int damage, final byte hitCount) {
        super(label, callback);
        this.actor = actor;
        this.accuracy = accuracy;
        this.skillId = skillId;
        this.damage = damage;
        this.hitCount = hitCount;
    }

    @Override
    public final void paint(final Painter2 g, int x, int y) {
        CanvasAvatar.applyCameraOffset(g);
        int top = 0;
        // With a cell height of 40, level 1, scale 2 and offsetY 0, top is 40 + 2 + 20 + 30 = 92.
        top = ShopPanel.cellHeight + (BattleScreen3.level << 1) + BattleScreen3.scale * 10
                + (BattleScreen3.scale - 1) * 30 + ItemGridScreen.offsetY;
        final TextRenderer font = TextRenderer.instance;
        final int lineHeight = TextRenderer.getLineHeight();
        actor.paintExtra(g, CanvasAvatar.screenWidth / 2, top, false);
        // The x parameter is overwritten with the screen center and reused for the lines below.
        font.drawString(g, String.valueOf(Strings.nameLabel) + actor.nameText, x = CanvasAvatar.screenWidth / 2,
                top + lineHeight, 2);
        font.drawString(g,
                String.valueOf(String.valueOf(Strings.levelLabels[3])) + this.hitCount + " (" + this.accuracy + "%)", x,
                top + (lineHeight << 1), 2);
        font.drawString(g, String.valueOf(Strings.fishBittenCount) + this.damage, x, top + lineHeight * 3, 2);
        font.drawString(g, String.valueOf(Strings.achievement) + ": ", x, top + (lineHeight << 2), 2);
        // -1 means no item, so no frame is drawn.
        if (this.skillId != -1) {
            final SpriteFrame frame = ItemRegistry.findItem(this.skillId);
            frame.drawFrame(CanvasAvatar.screenWidth / 2, lineHeight * 6 + top, 3);
        }
    }
}
