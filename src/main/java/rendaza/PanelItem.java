/*
 * Menu entry tied to an actor; it paints by calling the actor's paintExtra, shifted down by half
 * the actor's timer.
 */
package rendaza;

final class PanelItem extends MenuItem
{

    public PanelItem(String label, CommandHandler handler, Actor actor)
    {
        super(label, handler);
        owner = actor;
    }

    @Override
    public final void paint(Painter2 p2, int x, int y)
    {
        owner.paintExtra(p2, x, y + owner.timer / 2, false);
    }

    private Actor owner;
}
