/*
 * Wraps text to half the screen width and sizes a bubble for it. The width is the widest line plus
 * scale*10, plus another scale*10, so scale 1 with a 50-pixel line gives 70. A width below
 * scale*30 is raised to scale*40; for example, 25 at scale 1 becomes 40, while 30 stays 30.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class TextBubble {
    public String[] lines;
    public boolean highlight;
    public short width;

    public TextBubble(String text, boolean highlight) {
        this.lines = TextRenderer.instance.wrap(text, CanvasAvatar.screenWidth / 2);
        for (int i = 0; i < this.lines.length; i++) {
            int lineWidth = TextRenderer.instance.getWidth(this.lines[i]) + GameScreen.scale * 10;
            if (this.width < lineWidth) this.width = (short) lineWidth;
        }
        this.width = (short) (this.width + GameScreen.scale * 10);
        if (this.width < GameScreen.scale * 30) this.width = (short) (GameScreen.scale * 40);
        this.highlight = highlight;
    }
}
