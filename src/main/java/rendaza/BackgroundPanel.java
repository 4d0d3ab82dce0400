package rendaza;

/**
 * Draws the shared FarmScreen background at x, y.
 */
final class BackgroundPanel extends MenuItem
{
  public BackgroundPanel(String str, GameScreen action)
  {
    super(str, 3, action);
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    Painter2.drawBitmapAnchored(FarmScreen.backgroundImage, x, y, 3);
  }
}
