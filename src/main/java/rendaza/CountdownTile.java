package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Farm tile with a countdown: draws its sprite, and for the tile under the cursor or in focus, two
 * gauges, a timer and status icons.
 */
public final class CountdownTile extends MapEffect {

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
			// Skips tiles horizontally off screen, with 10 px slack.
			if (this.posX * scale < MapCamera.getInstance().scrollX - 10.0f) {
				return;
			}
			if (this.tileX * scale > (MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) + 10.0f) {
				return;
			}
			if (this.visible) {
				Painter2.drawFrame(FarmScreen.highlightImage, (this.posX - 13) * scale, (this.posY - 18) * scale, 0);
			}
			int cursorX = FarmScreen.cursor.col;
			int cursorY = FarmScreen.cursor.row;
			if (this.tileX == cursorX && this.tileY == cursorY) {
				TextRenderer.shared.drawString(g, "lv" + this.level, this.posX * scale, (this.posY - 44) * scale, 2);
			}
			if (this.itemIndex != -1) {
				SpriteData sprite = EffectPlayer.getSprite(this.itemIndex);
				sprite.draw(this.frame, (int)(this.posX * CountdownTile.scale),(int)( this.posY * CountdownTile.scale), Painter2.BOTTOM | Painter2.HCENTER);
				// Seconds threshold (srcX + group) * 60, e.g. srcX 5, group 2 gives 420; overlays
				// are hidden past it for grouped sprites, at progress 100, or with negative
				// remaining time.
				int limit = sprite.srcX * 60 + sprite.group * 60;
				if ((this.remainingSeconds > limit && sprite.group > 0)
						|| this.progress == 100
						|| this.remainingSeconds < 0) {
					return;
				}
				if (this.showFlag) {
					Painter2.drawFrame(
							FarmScreen.badgeIcons[1],
							(this.posX + 5) * CountdownTile.scale,
							(this.posY - 2)* CountdownTile.scale, 3);
				}
				if (this.showBadge) {
					Painter2.drawFrame(
							FarmScreen.badgeIcons[0],
							(this.posX - 7) * CountdownTile.scale,
							this.posY* CountdownTile.scale,3);
				}
				// Overlays draw only for the cursor tile or the tile whose targetId4 matches
				// focusTargetId; the focused tile's position wins.
				if (!(this.tileX == cursorX && this.tileY == cursorY)) {
					if (this.targetId4 == -1
							|| this.targetId4 != FarmScreen.focusTargetId) {
						return;
					}
				}
				// Tiles are 24 px before scaling.
				int drawX = cursorX * 24 * scale;
				int drawY = cursorY * 24 * scale;
				if (this.targetId4 != -1 && this.targetId4 == FarmScreen.focusTargetId) {
					drawX = this.tileX * 24 * scale;
					drawY = this.tileY * 24 * scale;
				}
				sprite.draw(7, drawX - (3), (drawY - (40 * scale)), Painter2.BOTTOM | Painter2.HCENTER);
				g.setColor(1);
				g.fillRect(drawX - (4 * scale), drawY - (38 * scale),
						31 * scale, 4 * scale);
				g.setColor(-16711936);
				g.fillRect(
						drawX - (3 * scale),
						drawY - (37 * scale),
						(this.gauge * 30 / 100) * scale, 3 * scale);
				g.setColor(-14264278);
				g.strokeRect(drawX - (4 * scale), drawY - (38 * scale),
						31 * scale, 4 * scale);
				// srcX * 3600 minus startTime, floored at 0, shown as h:m; minutes are not
				// zero-padded, e.g. 3660 shows "1:1".
				long leftTimeBauGo = (sprite.srcX * 60 * 60)
						- this.startTime;
				long leftTimeThuHoach = (sprite.srcX * 60)
						- this.remainingSeconds;
				if (leftTimeBauGo < 0) {
					leftTimeBauGo = 0;
				}
				StringBuilder _leftTimeBauGo = new StringBuilder();
				{
					_leftTimeBauGo = _leftTimeBauGo.append(Long
							.toString((leftTimeBauGo / 60 / 60)));
					_leftTimeBauGo = _leftTimeBauGo.append(":");
					_leftTimeBauGo = _leftTimeBauGo.append(Long
							.toString(((leftTimeBauGo / 60) % 60)));
				}
				String timerText = _leftTimeBauGo.toString();
				// The ready label replaces the timer once remainingSeconds reaches srcX * 60.
				if (leftTimeThuHoach <= 0) {
					timerText = Strings.canHarvestNow;
				}
				TextRenderer.shared.drawString(g, timerText, drawX
						+ (5 * scale), drawY - (40 * scale)
						- GameScreen.timerOffsetY, 0);
				// srcX must not be 0; e.g. remaining 90 with srcX 3 gives 50 %, 15 px. Width stays
				// 1–29 until remaining passes srcX * 60, then 30.
				int percent = this.remainingSeconds * 100 / (sprite.srcX * 60);
				int gaugeWidth = (percent * 30 / 100);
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
				g.fillRect(drawX - (4 * scale), drawY - (32 * scale),
						31 * scale, 4 * scale);
				g.setColor(-256);
				g.fillRect(drawX - (3 * scale),
						drawY - (31 * scale), gaugeWidth * scale,
						3 * scale);
				g.setColor(-14264278);
				g.strokeRect(drawX - (4 * scale), drawY - (32 * scale),
						31 * scale, 4 * scale);
				// Icon x offsets depend on both flags: flag at +5 alone or +11 with badge, badge
				// at +4 alone or -2 with flag.
				int idx = 0;
				if (this.showFlag) {
					idx++;
					FarmScreen.iconFrames
							.drawFrame(
									1,
									((!this.showBadge) ? idx * 5
											: (idx * 6 + 5)) * scale
											+ drawX, drawY
											- (22 * scale));
				}
				if (this.showBadge) {
					FarmScreen.iconFrames.drawFrame(0, (!this.showFlag) ? (4 * scale + drawX) : (drawX -  2 * scale), drawY - (22 * scale));
				}
			}
    }
}
