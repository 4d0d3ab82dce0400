/*
 * Draws one map tile's effect each frame. It skips tiles scrolled out of view, then draws the
 * highlight, a level label under the cursor, and the item sprite with its flag and badge icons.
 * When the cursor rests on the tile, or its target id matches FarmScreen's focused id, it also
 * draws a popup above the anchor cell. The popup holds a gauge bar, a countdown text and a time
 * progress bar. Positions are in tile units scaled by themeIndex, and the method reads shared
 * state from FarmScreen, MapCamera and EffectPlayer.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class CountdownTile extends MapEffect {

    /**
     * -1 marks no target. Otherwise the value is matched against FarmScreen.focusTargetId, which
     * shows the popup above this tile even when the cursor is elsewhere.
     */
    public short targetId4;                
    public int tileX;                     
    public int tileY;                      
    public short remainingSeconds;               
    public byte progress;                 
    public byte stage;                     
    public byte gauge;                     
    public byte level;                    
    public boolean showFlag;               
    public boolean showBadge;            
    public int itemIndex;                  
    public int frame;                       
    public boolean visible;              
    public long startTime;
    public boolean selected;           

    public CountdownTile() {
        targetId4 = -1;
    }

    @Override
    public final void paint(Painter2 g) {
			// Horizontal culling against the camera scroll, with a 10-pixel margin on each side;
			// no vertical test is made.
			if (this.width * themeIndex < MapCamera.getInstance().scrollX - 10.0f) {
				return;
			}
			if (this.tileX * themeIndex > (MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) + 10.0f) {
				return;
			}
			if (this.visible) {
				Painter2.drawFrame(FarmScreen.highlightImage, (this.width - 13) * themeIndex, (this.height - 18) * themeIndex, 0);
			}
			int cursorX = FarmScreen.cursor.x;
			int cursorY = FarmScreen.cursor.y;
			// The level label shows only while the cursor is on this exact tile.
			if (this.tileX == cursorX && this.tileY == cursorY) {
				TextRenderer.shared.drawString(g, "lv" + this.level, this.width * themeIndex, (this.height - 44) * themeIndex, 2);
			}
			// Nothing below draws when itemIndex is -1.
			if (this.itemIndex != -1) {
				SpriteData sprite = EffectPlayer.getSprite(this.itemIndex);
				sprite.draw(this.frame, this.width * CountdownTile.themeIndex,this.height * CountdownTile.themeIndex, Painter2.BOTTOM | Painter2.HCENTER);
				// Threshold in seconds taken from the sprite data; for example, srcX 5 and group 2
				// give 5*60 + 2*60 = 420.
				int limit = sprite.srcX * 60 + sprite.group * 60;
				// The popup and icons are skipped past the threshold (only when group is above
				// zero), at progress 100, or while remainingSeconds is negative.
				if ((this.remainingSeconds > limit && sprite.group > 0)
						|| this.progress == 100
						|| this.remainingSeconds < 0) {
					return;
				}
				if (this.showFlag) {
					Painter2.drawFrame(
							FarmScreen.badgeIcons[1],
							(this.width + 5) * CountdownTile.themeIndex,
							(this.height - 2)* CountdownTile.themeIndex, 3);
				}
				if (this.showBadge) {
					Painter2.drawFrame(
							FarmScreen.badgeIcons[0],
							(this.width - 7) * CountdownTile.themeIndex,
							this.height* CountdownTile.themeIndex,3);
				}
				// Past this point the tile is either under the cursor or the focused target.
				if (!(this.tileX == cursorX && this.tileY == cursorY)) {
					if (this.targetId4 == -1
							|| this.targetId4 != FarmScreen.focusTargetId) {
						return;
					}
				}
				// The anchor defaults to the cursor cell at 24 pixels per cell and moves to this
				// tile when it is the focused target; a tile 3 cells over gives x = 72*themeIndex.
				int drawX = cursorX * 24 * themeIndex;
				int drawY = cursorY * 24 * themeIndex;
				if (this.targetId4 != -1 && this.targetId4 == FarmScreen.focusTargetId) {
					drawX = this.tileX * 24 * themeIndex;
					drawY = this.tileY * 24 * themeIndex;
				}
				sprite.draw(7, drawX - (3), (drawY - (40 * themeIndex)), Painter2.BOTTOM | Painter2.HCENTER);
				g.setColor(1);
				// Gauge bar: a 31x4 background, a fill of gauge*30/100 pixels (gauge 50 gives 15),
				// and an outline over both.
				g.fillRect(drawX - (4 * themeIndex), drawY - (38 * themeIndex),
						31 * themeIndex, 4 * themeIndex);
				g.setColor(-16711936);
				g.fillRect(
						drawX - (3 * themeIndex),
						drawY - (37 * themeIndex),
						(this.gauge * 30 / 100) * themeIndex, 3 * themeIndex);
				g.setColor(-14264278);
				g.strokeRect(drawX - (4 * themeIndex), drawY - (38 * themeIndex),
						31 * themeIndex, 4 * themeIndex);
				// The countdown text uses srcX hours minus startTime, clamped to zero, while the
				// harvest check below uses srcX minutes minus remainingSeconds.
				long leftTimeBauGo = (sprite.srcX * 60 * 60)
						- this.startTime;
				long leftTimeThuHoach = (sprite.srcX * 60)
						- this.remainingSeconds;
				if (leftTimeBauGo < 0) {
					leftTimeBauGo = 0;
				}
				StringBuilder _leftTimeBauGo = new StringBuilder();
				{
					// Formatted as hours:minutes without zero padding, so 3700 seconds reads 1:1.
					_leftTimeBauGo = _leftTimeBauGo.append(Long
							.toString((leftTimeBauGo / 60 / 60)));
					_leftTimeBauGo = _leftTimeBauGo.append(":");
					_leftTimeBauGo = _leftTimeBauGo.append(Long
							.toString(((leftTimeBauGo / 60) % 60)));
				}
				String timerText = _leftTimeBauGo.toString();
				// Once remainingSeconds reaches srcX*60, the text is replaced by the harvest-ready
				// string.
				if (leftTimeThuHoach <= 0) {
					timerText = Strings.canHarvestNow;
				}
				TextRenderer.shared.drawString(g, timerText, drawX
						+ (5 * themeIndex), drawY - (40 * themeIndex)
						- TextRenderer.getLineHeight(), 0);
				// Fraction of srcX minutes already counted; srcX 10 and remainingSeconds 300 give
				// 50 percent and a 15-pixel fill.
				int percent = this.remainingSeconds * 100 / (sprite.srcX * 60);
				int gaugeWidth = (percent * 30 / 100);
				// The fill stays between 1 and 29 pixels while time remains and is drawn full at
				// 30 only once remainingSeconds passes srcX*60.
				if (gaugeWidth == 0) {
					gaugeWidth = 1;
				}
				if (gaugeWidth >= 30) {
					gaugeWidth = 29;
				}
				if ((sprite.srcX * 60 - this.remainingSeconds) < 0) {
					gaugeWidth = 30;
				}
				g.setColor(1);
				g.fillRect(drawX - (4 * themeIndex), drawY - (32 * themeIndex),
						31 * themeIndex, 4 * themeIndex);
				g.setColor(-256);
				g.fillRect(drawX - (3 * themeIndex),
						drawY - (31 * themeIndex), gaugeWidth * themeIndex,
						3 * themeIndex);
				g.setColor(-14264278);
				g.strokeRect(drawX - (4 * themeIndex), drawY - (32 * themeIndex),
						31 * themeIndex, 4 * themeIndex);
				// The flag icon sits at 11 pixels right of the anchor when the badge also shows,
				// otherwise at 5; the badge sits at -2 when the flag shows, otherwise at 4.
				int idx = 0;
				if (this.showFlag) {
					idx++;
					FarmScreen.iconFrames
							.drawFrame(
									1,
									((!this.showBadge) ? idx * 5
											: (idx * 6 + 5)) * themeIndex
											+ drawX, drawY
											- (22 * themeIndex));
				}
				if (this.showBadge) {
					FarmScreen.iconFrames.drawFrame(0, (!this.showFlag) ? (4 * themeIndex + drawX) : (drawX -  2 * themeIndex), drawY - (22 * themeIndex));
				}
			}
    }
}
