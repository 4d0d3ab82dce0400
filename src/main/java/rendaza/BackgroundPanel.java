package rendaza;

import android.graphics.Bitmap;

/**
 * Draws the shared player image (on/p.png, loaded with the card-table images) at x, y.
 */
final class BackgroundPanel extends MenuItem
{
  public static Bitmap backgroundImage;

  public BackgroundPanel(String str, GameScreen action)
  {
    super(str, 3, action);
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    Painter2.drawBitmapAnchored(backgroundImage, x, y, 3);
  }
}
