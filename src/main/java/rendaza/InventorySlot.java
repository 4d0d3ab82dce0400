package rendaza;

final class InventorySlot extends MenuItem
{
  private int index;
  private ObjectSlot item;
  
  public InventorySlot(String str, NoOpTask action, int index)
  {
    super(str, action);
    this.index = index;
    this.item = ((ObjectSlot)FarmScreen.secondaryItems.elementAt(index));
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    FarmScreen.getEntry(this.item.id).draw(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y);
  }
  
  @Override
  public final void onClick()
  {
    // Secondary items follow the primary ones in the grid, so the primary count is subtracted.
    if (ItemGridScreen.needsRefresh && this.index == ItemGridScreen.selectedIndex - FarmScreen.primaryItems.size())
    {
      ItemGridScreen.clearPopup();
      ItemGridScreen.addPopupItem(FarmScreen.getEntry(this.item.id).name);
      SpriteEntry obj = FarmScreen.getEntry(this.item.id);
      int qty = this.item.value;
      // Shown quantity excludes used entries: usedItems[1] for type 4 and usedItems[0] for type 1.
      // For example, 5 owned with 2 used shows 3.
      if (obj.type == 4)
        qty -= FarmScreen.usedItems[1].size();
      else if (obj.type == 1) qty -= FarmScreen.usedItems[0].size();
      ItemGridScreen.addPopupItem(Strings.numberLabel + qty);
    }
  }
}
