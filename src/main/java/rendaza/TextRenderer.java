package rendaza;

import android.graphics.Paint;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * A font: an android.graphics.Paint with its colour, size and weight, drawn through
 * Painter2.drawTextWith. The static fields are the fonts the screens use by role; init() creates
 * them for the current scaleFactor, and roles that look the same share one instance.
 */
public final class TextRenderer
{
    public static TextRenderer defaultFont, instance, regular, shared, font, defaultRenderer, labelRenderer,
        textRenderer, listRenderer, plainRenderer, plainFont, itemFont, messageFont, textFont, wrapFont, bodyFont,
        inputFont, valueFont, statFont, subtitleFont;

    public static TextRenderer boldFont, labelFont, menuFont, nameFont, titleFont, largeFont;

    public static TextRenderer smallFont, small, countFont, versionFont, levelFont;

    public static TextRenderer bigNameFont, bigStatFont;

    public static TextRenderer buttonFont, popupFont, infoFont;

    public static TextRenderer numberFont, fixedFont, timerFont, lackingFont;

    /** Line height of defaultFont in pixels. */
    private static int fontHeight;

    private final Paint paint;

    /** Distance from the top of a line to its baseline. */
    private final int ascent;

    private final int height;

    private TextRenderer(int color, int size, boolean bold)
    {
        paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setFakeBoldText(bold);
        paint.setAntiAlias(true);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        ascent = -metrics.ascent;
        height = metrics.descent - metrics.ascent;
    }

    /**
     * Creates every font for the current CanvasAvatar.scaleFactor. Runs again on each layout
     * change, so the sizes always follow the scale.
     */
    public static void init()
    {
        int scale = CanvasAvatar.scaleFactor < 1 ? 1 : CanvasAvatar.scaleFactor;
        int normal = 12 * scale;
        int smallSize = 10 * scale;
        int big = 14 * scale;
        int black = 0xFF000000;
        int white = 0xFFFFFFFF;
        int red = 0xFFFF0000;

        TextRenderer plain = new TextRenderer(black, normal, false);
        defaultFont = instance = regular = shared = font = defaultRenderer = labelRenderer = textRenderer = plain;
        listRenderer = plainRenderer = plainFont = itemFont = messageFont = textFont = wrapFont = plain;
        bodyFont = inputFont = valueFont = statFont = subtitleFont = plain;

        TextRenderer bold = new TextRenderer(black, normal, true);
        boldFont = labelFont = menuFont = nameFont = bold;
        // Other players' names, over maps and over the black around the card tables: white, dark-rimmed.
        largeFont = new TextRenderer(white, normal, true);
        largeFont.paint.setShadowLayer(2 * scale, 0, 0, black);

        TextRenderer smallPlain = new TextRenderer(black, smallSize, false);
        smallFont = small = countFont = versionFont = levelFont = smallPlain;

        // the list screen's rows, drawn on black on large screens
        bigNameFont = new TextRenderer(white, big, true);
        bigStatFont = new TextRenderer(white, big, false);

        TextRenderer light = new TextRenderer(white, normal, true);
        // titleFont: the list screen's title, drawn on black on large screens
        buttonFont = popupFont = infoFont = titleFont = light;

        numberFont = new TextRenderer(0xFFFFFF00, normal, true);
        fixedFont = new TextRenderer(red, normal, true);
        timerFont = new TextRenderer(red, normal, true);
        lackingFont = new TextRenderer(red, normal, false);

        fontHeight = plain.height;
    }

    /** Line height of the default font; screens lay out rows and centre text with it. */
    public static int getLineHeight()
    {
        return fontHeight;
    }

    /** Line height of this font. */
    public final int lineHeight()
    {
        return height;
    }

    /**
     * Draws one line whose top is at y. align is 0 left, 1 right, 2 centre, as in
     * Painter2.drawTextWith.
     */
    public final void drawString(Painter2 g, String text, int x, int y, int align)
    {
        Painter2.drawTextWith(text, x, y + ascent, align, paint);
    }

    /** Draws text centred at x, with its top at y + dy. */
    public final void drawTextShifted(Painter2 g, String text, int x, int y, int dy)
    {
        drawString(g, text, x, y + dy, 2);
    }

    /** Width of text in pixels. */
    public final int getWidth(String text)
    {
        return (int) paint.measureText(text);
    }

    /**
     * Breaks text into lines no wider than maxWidth, at spaces where it can and inside a word
     * that is wider than a line on its own. A newline always ends a line.
     */
    public final String[] wrap(String text, float maxWidth)
    {
        Vector lines = new Vector();
        String[] paragraphs = split(text, "\n");
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = split(paragraphs[p], " ");
            String line = "";
            for (int w = 0; w < words.length; w++) {
                String word = words[w];
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (getWidth(candidate) <= maxWidth) {
                    line = candidate;
                    continue;
                }
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                line = word;
                while (line.length() > 1 && getWidth(line) > maxWidth) {
                    int cut = line.length() - 1;
                    while (cut > 1 && getWidth(line.substring(0, cut)) > maxWidth) {
                        cut--;
                    }
                    lines.addElement(line.substring(0, cut));
                    line = line.substring(cut);
                }
            }
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Splits s at every occurrence of the literal separator. Empty parts are kept, the trailing
     * one too: "a*b*" gives {"a", "b", ""}.
     */
    public static String[] split(String s, String separator)
    {
        Vector parts = new Vector();
        int start = 0;
        int found;
        while ((found = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, found));
            start = found + separator.length();
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
