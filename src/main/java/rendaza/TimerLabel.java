package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Shows the current record's image and name with a countdown from FarmScreen.remainingTime.
 */
final class TimerLabel extends MenuItem
{
  /**
   * Paints the state of the record at FarmScreen.targetSlot: its product image a third of the way
   * down the grid panel, the record name under the image, and a countdown from
   * FarmScreen.remainingTime seconds. Each paint also stores the image's position, converted to
   * map units, in FarmScreen.timerX and timerY. onClick arranges the grid's first and third
   * elements under the panel: side by side about the centre when both exist, or third alone at the
   * centre.
   */
  public TimerLabel(String title, GameScreen action)
  {
    super(title, 22, action);
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    // Nothing once the dish is done (92 clears targetSlot, maybe while this frame is drawn).
    RecordInfo fishData = EffectPlayer.getRecord(FarmScreen.targetSlot);
    if (fishData == null) return;
    SpriteEntry fishSprite = FarmScreen.findProductById(fishData.width);
    // Centred on the screen below the grid's top; the dish done flies from here (map units, as CountdownSprite keeps them).
    g.translate(-g.getOffsetX(), 0);
    // Adds the camera scroll to the screen point and divides by scale. For example, screenWidth
    // 480, scrollX 100 and scale 2 give timerX (240 + 100) / 2 = 170.
    FarmScreen.timerX = (CanvasAvatar.screenWidth / 2 + (int)MapCamera.getInstance().scrollX) / GameScreen.scale;
    // timerY also adds the vertical graphics offset, which the translate above leaves in place.
    FarmScreen.timerY = (ItemGridScreen.panelHeight / 3 - 25 * GameScreen.scale + g.getOffsetY() + (int)MapCamera.getInstance().scrollY) / GameScreen.scale;
    EffectPlayer.drawImage(fishSprite.startY, CanvasAvatar.screenWidth / 2, ItemGridScreen.panelHeight / 3 - 25 * GameScreen.scale, 3);
    TextRenderer.defaultFont.drawString(g, fishData.name, CanvasAvatar.screenWidth / 2, ItemGridScreen.panelHeight / 3 - 25 * GameScreen.scale + 5 + EffectPlayer.getSpriteFrame(fishSprite.startY).height / 2 + FarmScreen.labelSpacing + 2, 2);
    
    String timerText = "";
    // Leading zero units are dropped and nothing is zero-padded: 3725 s gives 1:2:5, 125 s gives
    // 2:5, and 59 s gives 59.
    int hours = FarmScreen.remainingTime / 3600;
    TextRenderer textRenderer = TextRenderer.timerFont;
    if (hours > 0) timerText = timerText + hours + ":";
    
    int minutes = (FarmScreen.remainingTime - hours * 3600) / 60;
    if (minutes > 0 || hours > 0) timerText = timerText + minutes + ":";
    
    int seconds = FarmScreen.remainingTime - hours * 3600 - minutes * 60;
    timerText = timerText + seconds;
    
    // At exactly zero, the digits are replaced by the finished text, drawn in the default font
    // instead of the timer font.
    if (FarmScreen.remainingTime == 0)
    {
      timerText = Strings.finishCooking;
      textRenderer = TextRenderer.defaultFont;
    }
    
    textRenderer.drawString(g, timerText, CanvasAvatar.screenWidth / 2, ItemGridScreen.panelHeight / 3 - 25 * GameScreen.scale + 5 + EffectPlayer.getSpriteFrame(fishSprite.startY).height / 2, 2);
  }

  @Override
  public final void onClick()
  {
    // third is first placed right of centre. If first exists, first goes left of centre; otherwise
    // third is moved back to the centre.
    if (ItemGridScreen.getInstance().third != null)
    {
      ItemGridScreen.getInstance().third.posX = CanvasAvatar.screenWidth / 2 + ShopPanel.buttonWidth;
      ItemGridScreen.getInstance().third.posY = ItemGridScreen.offsetY + ItemGridScreen.panelHeight - ShopPanel.buttonHeight;
    }
    
    if (ItemGridScreen.getInstance().first != null)
    {
      ItemGridScreen.getInstance().first.posX = CanvasAvatar.screenWidth / 2 - ShopPanel.buttonWidth;
      ItemGridScreen.getInstance().first.posY = ItemGridScreen.offsetY + ItemGridScreen.panelHeight - ShopPanel.buttonHeight;
    }
    else if (ItemGridScreen.getInstance().third != null)
    {
      ItemGridScreen.getInstance().third.posX = CanvasAvatar.screenWidth / 2;
      ItemGridScreen.getInstance().third.posY = ItemGridScreen.offsetY + ItemGridScreen.panelHeight - ShopPanel.buttonHeight;
    }
  }
}
