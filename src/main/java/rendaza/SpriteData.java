package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class SpriteData {
    public short id;
    public String name;
    public short group = -1;
    public short srcX;
    public short srcY;
    public short srcWidth;
    public short srcHeight;
    public String label;
    public short[] offsets = new short[2];
    public short[] frameIndices;
    public boolean useAtlas = false;
    public byte scale = 1;
    public byte[] frameData;

    /**
     * index picks an entry of frameIndices. Atlas sprites are drawn by ItemRegistry, while others use
     * their part's source rectangle scaled by scaleFactor, so srcX 10 at factor 2 reads from 20.
     */
    public final void draw(int index, int x, int y, int flags) {
        if (useAtlas) {
            ItemRegistry.drawIcon(frameIndices[index], x, y, flags);
            return;
        }
        SpritePart part = ItemRegistry.parts[frameIndices[index]];
        Painter2.drawTransformed(ItemRegistry.findImage(part.spriteId).bitmap,
                part.srcX * CanvasAvatar.scaleFactor,
                part.srcY * CanvasAvatar.scaleFactor,
                part.clipWidth * CanvasAvatar.scaleFactor,
                part.clipHeight * CanvasAvatar.scaleFactor,
                0, x, y, flags);
    }
}
