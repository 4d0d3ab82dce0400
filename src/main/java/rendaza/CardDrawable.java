/*
 * Menu item that paints the SpriteEntry given at construction at the x, y passed to paint.
 */
package rendaza;

final class CardDrawable extends MenuItem
{
  private SpriteEntry card;
  
  public CardDrawable(String title, UseItemAction action, SpriteEntry obj)
  {
    super(title, action);
    this.card = obj;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    this.card.draw(x, y);
  }
}
