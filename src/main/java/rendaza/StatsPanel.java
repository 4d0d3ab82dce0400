package rendaza;

import android.graphics.Bitmap;

/**
 * Draws a stats panel inside the item grid in three parts: four icon rows with values, a portrait
 * frame showing one or two Actor2 paintings, and three rows of paired percentage bars with labels.
 * The constructor loads every bitmap from the asset path. It also precomputes both column widths
 * from the same label texts and extraData values that paint draws, so the two must change
 * together. paint works in translated, clipped space: it shows each bar fill by clipping a full
 * fill bitmap to the fill width, then draws an overlay on each bar. onClick places the grid's
 * first element under the portrait frame.
 */
final class StatsPanel extends MenuItem
{
  // appearance
  private int       panelTop = 25 * GameState.scale;
  /**
   * Four icons, drawn down the left edge, one per value row in paint.
   */
  private Bitmap[]  iconBitmaps;
  private Bitmap    shadowBitmap;
  private Bitmap    backBitmap;
  /**
   * Index 2 is drawn first behind each bar and sets barHeight. Index 1 is the fill, clipped to a
   * percentage. Index 0 is drawn last, over every bar.
   */
  private Bitmap[]  barBitmaps;
  private int       panelWidth;
  private int       panelHeight;
  private int       barHeight;
  /**
   * The widest left label minus 4*scale. Every left bar position starts from margin plus this
   * width.
   */
  private int       leftLabelWidth;
  /**
   * The widest right-column value text. Right bars are placed this far in from the right margin.
   */
  private int       rightLabelWidth;
  /**
   * Height of the area above the bar section. paint translates down by it, plus 10 at scale 1,
   * before drawing the divider and the bars.
   */
  private int       contentBottom;
  
  // state
  private Actor2   primaryStats;
  /**
   * May be null, which selects the single-portrait layout. A non-null value adds the second
   * portrait, the badge text, the icon and the rate text.
   */
  private Actor2   secondaryStats;
  private String    badgeText;
  private short     iconType;
  /**
   * baseRate and bonusRate are drawn together as base+bonus%.
   */
  private byte      baseRate;
  private byte      bonusRate;
  
  /**
   * Assumes primary is non-null and primary.extraData has at least 5 entries, since indices 2..4
   * are read here. paint also reads extraData[0..1] and Strings.friendLevels[0..5].
   */
  public StatsPanel(String title, Action action, Actor2 primary, Actor2 secondary, String badge, byte baseRate, byte bonusRate, short iconType)
  {
    super(title, action);
    this.primaryStats = primary;
    this.secondaryStats = secondary;
    this.iconType = iconType;
    this.badgeText = badge;
    this.baseRate = baseRate;
    this.bonusRate = bonusRate;
    this.panelWidth = ItemGridScreen.panelWidth;
    this.panelHeight = ItemGridScreen.panelHeight;

    // At scale 1 the field initialiser's 25 is replaced by a fixed 20.
    if (GameState.scale == 1) this.panelTop = 20;
    
    iconBitmaps = new Bitmap[4];
    for (int i = 0; i < 4; i++) iconBitmaps[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/myinfo/icon" + i + ".png");
    
    shadowBitmap = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/myinfo/shadow.png");
    backBitmap = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/myinfo/back.png");
    
    barBitmaps = new Bitmap[3];
    for (int i = 0; i < 3; i++) barBitmaps[i] = GameUtil.loadAssetBitmap(Strings.getBasePath() + "/myinfo/thanh" + i + ".png");
    
    // The row pitch is the height of bitmap index 2 plus a 10*scale gap. For example, a 14 px
    // bitmap at scale 2 gives 34.
    barHeight = barBitmaps[2].getHeight() + 10 * GameState.scale;
    
    // Reserves three bar rows plus a fixed margin (40 at scale 1, 84 otherwise), so contentBottom
    // is whatever height remains above them.
    if (GameState.scale == 1)
      this.contentBottom = this.panelHeight - (this.barHeight * 3 + 40);
    else
      this.contentBottom = this.panelHeight - (this.barHeight * 3 + 84);
    
    // compute label widths
    for (int i = 0; i < 3; i++)
    {
      // Must match the row labels paint draws. Row 0 is the tier-2 text when levelTier2 is not -1,
      // otherwise friendLevels[0] plus levelTier. Rows 1 and 2 use friendLevels[i] alone.
      String label = primary.levelTier2 != -1 && i == 0 ? "Lv NT " + (int) primary.levelTier2 : Strings.friendLevels[i] + (i == 0 ? (int) primary.levelTier + "" : "");
      int leftWidth = TextRenderer.labelFont.getWidth(label);
      if (leftWidth > this.leftLabelWidth) this.leftLabelWidth = leftWidth;
      
      // Right column width is measured from extraData[2..4], the values paint draws on the right.
      int rightWidth = TextRenderer.labelFont.getWidth(primary.extraData[i + 2] + "");
      if (rightWidth > this.rightLabelWidth) this.rightLabelWidth = rightWidth;
    }
    // Pulls the left bars 4*scale closer to their labels. For example, a width of 60 at scale 2
    // becomes 52.
    this.leftLabelWidth -= 4 * GameState.scale;
  }
  
  @Override
  public final void paint(Painter2 g, int x, int y)
  {
    // The x argument is ignored. Placement comes from this shifted origin, and y is later reused
    // as the top of the bar section.
    g.translate(-8 * GameState.scale, -40 * GameState.scale);
    Painter2.clipRect(0, 0, this.panelWidth, this.panelHeight);
    int iconSize = 23 * GameState.scale;
    int margin = 20 * GameState.scale;

    // Icon i is placed at margin + iconSize/2 + i*iconSize. At scale 2 that gives 63, 109, 155 and
    // 201.
    for (int i = 0; i < 4; i++) Painter2.drawBitmapAnchored(this.iconBitmaps[i], 16 * GameState.scale + iconSize / 2, margin + iconSize / 2 + i * iconSize, 3);
    
    // The values stats[0], stats[2], stats[3] and then levelTier+levelPercent% line up with the
    // four icons. Each is raised by half the line height to sit on its row.
    TextRenderer.valueFont.drawString(g, this.primaryStats.stats[0] + "", iconSize + 16 * GameState.scale, margin + iconSize / 2 - TextRenderer.getLineHeight() / 2, 0);
    TextRenderer.valueFont.drawString(g, this.primaryStats.stats[2] + "", iconSize + 16 * GameState.scale, margin + iconSize / 2 + iconSize - TextRenderer.getLineHeight() / 2, 0);
    TextRenderer.valueFont.drawString(g, this.primaryStats.stats[3] + "", iconSize + 16 * GameState.scale, margin + iconSize / 2 + iconSize * 2 - TextRenderer.getLineHeight() / 2, 0);
    TextRenderer.valueFont.drawString(g, this.primaryStats.levelTier + "+" + this.primaryStats.levelPercent + "%", iconSize + 16 * GameState.scale, margin + iconSize / 2 + iconSize * 3 - TextRenderer.getLineHeight() / 2, 0);

    // The portrait frame is right-aligned 20*scale in from the panel edge at panelTop. Every
    // portrait and badge coordinate below is derived from its width and height.
    Painter2.drawBitmapAnchored(this.backBitmap, this.panelWidth - this.backBitmap.getWidth() - 20 * GameState.scale, this.panelTop + 3 * GameState.scale, 0);
    
    // With no secondary actor, the primary portrait is drawn 40*scale into the frame over a
    // shadow. With one, both portraits are drawn side by side and the badge text, icon and rate
    // are stacked at the frame's centre.
    if (this.secondaryStats == null)
    {
      this.primaryStats.paintExtra(g, this.panelWidth - this.backBitmap.getWidth() - 20 * GameState.scale + 40 * GameState.scale, this.panelTop + this.backBitmap.getHeight() - 10 * GameState.scale, true);
      Painter2.drawBitmapAnchored(this.shadowBitmap, this.panelWidth - 20 * GameState.scale - this.shadowBitmap.getWidth() / 2 - 20 * GameState.scale, this.panelTop + this.backBitmap.getHeight() - 10 * GameState.scale - this.shadowBitmap.getHeight() / 2, 3);
    }
    else {
      this.primaryStats.paintExtra(g, this.panelWidth - this.backBitmap.getWidth() - 20 * GameState.scale + 30 * GameState.scale, this.panelTop + this.backBitmap.getHeight() - 10 * GameState.scale, true);
      this.secondaryStats.paintExtra(g, this.panelWidth - 20 * GameState.scale - this.shadowBitmap.getWidth() / 2 - 10 * GameState.scale, this.panelTop + this.backBitmap.getHeight() - 10 * GameState.scale, true);
      TextRenderer.labelFont.drawString(g, this.badgeText, this.panelWidth - this.backBitmap.getWidth() / 2 - 20 * GameState.scale, this.panelTop + this.backBitmap.getHeight() / 2 + 8 * GameState.scale - 10 * GameState.scale - TextRenderer.getLineHeight() - 2 * GameState.scale, 2);
      ItemRegistry.drawIcon(this.iconType, this.panelWidth - this.backBitmap.getWidth() / 2 - 20 * GameState.scale, this.panelTop + this.backBitmap.getHeight() / 2 + 8 * GameState.scale, 3);
      TextRenderer.labelFont.drawString(g, this.baseRate + "+" + this.bonusRate + "%", this.panelWidth - this.backBitmap.getWidth() / 2 - 20 * GameState.scale + TextRenderer.labelFont.getWidth("%") / 2, this.panelTop + this.backBitmap.getHeight() / 2 + 8 * GameState.scale + 10 * GameState.scale + 2 * GameState.scale, 2);
    }
    
    // Moves the origin to the top of the bar section. Everything drawn after this is relative to
    // contentBottom.
    g.translate(0, this.contentBottom + (GameState.scale == 1 ? 10 : 0));
    
    // Two one-pixel lines in different colours form a divider across the panel, inset 20*scale on
    // each side.
    g.setColor(-16748148);
    g.fillRect(20 * GameState.scale, 0, this.panelWidth - 40 * GameState.scale, 1);
    g.setColor(-4521992);
    g.fillRect(20 * GameState.scale, 1, this.panelWidth - 40 * GameState.scale, 1);
    
    // Centres the three bar rows vertically in the space below contentBottom and above the button
    // strip, minus 2. For example, with panelHeight 400, contentBottom 250, buttonHeight 40 and
    // barHeight 30, y is (400-250-40-90)/2-2 = 8.
    y = (this.panelHeight - this.contentBottom - ShopPanel.buttonHeight - this.barHeight * 3) / 2 - 2;
    
    // draw bar row labels
    for (int i = 0; i < 3; i++)
    {
      // Draws bitmap index 2 for both sides of the row before the labels. The left bar starts just
      // past leftLabelWidth, and the right bar ends rightLabelWidth in from the right margin.
      Painter2.drawBitmapAnchored(this.barBitmaps[2], margin + this.leftLabelWidth + this.barBitmaps[2].getWidth() / 2, y + this.barHeight / 2 + i * this.barHeight, 3);
      Painter2.drawBitmapAnchored(this.barBitmaps[2], this.panelWidth - margin - this.rightLabelWidth - this.barBitmaps[2].getWidth() / 2, y + this.barHeight / 2 + i * this.barHeight, 3);
      if (i == 0)
      {
        if (this.primaryStats.levelTier2 != -1)
          TextRenderer.labelFont.drawString(g, "Lv NT " + (int) this.primaryStats.levelTier2, margin + this.leftLabelWidth - 2 * GameState.scale, y + this.barHeight / 2 + i * this.barHeight - TextRenderer.getLineHeight() / 2 - 2 * GameState.scale, 1);
        else
          TextRenderer.labelFont.drawString(g, Strings.friendLevels[i] + (i == 0 ? (int) this.primaryStats.levelTier + "" : ""), margin + this.leftLabelWidth - 2 * GameState.scale, y + this.barHeight / 2 + i * this.barHeight - TextRenderer.getLineHeight() / 2 - 2 * GameState.scale, 1);
      }
      else
      {
        TextRenderer.labelFont.drawString(g, Strings.friendLevels[i] + (i == 0 ? (int) this.primaryStats.levelTier + "" : ""), margin + this.leftLabelWidth - 2 * GameState.scale, y + this.barHeight / 2 + i * this.barHeight - TextRenderer.getLineHeight() / 2 - 2 * GameState.scale, 1);
      }
      // Right-column labels come from friendLevels[3..5] and are drawn just left of the right bar.
      TextRenderer.labelFont.drawString(g, Strings.friendLevels[i + 3], this.panelWidth - margin - this.rightLabelWidth - this.barBitmaps[2].getWidth() - 2 * GameState.scale, y + this.barHeight / 2 + i * this.barHeight - TextRenderer.getLineHeight() / 2 - 2 * GameState.scale, 1);
    }
    
    // draw bar values
    if (this.primaryStats.levelTier2 != -1)
      TextRenderer.labelFont.drawString(g, this.primaryStats.styleFlag + "%", margin + this.leftLabelWidth + this.barBitmaps[2].getWidth() + 2 * GameState.scale, y + this.barHeight / 2 - TextRenderer.getLineHeight() / 2 - 3 * GameState.scale, 0);
    else
      TextRenderer.labelFont.drawString(g, this.primaryStats.levelPercent + "%", margin + this.leftLabelWidth + this.barBitmaps[2].getWidth() + 2 * GameState.scale, y + this.barHeight / 2 - TextRenderer.getLineHeight() / 2 - 3 * GameState.scale, 0);

    // On the left, row 0 shows the level percent drawn above, and rows 1 and 2 show extraData[0]
    // and [1]. The right column shows extraData[2..4].
    for (int i = 0; i < 3; i++)
    {
      // Row 0 is skipped here because its percentage was already drawn from styleFlag or
      // levelPercent.
      if (i > 0)
        TextRenderer.labelFont.drawString(g, this.primaryStats.extraData[i - 1] + "", margin + this.leftLabelWidth + this.barBitmaps[2].getWidth() + 2 * GameState.scale, y + this.barHeight / 2 + i * this.barHeight - TextRenderer.getLineHeight() / 2 - 2 * GameState.scale, 0);
      // These values are the same extraData[2..4] that set rightLabelWidth in the constructor.
      TextRenderer.labelFont.drawString(g, this.primaryStats.extraData[i + 2] + "", this.panelWidth - margin - this.rightLabelWidth + 2 * GameState.scale, y + this.barHeight / 2 + i * this.barHeight - TextRenderer.getLineHeight() / 2 - 2 * GameState.scale, 0);
    }
    
    // draw bar fills (clipped)
    int yOffset = GameState.scale == 2 ? 1 : 0;
    // The fill width is percent times the fill bitmap width, divided by 100 with integer
    // truncation. For example, 45 on a 120 px bar gives 54 px, and 100 shows the whole fill. At
    // scale 2, yOffset raises each fill by 1 px.
    for (int row = 0; row < 3; row++)
    {
      int filledWidth = 0;
      if (row == 0)
        filledWidth = (this.primaryStats.levelTier2 != -1 ? this.primaryStats.styleFlag * this.barBitmaps[1].getWidth() / 100 : this.primaryStats.levelPercent * this.barBitmaps[1].getWidth() / 100);
      else {
        filledWidth = this.primaryStats.extraData[row - 1] * this.barBitmaps[1].getWidth() / 100;
      }
      // The clip starts one pixel past the bar's left edge and spans filledWidth, so only that
      // much of the full fill bitmap shows. Each clip replaces the previous one.
      Painter2.clipRect(margin + this.leftLabelWidth + this.barBitmaps[2].getWidth() / 2 - this.barBitmaps[2].getWidth() / 2 + 1, y + row * this.barHeight, filledWidth, this.barHeight);
      Painter2.drawBitmapAnchored(this.barBitmaps[1], margin + this.leftLabelWidth + this.barBitmaps[2].getWidth() / 2 + 1, y + this.barHeight / 2 + row * this.barHeight - yOffset, 3);
      
      // Right bars take their percentages from extraData[2..4] in the same way.
      filledWidth = this.primaryStats.extraData[row + 2] * this.barBitmaps[1].getWidth() / 100;
      Painter2.clipRect(this.panelWidth - margin - this.rightLabelWidth - this.barBitmaps[2].getWidth() + 2, y + row * this.barHeight, filledWidth, this.barHeight);
      Painter2.drawBitmapAnchored(this.barBitmaps[1], this.panelWidth - margin - this.rightLabelWidth - this.barBitmaps[2].getWidth() / 2 + 1, y + this.barHeight / 2 + row * this.barHeight - yOffset, 3);
    }
    
    // Opens the clip to the whole bar section so the index 0 overlays, drawn 2*scale higher, are
    // not cut by the last fill clip.
    Painter2.clipRect(0, 0, this.panelWidth, this.panelHeight - ShopPanel.buttonHeight - this.contentBottom);
    for (int i = 0; i < 3; i++)
    {
      Painter2.drawBitmapAnchored(this.barBitmaps[0], margin + this.leftLabelWidth + this.barBitmaps[2].getWidth() / 2 + 1, y + this.barHeight / 2 + i * this.barHeight - 2 * GameState.scale, 3);
      Painter2.drawBitmapAnchored(this.barBitmaps[0], this.panelWidth - margin - this.rightLabelWidth - this.barBitmaps[2].getWidth() / 2 + 1, y + this.barHeight / 2 + i * this.barHeight - 2 * GameState.scale, 3);
    }
  }
  
  @Override
  public final void onClick()
  {
    // Places first under the portrait frame. Its x is the frame's centre in screen terms (panelX +
    // panelWidth - half the frame width - 20*scale), and it is placed 20 px lower when scale is
    // not 1.
    if (ItemGridScreen.getInstance().first != null)
    {
      ItemGridScreen.getInstance().first.posX = ItemGridScreen.getInstance().panelX + ItemGridScreen.getInstance().panelWidth - this.backBitmap.getWidth() / 2 - 20 * GameState.scale;
      if (GameState.scale == 1)
        ItemGridScreen.getInstance().first.posY = ItemGridScreen.getInstance().offsetY + this.panelTop + this.backBitmap.getHeight() + ShopPanel.buttonHeight;
      else
        ItemGridScreen.getInstance().first.posY = ItemGridScreen.getInstance().offsetY + this.panelTop + this.backBitmap.getHeight() + ShopPanel.buttonHeight + 20;
    }
  }
}
