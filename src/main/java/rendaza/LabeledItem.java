/*
 * A menu item that stacks an icon, a title and a subtitle upward from the vertical middle of its
 * height, all at the same x.
 */
package rendaza;

final class LabeledItem extends MenuItem {

    private SpriteInfo icon;
    private String title;
    private String subtitle;
    private int height;

    public LabeledItem(String label, SetStateAction action, SpriteInfo icon, String title, String subtitle, int height) {
        super(label, action);
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.height = height;
    }

    @Override
    public final void paint(Painter2 painter, int x, int y) {
        // Each y is measured upward from y + height / 2. The title sits one title line above the
        // middle, the subtitle one subtitle line above that, and the icon 5 pixels higher still.
        ItemRegistry.drawIcon(this.icon.frameId, x, this.height / 2 + y - TextRenderer.titleFont.lineHeight() - TextRenderer.subtitleFont.lineHeight() - 5, 33);
        TextRenderer.titleFont.drawString(painter, this.title, x, this.height / 2 + y - TextRenderer.titleFont.lineHeight(), 2);
        TextRenderer.subtitleFont.drawString(painter, this.subtitle, x, this.height / 2 + y - TextRenderer.titleFont.lineHeight() - TextRenderer.subtitleFont.lineHeight(), 2);
    }
}
