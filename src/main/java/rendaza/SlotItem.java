/*
 * Grid cell bound at construction to the primaryItems entry at index. It paints that sprite and,
 * when selected, shows the label and count.
 */
package rendaza;

final class SlotItem extends MenuItem
{
  private int index;
  private ObjectSlot item;
  
  public SlotItem(String str, NoOpTask action, int index)
  {
    super(str, action);
    this.index = index;
    this.item = (ObjectSlot)FarmScreen.primaryItems.elementAt(index);
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    EffectPlayer.getSprite((int)this.item.id).draw(7, ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
  }
  
  @Override
  public final void onClick()
  {
    // Primary cells compare with selectedIndex unshifted, while secondary cells are offset by
    // primaryItems.size().
    if (ItemGridScreen.needsRefresh && this.index == ItemGridScreen.selectedIndex)
    {
      ItemGridScreen.clearPopup();
      ItemGridScreen.addPopupItem(this.item.label);
      ItemGridScreen.addPopupItem(Strings.numberLabel + this.item.value);
    }
  }
}
