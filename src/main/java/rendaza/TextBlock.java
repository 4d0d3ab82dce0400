/*
 * Holds a speaker's message. The three-argument constructor creates the segment list and runs
 * setText, which keeps only the first wrapped line of the message at up to two thirds of the
 * screen width, appends a TextBubble for non-empty text and counts calls up to 99.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class TextBlock {

    public int id;
    public String speaker;
    public String message;
    public Vector segments;
    public short lineCount = 0;
    public Action font;

    public TextBlock(int id, String speaker, String message) {
        this.id = id;
        this.speaker = speaker;
        this.message = message;
        segments = new Vector();
        setText(message, false);
    }

    /**
     * Leaves segments null, so setText needs the other constructor's list.
     */
    public TextBlock(String speaker, String message) {
        this.id = -1;
        this.speaker = speaker;
        this.message = message;
    }

    public final void setText(String str, boolean z) {
        message = str;
        MenuHelper.checkMessage(message);
        int maxWidth = (CanvasAvatar.screenWidth / 3) << 1;
        if (TextRenderer.wrapFont.getWidth(message) > maxWidth) {
            message = TextRenderer.wrapFont.wrap(message, maxWidth)[0];
        }
        if (!str.equals("")) {
            segments.addElement(new TextBubble(str, z));
        }
        if (lineCount < 99) {
            lineCount = (short) (lineCount + 1);
        }
    }
}
