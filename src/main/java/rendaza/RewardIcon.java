/*
 * Grid cell for an ObjectSlot reward. Ids below 50 draw a sprite and use the slot label; other ids
 * draw the record's icon and use the record's name.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class RewardIcon extends MenuItem
{
  private ObjectSlot item;
  private int tabIndex;
  
  public RewardIcon(String title, ItemDropTask action, ObjectSlot item, int index)
  {
    super(title, action);
    this.item = item;
    this.tabIndex = index;
  }

  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    if (this.item.id < 50)
      EffectPlayer.getSprite((int)this.item.id).draw(7, ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
    else
      ItemRegistry.drawIcon(EffectPlayer.getRecord((int)this.item.id).height, ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
  }
  
  @Override
  public final void onClick()
  {
    // The popup is rebuilt only while needsRefresh is set and this cell's index is the selected
    // one.
    if (ItemGridScreen.needsRefresh && this.tabIndex == ItemGridScreen.selectedIndex)
    {
      ItemGridScreen.clearPopup();
      if (this.item.id < 50)
        ItemGridScreen.addPopupItem(this.item.label);
      else
        ItemGridScreen.addPopupItem(EffectPlayer.getRecord((int)this.item.id).name);
      
      ItemGridScreen.addPopupItem(Strings.numberLabel + this.item.value);
      // The value shown is the unit price pos[0] times the count. For example, 20 each for 5 items
      // gives 100.
      ItemGridScreen.addPopupItem(Strings.productSellMoney + CanvasAvatar.formatThousands(this.item.pos[0] * this.item.value) + Strings.coin);
    }
  }
}
