/*
 * Shows a single shared dialog box with a title tab and scrollable text and pictures. setContent
 * parses marked-up text into ScrollText lines and IntRect pictures at content y positions, then
 * sizes and centres the box; relayout repeats this with the stored input. render draws the scene,
 * the box frame, and the lines and pictures inside the scroll window. update handles the close
 * area, dragging with fling, and keys 2 and 8, and it eases scrollY toward targetScrollY. The
 * scroll state is static, so all instances share it.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ScrollTextBox extends CanvasAvatarBinder {

    private static int slideOffset;

    public static ScrollTextBox instance;

    /**
     * The scroll position that input asks for; scrollY eases toward it, and either may pass 0 or
     * maxScrollY for a while during a drag or fling.
     */
    private static int targetScrollY;

    private static int scrollY;

    /**
     * Carries the fraction of each easing step, in sixteenths of a pixel, from one update to the
     * next.
     */
    private static int scrollRemainder;

    private static int scrollStep;

    /**
     * Largest in-range scroll position, set by setContent and never negative.
     */
    private static int maxScrollY;

    /**
     * Shared by all instances; each constructor call resets it from the current font and scale.
     */
    private static int lineHeight = 14;

    private byte commandType;

    /**
     * Counts down from 5 after a tap on the close area; CanvasAvatar.overlay is cleared when it
     * reaches 0.
     */
    private byte closeTimer;

    private long lastSecondTime;

    /**
     * Fling speed in tenths of a pixel per update while scrollY is in range.
     */
    private int velocity;

    /**
     * Touch y and tickCount are sampled here every third frame of a drag, and the fling at release
     * is measured from this sample.
     */
    private int lastTouchY;

    private int boxX;

    /**
     * Horizontal text inset: 9 per scale, or 10 per scale when the box has been narrowed to its
     * content.
     */
    private int textOffsetX;

    private int boxY;

    private int boxWidth;

    private int boxHeight;

    public Hashtable images;

    /**
     * ScrollText entries in content coordinates; each entry's type holds its alignment digit.
     */
    public Vector lines = new Vector();

    /**
     * IntRect entries with reused fields: left is the image id, top the column 0 to 2, right the
     * y, bottom the anchor and index the bitmap height.
     */
    public Vector pictures = new Vector();

    private String title = "";

    private String content = "";

    private int lineX = 5;

    private int lineY = 5;

    private int titleWidth = 30;

    private int maxLineWidth = 0;

    private boolean dragging = false;

    /**
     * scrollY at the moment a drag began; drag deltas are added to it.
     */
    private int dragStartScroll = 0;

    private long lastTouchTick = 0;

    /**
     * Counts update calls since setContent; drag sampling and fling timing use it.
     */
    private long tickCount = 0;

    public ScrollTextBox() {
        updateSize();
        // With a font line height of 20 at scale 2, lines are 30 px apart.
        lineHeight = TextRenderer.getLineHeight() + (GameScreen.scale * 5);
    }

    // Splits the text at "Ę" markers; the part after a marker up to the line end is drawn with the item font
    private void addText(String str) {
        String rest;
        while (true) {
            int markerIndex = str.indexOf("Ę");
            if (markerIndex == -1) {
                addSegment(str, "");
                return;
            }
            addSegment(str.substring(0, markerIndex), "");
            rest = str.substring(markerIndex + 1);
            int lineEnd = rest.indexOf("\n");
            if (lineEnd == -1) {
                break;
            }
            addSegment(rest.substring(0, lineEnd), "Ę");
            str = rest.substring(lineEnd + 1);
        }
        // Reached only when the last marker has no newline after it, so everything after that
        // marker is item-font text.
        addSegment(rest, "Ę");
    }

    // Splits the text at "ę" markers; the digit after a marker is the alignment of the rest of that line
    private void addSegment(String str, String prefix) {
        while (true) {
            if (str.equals("")) {
                break;
            }
            int markerIndex = str.indexOf("ę");
            if (markerIndex == -1) {
                addLines(str, prefix, 0);
                break;
            }
            String before = str.substring(0, markerIndex);
            if (!before.equals("")) {
                addLines(before, prefix, 0);
            }
            // The single character after the marker is parsed as the digit, so "ę2" before some
            // text gives type 2; a non-digit there throws NumberFormatException.
            int align = Integer.parseInt(str.substring(markerIndex + 1, markerIndex + 2));
            String after = str.substring(markerIndex + 2, str.length());
            int lineEnd = after.indexOf("\n");
            if (lineEnd == -1) {
                addLines(after, prefix, align);
                break;
            } else {
                addLines(after.substring(0, lineEnd), prefix, align);
                str = after.substring(lineEnd + 1, after.length());
            }
        }
    }

    private void addLines(String str, String prefix, int align) {
        String[] wrapped;
        int fontType;
        // Lines containing "tem" use the item font. The wrap width leaves 30 px plus 8 per scale
        // free; for example, boxWidth 300 and scale 2 give 254.
        if (str.indexOf("tem") != -1) {
            wrapped = TextRenderer.itemFont.wrap(str, this.boxWidth - 30 - (scale * 8));
            fontType = 1;
        } else {
            wrapped = TextRenderer.plainFont.wrap(str, this.boxWidth - 30 - (scale * 8));
            fontType = 0;
        }
        int i = 0;
        while (i < wrapped.length) {
            int measureWidth = fontType == 1 ? TextRenderer.itemFont.getWidth(wrapped[i]) : TextRenderer.plainFont.getWidth(wrapped[i]);
            if (measureWidth > this.maxLineWidth) {
                this.maxLineWidth = measureWidth;
            }
            // lineY grows by lineHeight before each line is made, so starting from -10 the first
            // line sits at lineHeight - 10. The prefix is added after wrapping, so it does not
            // count toward the wrap width.
            ScrollText line = new ScrollText(this.lineX, this.lineY += lineHeight, prefix + wrapped[i]);
            line.type = align;
            this.lines.addElement(line);
            i++;
        }
    }

    /**
     * Creates the box on the first call and returns the same one afterwards.
     */
    public static ScrollTextBox getInstance() {
        if (instance == null) {
            ScrollTextBox box = new ScrollTextBox();
            instance = box;
            return box;
        }
        return instance;
    }

    /**
     * Starting size is 20 px less than the screen width and the view height; setContent shrinks or
     * grows it from here.
     */
    private void updateSize() {
        this.boxWidth = CanvasAvatar.screenWidth - 20;
        this.boxHeight = CanvasAvatar.viewHeight - 20;
    }

    /**
     * Type -1 shows no menu item. The title tab is at least 50 px plus 20 per scale wide.
     */
    public final void setContent(Hashtable hashtable, String str, String text, byte type) {
        boolean imagePart = false;
        updateSize();
        this.tickCount = 0;
        this.first = null;
        if (type != -1) {
            this.first = new MenuItem(Strings.itemLabel, 1);
        }
        this.commandType = type;
        this.maxLineWidth = 0;
        this.titleWidth = TextRenderer.plainFont.getWidth(str) + (scale * 20);
        if (this.titleWidth < (scale * 20) + 50) {
            this.titleWidth = (scale * 20) + 50;
        }
        this.images = hashtable;
        this.title = str;
        this.content = text;
        // The previous content's lines and pictures are dropped; with lineY at -10, the first text
        // line lands at lineHeight - 10.
        this.lines.removeAllElements();
        this.pictures.removeAllElements();
        this.lineX = 0;
        this.lineY = -10;
        // Parts between "µ" alternate between text and image descriptions "id,anchor,sameRow"
        while (true) {
            int partEnd = text.indexOf("µ");
            if (partEnd == -1) {
                break;
            }
            String part = text.substring(0, partEnd);
            String remaining = text.substring(partEnd + 1, text.length());
            // Example: part "3,17,0" is image 3 under key "3" with anchor 17, which gives column 1
            // (24 gives column 2, any other value 0), and is not on the previous picture's row.
            // Its y is lineHeight + 5 below the last line, and the bitmap has to be in the table
            // under that key.
            if (imagePart) {
                int commaIndex = part.indexOf(",");
                String imageId = part.substring(0, commaIndex);
                String options = part.substring(commaIndex + 1, part.length());
                int secondComma = options.indexOf(",");
                int anchor = Integer.parseInt(options.substring(0, secondComma));
                boolean sameRow = Integer.parseInt(options.substring(secondComma + 1, options.length())) != 0;
                Bitmap bitmap = (Bitmap) this.images.get(imageId + "");
                IntRect picture = new IntRect(Integer.parseInt(imageId), anchor == 17 ? 1 : anchor == 24 ? 2 : 0, this.lineY + lineHeight + 5, anchor);
                bitmap.getWidth();
                picture.index = bitmap.getHeight();
                // Bottoms are aligned with the previous picture. A previous picture at y 100 with
                // height 40, followed by a new one of height 60, moves to 120; the new one gets
                // 120 + 40 - 60 = 100, so both end at 160.
                if (sameRow) {
                    IntRect previous = (IntRect) this.pictures.elementAt(this.pictures.size() - 1);
                    int height = ((Bitmap) this.images.get(previous.left + "")).getHeight();
                    if (bitmap.getHeight() > height) {
                        previous.right += bitmap.getHeight() - height;
                    }
                    picture.right = (previous.right + height) - bitmap.getHeight();
                }
                this.pictures.addElement(picture);
                // Text resumes 10 px above the picture's bottom, and the next line then adds
                // lineHeight to that.
                this.lineY = (picture.right + bitmap.getHeight()) - 10;
                // Emptied so the image description is not also added as text.
                part = "";
            }
            // Parts alternate, starting with text: the first "µ" closes a text part, the second
            // closes an image part, and so on.
            imagePart = !imagePart;
            while (true) {
                while (true) {
                    int markerIndex = part.indexOf("¶");
                    if (markerIndex == -1) {
                        break;
                    }
                    String piece = part.substring(0, markerIndex);
                    String afterPiece = part.substring(markerIndex + 1, part.length());
                    // A piece that parses as hexadecimal becomes a "¶" line that render passes to
                    // ShopPanel.drawClipped, and half a line is given back so it takes only half a
                    // line of height; any other piece is plain text.
                    try {
                        Integer.parseInt(piece, 16);
                        addText("¶" + piece);
                        this.lineY -= lineHeight / 2;
                    } catch (Exception e) {
                        addText(piece);
                    }
                    part = afterPiece;
                }
                if (!part.equals("")) {
                    addText(part.substring(0, part.length() - 1));
                }
                // A remainder with no more "µ" but still containing "¶" goes through this loop as
                // one more text part. remaining is then empty, so the outer loop ends and
                // addText("") adds nothing.
                if (remaining.indexOf("µ") != -1 || remaining.indexOf("¶") == -1) {
                    break;
                }
                part = remaining;
                remaining = "";
            }
            text = remaining;
        }
        // The text after the last "µ", or all of it when there is none, is added whole, without
        // dropping its last character.
        addText(text);
        this.textOffsetX = scale * 9;
        int widest = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            ScrollText line = (ScrollText) this.lines.elementAt(i);
            // Ordinary lines are measured with messageFont, as paint draws them, plus a margin of
            // 100 per scale. The box only narrows to this width, never widens.
            int measureWidth = (line.text.indexOf("tem") != -1 ? TextRenderer.itemFont : TextRenderer.messageFont).getWidth(line.text);
            // Example: at scale 2, a widest line of 180 px gives 380, which is used only if it is
            // under the starting width.
            if (scale * 100 + measureWidth > widest) {
                widest = measureWidth + (scale * 100);
            }
        }
        if (widest < this.boxWidth) {
            this.boxWidth = widest;
            this.textOffsetX = scale * 10;
        }
        // The height shrinks to the content plus two lines when that is more than 30 px under the
        // space available. It never goes below 150 per scale.
        if (this.lineY + 10 + (lineHeight << 1) < this.boxHeight - 30) {
            this.boxHeight = this.lineY + 10 + (lineHeight << 1);
        }
        if (this.boxHeight < scale * 150) {
            this.boxHeight = scale * 150;
        }
        // A box within 20 per scale of the screen width takes the whole screen instead.
        if (this.boxWidth > CanvasAvatar.screenWidth - (scale * 20)) {
            this.boxWidth = CanvasAvatar.screenWidth;
            this.boxHeight = CanvasAvatar.viewHeight;
        }
        // The box is at least twice the title tab. At scale 2 the tab is at least 90, so the box
        // is at least 180 before the screen-width cap below.
        if (this.boxWidth < this.titleWidth << 1) {
            this.boxWidth = this.titleWidth << 1;
        }
        if (this.boxWidth > CanvasAvatar.screenWidth) {
            this.boxWidth = CanvasAvatar.screenWidth;
        }
        // Content scrolls until its last line shows above the header, 2 px per level and two spare
        // lines. For example, lineY 600, boxHeight 400, cellHeight 40, level 0 and lineHeight 20
        // give 600 - 320 = 280; content that fits gives 0.
        maxScrollY = this.lineY - (this.boxHeight - ShopPanel.cellHeight - GameScreen.level * 2 - (lineHeight << 1));
        if (maxScrollY < 0) {
            maxScrollY = 0;
        }
        targetScrollY = 0;
        scrollY = 0;
        // Centred across the screen and within the panel height above the buttons, but never
        // placed above the top edge.
        this.boxX = (CanvasAvatar.screenWidth - this.boxWidth) / 2;
        this.boxY = (CanvasAvatar.panelHeight - ShopPanel.buttonHeight - this.boxHeight) / 2;
        if (this.boxY < 0) {
            this.boxY = 0;
        }
        ItemDef.log("ppppppppppppp: " + this.boxWidth + "    " + this.boxHeight);
        this.lastSecondTime = System.currentTimeMillis();
    }

    @Override
    public final void render(Painter2 painter) {
        // The scene is drawn first, then the box frame. closeTimer / 3 is 1 while closeTimer is 3
        // to 5 and 0 otherwise.
        CanvasAvatar.applyCameraOffset(painter);
        CanvasAvatar.screenRenderer.render(painter);
        int offset = ShopPanel.getInstance().rowHeight;
        int[] columns = ShopPanel.getInstance().tapCounts;
        int[] rows = ShopPanel.getInstance().holdCounts;
        CanvasAvatar.screenRenderer.renderBatch(painter, this.boxX, this.boxY, this.boxHeight, this.boxWidth, 0, this.titleWidth, ShopPanel.cellHeight, 1, this.title, this.closeTimer / 3, -1, this.boxWidth == CanvasAvatar.screenWidth, null, null);
        // The clip starts below the 40 per scale title area, so scrolled lines never cover it.
        Painter2.clipRect(this.boxX + 4, this.boxY + (scale * 40), this.boxWidth - 8, (this.boxHeight - (scale * 40)) - 10);
        // Lines and pictures hold content coordinates; these two translations put them below the
        // header, indented by textOffsetX and shifted up by scrollY.
        painter.translate(this.boxX + this.textOffsetX, this.boxY + ShopPanel.cellHeight);
        painter.translate(0, -scrollY);
        painter.setColor(0);
        for (int i = 0; i < this.lines.size(); i++) {
            ScrollText line = (ScrollText) this.lines.elementAt(i);
            // Only lines with y strictly between scrollY - 10 and scrollY + boxHeight are drawn;
            // the clip trims the ones at its edges.
            if (line.y > scrollY - 10 && line.y < scrollY + this.boxHeight) {
                // The characters between the leading "¶" and the final one are parsed as
                // hexadecimal and drawn 1 px high, across the screen width minus twice line.x.
                if (line.text.length() > 2 && line.text.substring(0, 1).equals("¶")) {
                    ShopPanel.drawClipped(line.x, line.y, CanvasAvatar.screenWidth - (line.x << 1), 1, Integer.parseInt(line.text.substring(1, line.text.length() - 1), 16), painter);
                } else {
                    int drawX = line.x;
                    if (line.type == 2) {
                        drawX += ((this.boxWidth - 30) / 2) + 4;
                    } else if (line.type == 1) {
                        drawX += (this.boxWidth - 30) + 10;
                    }
                    // Item-font lines drop the "Ę" marker and their last character.
                    if (line.text.length() > 2 && line.text.substring(0, 1).equals("Ę")) {
                        TextRenderer.itemFont.drawString(painter, line.text.substring(1, line.text.length() - 1), drawX, line.y, line.type);
                    } else if (line.text.length() <= 1 || !line.text.substring(0, 1).equals("0")) {
                        TextRenderer.messageFont.drawString(painter, line.text, drawX, line.y, line.type);
                    } else {
                        TextRenderer.labelFont.drawString(painter, line.text.substring(1) + "", drawX, line.y + (TextRenderer.getLineHeight() / 2) - (TextRenderer.getLineHeight() / 2) + 4, line.type);
                    }
                }
            }
        }
        for (int i = 0; i < this.pictures.size(); i++) {
            IntRect picture = (IntRect) this.pictures.elementAt(i);
            // A picture is drawn when its span from right to right + index overlaps the window.
            // Its x is its column times half the text width: 0, 130 or 260 for boxWidth 300 and
            // textOffsetX 20.
            if (picture.right + picture.index > scrollY && picture.right < scrollY + this.boxHeight) {
                Painter2.drawBitmapAnchored((Bitmap) this.images.get(picture.left + ""), picture.top * ((this.boxWidth - (this.textOffsetX << 1)) / 2), picture.right, picture.bottom);
            }
        }
        super.render(painter);
    }

    @Override
    public final void update() {
        if (System.currentTimeMillis() - this.lastSecondTime >= 1000) {
            this.lastSecondTime = System.currentTimeMillis();
        }
        this.tickCount++;
        // The offset halves toward zero, rounding down: 5 becomes 2, 1, 0, while -5 becomes -3,
        // -2, -1. At -1, (-current) >> 1 is 0, so -1 is zeroed by hand.
        if (slideOffset != 0) {
            int current = slideOffset;
            slideOffset += (-current) >> 1;
        }
        if (slideOffset == -1) {
            slideOffset = 0;
        }
        // Once the countdown reaches 0, the overlay is cleared and the rest of the update is
        // skipped; frames before that still take input.
        if (this.closeTimer > 0) {
            this.closeTimer = (byte) (this.closeTimer - 1);
            if (this.closeTimer == 0) {
                CanvasAvatar.overlay = null;
                return;
            }
        }
        if (CanvasAvatar.pressStarted) {
            int rightEdge = this.boxX + this.boxWidth;
            // The close hit area is the top-right 40 by 55 per scale, moved 10 px right at
            // scale 1. Clearing pressStarted keeps the same press from also starting a drag.
            if (CanvasAvatar.isTouchInRectIfActive((scale == 1 ? 10 : 0) + (rightEdge - (scale * 40)), this.boxY, scale * 40, scale * 55)) {
                this.closeTimer = 5;
                CanvasAvatar.pressStarted = false;
            }
        }
        // A press inside the box starts a drag from the current scrollY and cancels any fling; a
        // press already taken by the close area no longer counts.
        if (CanvasAvatar.pressStarted && CanvasAvatar.isTouchInRectIfActive(this.boxX, this.boxY, this.boxWidth, this.boxHeight) && !this.dragging) {
            this.dragStartScroll = scrollY;
            this.dragging = true;
            this.velocity = 0;
        }
        if (this.dragging) {
            if (CanvasAvatar.touchDown) {
                int deltaY = CanvasAvatar.getDragDeltaY();
                // At release, the fling distance and ticks cover only the motion since the latest
                // of these samples.
                if (CanvasAvatar.frameCounter % 3 == 0) {
                    this.lastTouchY = CanvasAvatar.touchY;
                    this.lastTouchTick = this.tickCount;
                }
                this.velocity = 0;
                targetScrollY = this.dragStartScroll + deltaY;
                // Past either bound the drag moves half as far: a start of 0 and a delta of -40
                // give -20.
                if (targetScrollY < 0 || targetScrollY > maxScrollY) {
                    targetScrollY = this.dragStartScroll + (deltaY / 2);
                }
                scrollY = targetScrollY;
            }
            if (CanvasAvatar.tapReleased) {
                // A release flings only after more than 40 px in under 10 ticks while inside the
                // range. 60 px over 3 ticks gives velocity 200, which moves scrollY 20 px on the
                // next update.
                int ticks = (int) (this.tickCount - this.lastTouchTick);
                int distance = this.lastTouchY - CanvasAvatar.touchY;
                if (GameUtil.abs(distance) > 40 && ticks < 10 && targetScrollY > 0 && targetScrollY < maxScrollY) {
                    this.velocity = (distance / ticks) * 10;
                }
                this.lastTouchTick = -1;
                this.dragging = false;
            }
        }
        boolean moved = false;
        // Key 2 moves up 14 px per update and wins over key 8, which moves down; only key moves
        // are clamped to the range here.
        if (!CanvasAvatar.keyHeld[2]) {
            if (CanvasAvatar.keyHeld[8]) {
                targetScrollY += 14;
                moved = true;
            }
        } else {
            targetScrollY -= 14;
            moved = true;
        }
        if (moved) {
            if (targetScrollY < 0) {
                targetScrollY = 0;
            }
            if (targetScrollY > maxScrollY) {
                targetScrollY = maxScrollY;
            }
        }
        // Ease the shown position towards the target position
        if (scrollY != targetScrollY) {
            // Each step is a quarter of the gap, with the fraction kept in scrollRemainder. From 0
            // to 100, scrollY goes to 25 (400/16), to 43 (300/16, leaving 12), then to 58 ((228 +
            // 12)/16).
            scrollStep = targetScrollY - scrollY << 2;
            scrollRemainder += scrollStep;
            scrollY += scrollRemainder >> 4;
            scrollRemainder &= 15;
        }
        // When scrollY is out of range and close to its target, the target snaps to the nearest
        // bound so easing pulls the content back.
        if (Math.abs(targetScrollY - scrollY) < 15 && scrollY < 0) {
            targetScrollY = 0;
        }
        if (Math.abs(targetScrollY - scrollY) < 10 && scrollY > maxScrollY) {
            targetScrollY = maxScrollY;
        }
        // In range, the fling moves velocity / 10 per update and loses a tenth: 200 moves 20, then
        // 180 moves 18, until it drops under 10. Out of range, it loses a quarter, moves velocity
        // / 20, then loses a tenth more. Overshoot is capped at half the visible height past the
        // bound, where the fling stops and the target returns to the bound.
        if (this.velocity != 0) {
            int visibleHeight = this.boxHeight - ShopPanel.cellHeight - (scale * 8);
            if (scrollY < 0 || scrollY > maxScrollY) {
                this.velocity -= this.velocity / 4;
                scrollY += this.velocity / 20;
                if (GameUtil.abs(this.velocity / 10) <= 1) {
                    this.velocity = 0;
                }
            }
            if (scrollY < 0) {
                if (scrollY < -visibleHeight / 2) {
                    scrollY = -visibleHeight / 2;
                    targetScrollY = 0;
                    this.velocity = 0;
                }
            } else if (scrollY > maxScrollY) {
                if (scrollY > maxScrollY + visibleHeight / 2) {
                    scrollY = visibleHeight / 2 + maxScrollY;
                    targetScrollY = maxScrollY;
                    this.velocity = 0;
                }
            } else {
                scrollY += this.velocity / 10;
            }
            // targetScrollY follows scrollY, so the easing step earlier in update does not pull
            // against the fling.
            targetScrollY = scrollY;
            this.velocity -= this.velocity / 10;
            if (this.velocity / 10 == 0) {
                this.velocity = 0;
            }
        } else if (scrollY < 0) {
            targetScrollY = 0;
        } else if (scrollY > maxScrollY) {
            targetScrollY = maxScrollY;
        }
        super.update();
    }

    /**
     * Rebuilds the layout for the current screen size from the stored images, title, text and
     * type.
     */
    public final void relayout() {
        updateSize();
        setContent(this.images, this.title, this.content, this.commandType);
    }
}
