/*
 * Menu item that paints the image id stored at construction at x, y, with anchor 3.
 */
package rendaza;

final class ImageIcon extends MenuItem
{
  private int imageId;
  
  public ImageIcon(String title, int budgetId, int imageId)
  {
    super(title, budgetId);
    this.imageId = imageId;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    EffectPlayer.drawImage(this.imageId, x, y, 3);
  }
}
