/*
 * Grid cell that paints a sprite and, when it is selected and needsRefresh is set, shows its label
 * and formatted price.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemInfoCard extends MenuItem
{
  private SpriteEntry card;
  private int tabIndex;
  
  public ItemInfoCard(String title, LoginCallback action, SpriteEntry obj, int index)
  {
    super(title, action);
    this.card = obj;
    this.tabIndex = index;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    this.card.draw(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y);
  }
  
  @Override
  public final void onClick()
  {
    // tabIndex is compared with selectedIndex directly, with no offset. The price formatter
    // receives both width and height.
    if (ItemGridScreen.needsRefresh && this.tabIndex == ItemGridScreen.selectedIndex)
    {
      ItemGridScreen.clearPopup();
      ItemGridScreen.addPopupItem(this.card.label);
      ItemGridScreen.addPopupItem(Strings.priceLabel + CanvasAvatar.formatCurrency(this.card.width, this.card.height, false));
    }
  }
}
