/*
 * Menu entry run through an AutoMoveAction; its paint draws frame 1 of the circle menu cursor
 * image at the given point.
 */
package rendaza;

final class SimpleItem extends MenuItem
{

    public SimpleItem(String label, AutoMoveAction action)
    {
        super(label, action);
    }

    @Override
    public final void paint(Painter2 p2, int x, int y)
    {
        CircleMenuScreen.cursorImage.drawFrameAt(1, x, y, 0, 3);
    }
}
