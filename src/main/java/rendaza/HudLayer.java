package rendaza;

/**
 * The auto tool's counters over the card table (BattleScreen.render draws it last). While auto is
 * on (MenuParam.enabled) it shows the two message counts MenuHelper.checkMessage keeps, and the
 * chest-full notice once such a message was seen; "RS bộ đếm" (MenuParam 3) zeroes the counts.
 */
final class HudLayer {

   static void draw(Painter2 g) {
      if(!MenuParam.enabled) {
         return;
      }

      int lineHeight = TextRenderer.getLineHeight();
      int x = 5 * GameScreen.scale;
      int y = 5 * GameScreen.scale;
      TextRenderer.defaultFont.drawString(g, Labels.autoMenuLabels[3] + MenuHelper.firstMatchCount, x, y, 0);
      TextRenderer.defaultFont.drawString(g, Labels.autoMenuLabels[4] + MenuHelper.secondMatchCount, x, y + lineHeight, 0);
      if(MenuHelper.containsFlag) {
         TextRenderer.defaultFont.drawString(g, Labels.autoMenuLabels[5], x, y + 2 * lineHeight, 0);
      }
   }
}
