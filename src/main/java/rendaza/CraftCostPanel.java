/*
 * Grid cell for a record that names a product (width) and a list of ingredient ids (frames) with
 * required counts (delays). paint draws the product image in the cell. When this cell's tabIndex
 * is the selected one and the grid is not hidden, it also draws a row of ingredient icons with
 * their counts, joined by plus signs, inside the scrolled panel space. A count is drawn in
 * lackingFont when the inventory holds fewer than required. onClick fills the grid popup with the
 * name, the time, a sale price and a materials heading.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class CraftCostPanel extends MenuItem
{  
  /**
   * Compared with ItemGridScreen.selectedIndex to decide whether this cell draws the ingredient
   * row and fills the popup.
   */
  private int tabIndex;
  /**
   * width is the product id, frames the ingredient ids, delays the counts paired with frames by
   * index, and height the time put in the popup.
   */
  private RecordInfo itemRef;
  
  public CraftCostPanel(String ingredients, PurchaseCheckAction action, int index, RecordInfo item)
  {
    super(ingredients, action);
    this.itemRef = item;
    this.tabIndex = index;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    EffectPlayer.drawImage(FarmScreen.findProductById(this.itemRef.width).startY, ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
    // The ingredient row is drawn in scrolled panel space. This translate and clip are undone at
    // the end of paint, in reverse order, so later cells paint in grid coordinates again.
    g.translate(ScrollState.viewY, ScrollState.viewX);
    Painter2.clipRect(0, 0, ItemGridScreen.cellSize * 6, ItemGridScreen.panelHeight);
    
    int offsetY;
    int offsetX;
    // At scale 1 the row is lifted by 20 and shifted right by 40; at any other scale it is lifted
    // by 70 with no shift.
    if (FarmScreen.scale == 1)
    {
      offsetY = 20;
      offsetX = 40;
    }
    else
    {
      offsetY = 70;
      offsetX = 0;
    }
    
    if (this.tabIndex == ItemGridScreen.selectedIndex && !ItemGridScreen.getInstance().hidden)
    {
      // baseY is the icon row, measured up from the panel bottom past the button strip and a
      // level-based gap. textY puts the counts 10*scale below it.
      int baseY = ShopPanel.getInstance().height - ShopPanel.buttonHeight - FarmScreen.level * 2 - 5 * FarmScreen.scale;
      int textY = 10 * FarmScreen.scale + baseY - offsetY;
      
      // Icon i sits at panelWidth/2 - n*50*s/2 + i*50*s + (s-1)*25 + 10*s + offsetX. For example,
      // with s=1, n=3 and panelWidth 240 that is 120 - 75 + i*50 + 10 + 40, giving 95, 145 and
      // 195.
      for (int i = 0; i < this.itemRef.frames.length; i++)
      {
        ObjectSlot item;
        // The id range picks the source: below 50 draws a sprite and counts from the inventory; 50
        // to 99 draws a record icon and also counts from the inventory; 100 and above draws a
        // product image and counts from stored items.
        if (this.itemRef.frames[i] < 50)
        {
          item = FarmScreen.findInventoryItem(this.itemRef.frames[i]);
          EffectPlayer.getSprite((int)this.itemRef.frames[i]).draw(7, ItemGridScreen.panelWidth / 2 - this.itemRef.frames.length * 50 * FarmScreen.scale / 2 + i * 50 * FarmScreen.scale + (FarmScreen.scale - 1) * 25 + 10 * FarmScreen.scale + offsetX, baseY - offsetY, 3);
        }
        else if (this.itemRef.frames[i] < 100)
        {
          item = FarmScreen.findInventoryItem(this.itemRef.frames[i]);
          ItemRegistry.drawIcon(EffectPlayer.getRecord((int)this.itemRef.frames[i]).height, ItemGridScreen.panelWidth / 2 - this.itemRef.frames.length * 50 * FarmScreen.scale / 2 + i * 50 * FarmScreen.scale + (FarmScreen.scale - 1) * 25 + 10 * FarmScreen.scale + offsetX, baseY - offsetY, 3);
        }
        else
        {
          item = FarmScreen.findStoredItem(this.itemRef.frames[i]);
          EffectPlayer.drawImage(FarmScreen.findProductById(this.itemRef.frames[i]).startY, ItemGridScreen.panelWidth / 2 - this.itemRef.frames.length * 50 * FarmScreen.scale / 2 + i * 50 * FarmScreen.scale + (FarmScreen.scale - 1) * 25 + 10 * FarmScreen.scale + offsetX, baseY - offsetY, 3);
        }
        
        // A null item counts as lacking, as does any count below delays[i].
        TextRenderer quantityText = item == null || item.value < this.itemRef.delays[i] ? TextRenderer.lackingFont : TextRenderer.defaultFont;
        quantityText.drawString(g, this.itemRef.delays[i] + "", (ItemGridScreen.panelWidth / 2 - this.itemRef.frames.length * 50 * FarmScreen.scale / 2 + i * 50 * FarmScreen.scale - 1 + (FarmScreen.scale - 1) * 25 + 10 * FarmScreen.scale) + offsetX, textY, 2);
        
        // A plus sign sits 25*scale after each icon, which is halfway to the next one, and is
        // skipped after the last ingredient.
        if (i != this.itemRef.frames.length - 1)
          TextRenderer.defaultFont.drawString(g, "+", ItemGridScreen.panelWidth / 2 - this.itemRef.frames.length * 50 * FarmScreen.scale / 2 + i * 50 * FarmScreen.scale + 25 * FarmScreen.scale + (FarmScreen.scale - 1) * 25 + 10 * FarmScreen.scale + offsetX, textY, 2);
      }
    }
    
    // Restores the grid clip, visibleRows cells tall, before the translate is reversed.
    Painter2.clipRect(0, 0, ItemGridScreen.cellSize * 6, ItemGridScreen.visibleRows * ItemGridScreen.cellSize);
    g.translate(-ScrollState.viewY, -ScrollState.viewX);
  }
  
  @Override
  public final void onClick()
  {
    // Popup lines are added in this order: name, time from height, price, then the materials
    // heading.
    if (this.tabIndex == ItemGridScreen.selectedIndex)
    {
      ItemGridScreen.clearPopup();
      ItemGridScreen.addPopupItem(this.itemRef.name);
      ItemGridScreen.addPopupItem(Strings.timeLabel + this.itemRef.height + "phut");
      
      SpriteEntry cardRef = FarmScreen.findProductById(this.itemRef.width);
      // The price uses the product's width first and falls back to height. When neither is
      // positive, no price line is added.
      if (cardRef.width > 0)
        ItemGridScreen.addPopupItem(Strings.salePrice + CanvasAvatar.formatThousands(cardRef.width) + Strings.coin);
      else if (cardRef.height > 0)
        ItemGridScreen.addPopupItem(Strings.salePrice + CanvasAvatar.formatThousands(cardRef.height) + Strings.coin);
      
      ItemGridScreen.addPopupItem(Strings.materials);
    }
    
    // At scale 1 the grid's third element is moved to 70 above the panel bottom, whether or not
    // this cell is selected.
    if (ItemGridScreen.getInstance().third != null && FarmScreen.scale == 1)
    {
      ItemGridScreen.getInstance().third.posY = ItemGridScreen.getInstance().offsetY + ItemGridScreen.getInstance().panelHeight - 70;
    }
  }
}
