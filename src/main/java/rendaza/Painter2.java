/*
 * Draws onto one Android Canvas held in a static field, which setCanvas must set before any
 * drawing call. Static methods place bitmaps by anchor codes built from the TOP, BOTTOM, VCENTER,
 * LEFT, RIGHT and HCENTER flags. They also draw bitmap regions under eight mirror or rotation
 * codes and render text with a given Paint. Instance methods draw shapes and text with the
 * instance's own Paint and keep a running total of their translations.
 */
package rendaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public final class Painter2
{
    /**
     * Running total of translate calls on this instance; only the constructor zeroes it.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Shared by every instance and every static method; it stays null until setCanvas is called.
     */
    private static Canvas canvas;
    public static int TOP;
    public static int BOTTOM;
    public static int VCENTER;
    public static int LEFT;
    public static int RIGHT;
    public static int HCENTER;
    /**
     * Each drawing method changes this paint's style or alignment, and the change carries over
     * into later calls.
     */
    public Paint paint;
    
    public Painter2() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.paint = new Paint();
    }
    
    public static void clipRect(final int x, final int y, final int width, final int height) {
        // REPLACE overrides the current clip instead of intersecting it, so this can widen an
        // earlier clip; width and height become the right and bottom edges.
        Painter2.canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
    }
    
    /**
     * Draws at the canvas origin, after any translation in place; a null bitmap is skipped.
     */
    public static void drawImage(final Bitmap bitmap) {
        if (bitmap != null) {
            Painter2.canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        }
    }
    
    /**
     * The anchor picks which point of the bitmap lands on (x, y). Code 33 (BOTTOM + HCENTER) on a
     * 40x20 bitmap shifts it left 20 and up 20, so its bottom center sits on (x, y). Codes not
     * listed keep the top-left corner there.
     */
    public static void drawBitmapAnchored(final Bitmap bitmap, final int x, final int y, final int anchor) {
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            int dx = 0;
            int dy = 0;
            switch (anchor) {
                case 3: {
                    dx = width / 2;
                    dy = height / 2;
                    break;
                }
                case 33: {
                    dy = height;
                    dx = width / 2;
                    break;
                }
                case 40: {
                    dy = height;
                    dx = width;
                    break;
                }
                case 6: {
                    dx = 0;
                    dy = height / 2;
                    break;
                }
                case 10: {
                    dy = height / 2;
                    dx = width;
                    break;
                }
                case 17: {
                    dy = 0;
                    dx = width / 2;
                    break;
                }
                case 36: {
                    dy = height;
                    dx = 0;
                    break;
                }
                case 20: {
                    dy = 0;
                    dx = 0;
                    break;
                }
                case 24: {
                    dy = 0;
                    dx = width;
                    break;
                }
            }
            Painter2.canvas.drawBitmap(bitmap, (float)(x - dx), (float)(y - dy), null);
        }
    }
    
    /**
     * Draws the width x height region at (srcX, srcY) of the bitmap, anchored at (x, y) like
     * drawBitmapAnchored and turned by transform code 1..7. Any other transform code draws the
     * region unchanged.
     */
    public static void drawTransformed(final Bitmap bitmap, final int srcX, final int srcY, final int width, final int height, final int transform, final int x, final int y, final int anchor) {
        if (bitmap != null) {
            // Paired with restore at the end, so neither the transform nor the clip carries into
            // later drawing.
            Painter2.canvas.save();
            int anchorY = 0;
            int anchorX = 0;
            switch (anchor) {
                case 3: {
                    anchorX = width / 2;
                    anchorY = height / 2;
                    break;
                }
                case 33: {
                    anchorY = height;
                    anchorX = width / 2;
                    break;
                }
                case 40: {
                    anchorX = width;
                    anchorY = height;
                    break;
                }
                case 6: {
                    anchorX = 0;
                    anchorY = height / 2;
                    break;
                }
                case 10: {
                    anchorX = width;
                    anchorY = height / 2;
                    break;
                }
                case 17: {
                    anchorX = width / 2;
                    anchorY = 0;
                    break;
                }
                case 36: {
                    anchorX = 0;
                    anchorY = height;
                    break;
                }
                case 20: {
                    anchorX = 0;
                    anchorY = 0;
                    break;
                }
                case 24: {
                    anchorY = 0;
                    anchorX = width;
                    break;
                }
            }
            final int drawX = x - anchorX;
            final int drawY = y - anchorY;
            int shiftY = 0;
            int shiftX = 0;
            // Mirror/rotate around the draw point, then shift so the region stays in place.
            switch (transform) {
                case 1: {
                    Painter2.canvas.scale(-1.0f, 1.0f, (float)drawX, (float)drawY);
                    Painter2.canvas.rotate(180.0f, (float)drawX, (float)drawY);
                    shiftX = 0;
                    shiftY = height;
                    break;
                }
                case 2: {
                    Painter2.canvas.scale(-1.0f, 1.0f, (float)drawX, (float)drawY);
                    shiftY = 0;
                    shiftX = width;
                    break;
                }
                case 3: {
                    Painter2.canvas.rotate(180.0f, (float)drawX, (float)drawY);
                    shiftX = width;
                    shiftY = height;
                    break;
                }
                case 4: {
                    Painter2.canvas.scale(-1.0f, 1.0f, (float)drawX, (float)drawY);
                    Painter2.canvas.rotate(90.0f, (float)drawX, (float)drawY);
                    shiftY = 0;
                    shiftX = 0;
                    break;
                }
                case 5: {
                    Painter2.canvas.rotate(90.0f, (float)drawX, (float)drawY);
                    shiftX = 0;
                    shiftY = height;
                    break;
                }
                case 6: {
                    Painter2.canvas.rotate(270.0f, (float)drawX, (float)drawY);
                    shiftY = 0;
                    shiftX = width;
                    break;
                }
                case 7: {
                    Painter2.canvas.scale(-1.0f, 1.0f, (float)drawX, (float)drawY);
                    Painter2.canvas.rotate(270.0f, (float)drawX, (float)drawY);
                    shiftX = width;
                    shiftY = height;
                    break;
                }
            }
            // The clip shows only a region-sized rectangle, and the bitmap is offset so that
            // (srcX, srcY) falls on its corner. With transform 2 (shiftX = width), the clip spans
            // drawX - width to drawX, and the mirror around drawX moves it to drawX..drawX +
            // width.
            Painter2.canvas.clipRect(drawX - shiftX, drawY - shiftY, drawX - shiftX + width, drawY - shiftY + height);
            Painter2.canvas.drawBitmap(bitmap, (float)(drawX - shiftX - srcX), (float)(drawY - shiftY - srcY), null);
            Painter2.canvas.restore();
        }
    }
    
    /**
     * Every Painter2 draws to the canvas set most recently.
     */
    public static void setCanvas(final Canvas canvas) {
        Painter2.canvas = canvas;
    }
    
    /**
     * Trims the text like drawString, but sets the alignment (0 left, 1 right, 2 center, any other
     * left) and anti-aliasing on the caller's paint, and those changes stay on it.
     */
    public static void drawTextWith(String text, final int x, final int y, final int align, final Paint paint) {
        text = text.trim();
        if (text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        else if (text.startsWith("\n")) {
            text = text.substring(1, text.length());
        }
        switch (align) {
            case 0: {
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            }
            case 2: {
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case 1: {
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            }
            default: {
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            }
        }
        paint.setAntiAlias(true);
        Painter2.canvas.drawText(text, (float)x, (float)y, paint);
    }
    
    public static void drawFrame(final ImageAsset imageAsset, final int x, final int y, final int anchor) {
        drawBitmapAnchored(imageAsset.image, x, y, anchor);
    }
    
    public final int getOffsetX() {
        return this.offsetX;
    }
    
    /**
     * 0 and 1 are taken as black (0xFF000000) and white (0xFFFFFFFF). Any other value is used as
     * ARGB, so 0xFF0000 with no alpha draws fully transparent.
     */
    public final void setColor(int color) {
        if (color == 0) {
            color = -16777216;
        }
        else if (color == 1) {
            color = -1;
        }
        this.paint.setColor(color);
    }
    
    /**
     * Moves the shared canvas but updates only this instance's offsets; a canvas restore or
     * another instance's translate leaves them unchanged.
     */
    public final void translate(final int dx, final int dy) {
        Painter2.canvas.translate((float)dx, (float)dy);
        this.offsetX += dx;
        this.offsetY += dy;
    }
    
    /**
     * Leaves the paint in STROKE style for later calls that do not set one.
     */
    public final void drawRoundStroke(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        this.paint.setStyle(Paint.Style.STROKE);
        Painter2.canvas.drawRoundRect(new RectF((float)x, (float)y, (float)(x + width), (float)(y + height)), (float)arcWidth, (float)arcHeight, this.paint);
    }
    
    /**
     * Trims s, then sets FILL style and the alignment (0 left, 1 right, 2 center, any other left)
     * on this instance's paint. y is the text baseline, as in Canvas.drawText.
     */
    public final void drawString(String s, final int x, final int y, final int align) {
        s = s.trim();
        this.paint.setStyle(Paint.Style.FILL);
        if (s.endsWith("\n")) {
            s = s.substring(0, s.length() - 1);
        }
        else if (s.startsWith("\n")) {
            s = s.substring(1, s.length());
        }
        switch (align) {
            case 0: {
                this.paint.setTextAlign(Paint.Align.LEFT);
                break;
            }
            case 2: {
                this.paint.setTextAlign(Paint.Align.CENTER);
                break;
            }
            case 1: {
                this.paint.setTextAlign(Paint.Align.RIGHT);
                break;
            }
            default: {
                this.paint.setTextAlign(Paint.Align.LEFT);
                break;
            }
        }
        this.paint.setAntiAlias(true);
        Painter2.canvas.drawText(s, (float)x, (float)y, this.paint);
    }
    
    public final int getOffsetY() {
        return this.offsetY;
    }
    
    /**
     * Width and height become the right and bottom edges.
     */
    public final void fillRect(final int x, final int y, final int width, final int height) {
        this.paint.setStyle(Paint.Style.FILL);
        Painter2.canvas.drawRect((float)x, (float)y, (float)(x + width), (float)(y + height), this.paint);
    }
    
    public final void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
        this.paint.setStyle(Paint.Style.FILL);
        Painter2.canvas.drawRoundRect(new RectF((float)x, (float)y, (float)(x + width), (float)(y + height)), (float)arcWidth, (float)arcHeight, this.paint);
    }
    
    public final void strokeRect(final int x, final int y, final int width, final int height) {
        this.paint.setStyle(Paint.Style.STROKE);
        Painter2.canvas.drawRect((float)x, (float)y, (float)(x + width), (float)(y + height), this.paint);
    }
    
    /**
     * Closes the three points into a new Path on each call and fills it.
     */
    public final void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        final Path path = new Path();
        path.moveTo((float)x1, (float)y1);
        path.lineTo((float)x2, (float)y2);
        path.lineTo((float)x3, (float)y3);
        path.close();
        this.paint.setStyle(Paint.Style.FILL);
        Painter2.canvas.drawPath(path, this.paint);
    }
    
    /**
     * Draws with whatever color and stroke settings the paint holds from earlier calls.
     */
    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        Painter2.canvas.drawLine((float)x1, (float)y1, (float)x2, (float)y2, this.paint);
    }
    
    static {
        // Bit flags added together to form the anchor codes the draw methods switch on; for
        // example TOP + LEFT = 20 and BOTTOM + HCENTER = 33.
        Painter2.TOP = 16;
        Painter2.BOTTOM = 32;
        Painter2.VCENTER = 2;
        Painter2.LEFT = 4;
        Painter2.RIGHT = 8;
        Painter2.HCENTER = 1;
    }
}
