/*
 * Menu item that passes 11 to its base and paints image 65 at x, y.
 */
package rendaza;

final class FixedIconWidget extends MenuItem
{
  public FixedIconWidget(String title)
  {
    super(title, 11);
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    EffectPlayer.drawImage(65, x, y, 3);
  }
}
