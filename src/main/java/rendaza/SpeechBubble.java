/*
 * Draws a timed speech bubble. setText wraps the text in the bold font and sizes the box. draw
 * paints the rounded frame through drawBubbleFrame, then a tail image and the lines. isExpired,
 * polled each frame, shrinks the pop-in inset and returns true at most five seconds after setText.
 * Corner sprites, tails, cornerSize and lineHeight are static and shared by all bubbles, and style
 * (0 or 1) picks the sprite set, tail and colours.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final public class SpeechBubble {

    /**
     * Sprite sets are chosen by cornerIndex, which draw passes as style; frames 0 to 3 are the
     * four corners.
     */
    private static FrameImage[] bubbleSprites = new FrameImage[3];
    private static Bitmap[] tailImages = new Bitmap[2];
    /**
     * Rewritten by every constructor call and every setText, so all bubbles draw with the latest
     * value.
     */
    private static short lineHeight = 0;
    private static short cornerSize = (short)(13 * GameScreen.scale);
    public String[] lines;
    private int scrollOffset;
    private int textWidth;

    static
    {
        bubbleSprites[0] = new FrameImage(GameUtil.loadAssetBitmap( Strings.getBasePath() + "/main/c.png"), cornerSize, cornerSize);
        bubbleSprites[1] = new FrameImage(GameUtil.loadAssetBitmap( Strings.getBasePath() + "/main/cB.png"), cornerSize, cornerSize);
        bubbleSprites[2] = new FrameImage(GameUtil.loadAssetBitmap( Strings.getBasePath() + "/main/c0.png"), cornerSize, cornerSize);

        tailImages[0] = GameUtil.loadAssetBitmap( Strings.getBasePath() + "/main/aryou0.png");

        tailImages[1] = GameUtil.loadAssetBitmap( Strings.getBasePath() + "/main/aryou1.png");
    }

    public SpeechBubble()
    {
    }

    public SpeechBubble(String text, byte style) {
        this.style = style;
        setText(text);
        lineHeight = (short)(TextRenderer.getLineHeight() - 5);
    }

    public static void drawBubbleFrame(Painter2 g, int posX, int posY, int width, int height, int fillColor, int borderColor, int cornerIndex) {
        // four corner sprites, then the fill, then a one-pixel border
        bubbleSprites[cornerIndex].drawFrame(0, posX, posY);

        bubbleSprites[cornerIndex].drawFrame(1, posX + width - cornerSize, posY);

        bubbleSprites[cornerIndex].drawFrame(3, posX, posY + height - cornerSize);

        bubbleSprites[cornerIndex].drawFrame(2, posX + width - cornerSize, posY + height - cornerSize);

        g.setColor(fillColor);

        // Fill: top and bottom strips between the corners, then a full-width band between them.
        g.fillRect(posX + cornerSize, posY, width - (cornerSize << 1), cornerSize);

        g.fillRect(posX + cornerSize, posY + height - cornerSize, width - (cornerSize << 1), cornerSize);

        g.fillRect(posX, posY + cornerSize, width, height - (cornerSize << 1));

        g.setColor(borderColor);

        // Border lines cover only the straight edges between the corner sprites.
        g.fillRect(posX + cornerSize, posY, width - (cornerSize << 1), 1);

        g.fillRect(posX + cornerSize, posY + height - 1, width - (cornerSize << 1), 1);

        g.fillRect(posX, posY + cornerSize, 1, height - (cornerSize << 1));

        g.fillRect(posX + width - 1, posY + cornerSize, 1, height - (cornerSize << 1));
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        // Bubbles are lifted 20*scale while ScrollMenu2 has loaded.
        if (ScrollMenu2.loaded == true) {
            this.posY -= 20 * GameScreen.scale;
        }
    }

    public final void setText(String text) {
        TextRenderer fnt = TextRenderer.boldFont;
        lineHeight = (short)(TextRenderer.getLineHeight() - 5);
        this.textWidth = (80 * BaseScreen.scale);

        // Wrap width is 80*scale less 25*scale of padding, i.e. 55*scale.
        this.lines = fnt.wrap(text, this.textWidth - 25 * GameScreen.scale);

        // Example: lineHeight 15 and 3 lines give height 53; one line, or any height under
        // 2*cornerSize, becomes exactly 2*cornerSize.
        this.height = (8 + lineHeight * this.lines.length);

        if ((this.height < cornerSize * 2) || (this.lines.length == 1)) {
            this.height = (cornerSize * 2);
        }

        // Width is then recomputed as the widest line plus 25*scale, with a minimum of 30*scale.
        this.textWidth = 0;
        for (int i = 0; i < this.lines.length; i++) {
            int w = fnt.getWidth(this.lines[i]) + 25 * GameScreen.scale;
            if (w <= this.textWidth)
                continue;
            this.textWidth = w;
        }

        if (this.textWidth < 30 * BaseScreen.scale) {
            this.textWidth = (30 * BaseScreen.scale);
        }

        this.shownAt = (int)(System.currentTimeMillis() / 1000L);
        // The pop-in inset starts at a quarter of the width only when the previous one has
        // finished; for example, width 100 gives 25, which isExpired halves to 12, 6, 3, 1.
        if (this.scrollOffset <= 1) {
            this.scrollOffset = (this.textWidth / 4);
        }
    }

    public final void draw(Painter2 g) {
        int displayScale = 1;
        // Coordinates are multiplied by BaseScreen.scale except on BattleScreen while
        // ScrollMenu2.loaded, started or waiting is true.
        if ((CanvasAvatar.currentState != BattleScreen.instance) || ((ScrollMenu2.loaded != true) && (BattleScreen.started != true) && (BattleScreen.waiting != true)))
        {
            displayScale = BaseScreen.scale;
        }

        // The box shrinks by scrollOffset and stays centred on posX, with its bottom edge 2*scale
        // above posY.
        int adjX = this.posX * displayScale - (this.textWidth - this.scrollOffset) / 2;
        int adjY = this.posY * displayScale - (this.height - this.scrollOffset) - 2 * GameScreen.scale;

        int borderHex = -2631721;
        int fillHex = -1;

        if (this.style == 1) {
            borderHex = -2836346;
            fillHex = -8537;
        }

        drawBubbleFrame(g, adjX, adjY, this.textWidth - this.scrollOffset, this.height - this.scrollOffset, fillHex, borderHex, this.style);

        // The tail is anchored bottom-centre 3*scale above posY, shifted 3*scale left for style 0.
        Painter2.drawBitmapAnchored(tailImages[this.style], this.posX * displayScale - (this.style == 0 ? 3 * GameScreen.scale : 0), this.posY * displayScale - 3 * GameScreen.scale, Painter2.HCENTER | Painter2.BOTTOM);

        for (int i = 0; i < this.lines.length; i++) {
            // The x terms cancel to posX; line spacing is lineHeight less half the inset, so the
            // lines spread out as the bubble opens.
            TextRenderer.boldFont.drawString(g, this.lines[i], this.posX * displayScale - this.textWidth / 2 + this.textWidth / 2, this.posY * displayScale - this.height / 2 + (lineHeight - this.scrollOffset / 2) * i - (this.lines.length * lineHeight / 2) - lineHeight / 4, 2);
        }
    }

    public final boolean isExpired() {
        if (this.scrollOffset > 1) {
            this.scrollOffset /= 2;
        }
        // shownAt is in whole seconds, so a bubble lasts between 4 and 5 seconds: shown at 10.9 s,
        // it expires at 15.0 s.
        if (System.currentTimeMillis() / 1000L - this.shownAt < 5L)
        {
            // keep the bubble on screen while it is still shown
            if (((CanvasAvatar.currentState instanceof BattleScreen)) && ((ScrollMenu2.loaded == true) || (BattleScreen.started == true) || (BattleScreen.waiting == true)))
            {
                // Keeps the bubble inside the top, left and right edges of the battle view.
                if (this.posY - this.height < 0) {
                    this.posY = (this.height + 10);
                }
                if (this.posX - 30 < 0) {
                    this.posX = 32;
                }
                if (this.posX + 30 > CanvasAvatar.screenWidth) {
                    this.posX = (CanvasAvatar.screenWidth - 40);
                }
            }

            return false;
        }

        return true;
    }

    public int posX;
    public int posY;
    public int height;
    private byte style;
    /**
     * Seconds since the epoch, cast to int.
     */
    private int shownAt;
    }
