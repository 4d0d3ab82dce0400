/*
 * Grid cell that paints a product sprite and, when selected, puts its label, total sale value and
 * owned count into the grid popup.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ItemDetailCard extends MenuItem
{
  private SpriteEntry card;
  private ObjectSlot item;
  private int tabIndex;
  
  public ItemDetailCard(String title, ActionAdapter action, SpriteEntry card, int index, ObjectSlot item)
  {
    super(title, action);
    this.card = card;
    this.tabIndex = index;
    this.item = item;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    this.card.draw(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y);
  }
  
  @Override
  public final void onClick()
  {
    // Cell numbering is offset by FarmScreen.leadingItems.size(), so these cells come after the
    // leading ones in selectedIndex.
    if (ItemGridScreen.needsRefresh && this.tabIndex == ItemGridScreen.selectedIndex - FarmScreen.leadingItems.size())
    {
      ItemGridScreen.clearPopup();
      ItemGridScreen.addPopupItem(this.card.label);
      // The total is the owned count times the unit price, with height checked before width. For
      // example, 3 items at 150 gives 450. Only the height case appends a fixed suffix.
      if (this.card.height > 0)
        ItemGridScreen.addPopupItem(Strings.productSellMoney + CanvasAvatar.formatThousands(this.item.value * this.card.height) + Strings.coin + "(Tài khoản chính)");
      else if (this.card.width > 0)
        ItemGridScreen.addPopupItem(Strings.productSellMoney + CanvasAvatar.formatThousands(this.item.value * this.card.width) + Strings.coin);
      
      ItemGridScreen.addPopupItem(Strings.numberLabel + this.item.value);
    }
  }
}
