/*
 * Grid cell for the FarmScreen.secondaryItems entry at index, looked up once at construction. It
 * paints that product and, when selected, shows its name and an adjusted count in the popup.
 */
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
    FarmScreen.findProductById(this.item.id).draw(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y);
  }
  
  @Override
  public final void onClick()
  {
    // Secondary cells are numbered after the primary ones. Index 0 matches when selectedIndex
    // equals primaryItems.size().
    if (ItemGridScreen.needsRefresh && this.index == ItemGridScreen.selectedIndex - FarmScreen.primaryItems.size())
    {
      ItemGridScreen.clearPopup();
      ItemGridScreen.addPopupItem(FarmScreen.findProductById(this.item.id).label);
      SpriteEntry obj = FarmScreen.findProductById(this.item.id);
      int qty = this.item.value;
      // Frame 4 subtracts the size of itemsByKind[1] and frame 1 subtracts the size of
      // itemsByKind[0]. For example, a value of 10 with 3 listed shows 7.
      if (obj.frame == 4)
        qty -= FarmScreen.itemsByKind[1].size();
      else if (obj.frame == 1) qty -= FarmScreen.itemsByKind[0].size();
      ItemGridScreen.addPopupItem(Strings.numberLabel + qty);
    }
  }
}
