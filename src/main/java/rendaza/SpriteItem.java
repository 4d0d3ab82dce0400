/*
 * Menu item that paints the SpriteEntry given at construction at x, y.
 */
package rendaza;

final class SpriteItem extends MenuItem
{
  private SpriteEntry spriteRef;
  
  public SpriteItem(String title, Action action, SpriteEntry obj)
  {
    super(title, action);
    this.spriteRef = obj;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    this.spriteRef.draw(x, y);
  }
}
