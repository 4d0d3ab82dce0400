/*
 * Menu item that paints the sprite for its ObjectSlot's id at x, y, passing 7 and anchor 3.
 */
package rendaza;

final class ItemPreviewIcon extends MenuItem
{
  private ObjectSlot item;
  
  public ItemPreviewIcon(String title, Action action, ObjectSlot item)
  {
    super(title, action);
    this.item = item;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    EffectPlayer.getSprite((int)this.item.id).draw(7, x, y, 3);
  }
}
