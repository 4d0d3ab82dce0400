/*
 * Public data for a label shown at a screen point. It is built either from a signed amount plus a
 * bitmap and icon index, or from fixed text plus a kind. Both constructors start state and slot at
 * -1, and only the fixed-text form sets fixed to true.
 */
package rendaza;

import android.graphics.Bitmap;

public final class FloatingText
{

    public FloatingText(int x, int y, int amount, Bitmap bitmap, int color, int iconIndex)
    {
        text = "";
        fixed = false;
        kind = -1;
        this.iconIndex = -1;
        slot = -1;
        this.color = color;
        state = -1;
        this.x = x;
        this.y = y;
        // Example: amount 5 gives "+5", -3 gives "-3" because the minus comes from the number
        // itself, and 0 gives an empty string.
        if(amount > 0)
            text = "+";
        text = (new StringBuilder(String.valueOf(text))).append(amount).toString();
        if(amount == 0)
            text = "";
        this.bitmap = bitmap;
        fixed = false;
        kind = -1;
        this.iconIndex = (short)iconIndex;
        slot = -1;
    }

    public FloatingText(int x, int y, String text, int kind, int color)
    {
        this.text = "";
        fixed = false;
        this.kind = -1;
        iconIndex = -1;
        slot = -1;
        this.color = color;
        state = -1;
        this.x = x;
        this.y = y;
        this.text = text;
        // Fixed labels start with offset 0 and leave bitmap null.
        offset = 0;
        fixed = true;
        this.kind = (byte)kind;
        iconIndex = -1;
        slot = -1;
    }

    public String text;
    public int x;
    public int y;
    public int color;
    public int offset;
    public Bitmap bitmap;
    public byte state;
    public boolean fixed;
    public byte kind;
    public short iconIndex;
    public short slot;
}
