/*
 * Map actor drawn with a sprite shared by all instances, optional scattered extra icons, a level
 * label and an h:m:s countdown. update runs on wall-clock time. Once a second it decrements
 * remainingSeconds and sends packet 83 when the count reaches zero. On the first tick after the
 * sprite frame has a width, it records the frame size and picks 3 to 5 random icon offsets. paint
 * reads those offsets, so the extra icons appear only after that tick.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class MonsterActor extends MapEffect
{
	/**
	 * Static, so every instance draws the same sprite; update copies it into type.
	 */
	public static int spriteId;
	public short level;
	public short extraCount;
	public short iconId;
	public short stepSize;
	public int remainingSeconds;
	public long lastTickMs;
	public byte[] offsetsX;
	public byte[] offsetsY;
	private int offsetRangeX = 0;
	private int offsetRangeY = 0;

	public MonsterActor()
	{
		this.state = 8;
	}

	@Override
	public final void paint(Painter2 g)
	{
		// Off-screen actors are skipped unless they already have an image assigned.
		if (type < 0 && ((this.width * MapCamera.tileSize + x / 2 < MapCamera.getInstance().scrollX)
				|| (this.width * MapCamera.tileSize - x / 2 > MapCamera.getInstance().scrollX
						+ CanvasAvatar.screenWidth)))
		{
			return;
		}
		ItemRegistry.drawIcon(spriteId, width * MapCamera.tileSize, height * MapCamera.tileSize, Painter2.HCENTER | Painter2.BOTTOM);
		if (extraCount > 0 && offsetsX != null)
		{
			for (int i = 0; i < offsetsX.length; ++i)
			{
				ItemRegistry.drawIcon(iconId, width * MapCamera.tileSize + offsetsX[i], height * MapCamera.tileSize
						- (ItemRegistry.getFrame((short) spriteId).height / 2 + 5) + offsetsY[i], 3);
			}
		}
		// The label sits above the sprite by its height plus one line, and one line higher again
		// when the countdown is shown.
		int labelY = ItemRegistry.getFrame((short) spriteId).height + TextRenderer.getLineHeight();
		if (remainingSeconds > 0)
		{
			labelY += TextRenderer.getLineHeight();
		}
		ItemRegistry.drawIcon(iconId, (width - 8) * MapCamera.tileSize, height * MapCamera.tileSize - labelY, 3);
		TextRenderer.levelFont.drawString(g, "Lv" + level, width * MapCamera.tileSize, height * MapCamera.tileSize - labelY - TextRenderer.getLineHeight() / 2, 0);
		if (remainingSeconds > 0)
		{
			// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, drawn as "1:2:5" without zero
			// padding.
			int hours = remainingSeconds / 3600;
			int minutes = (remainingSeconds - hours * 3600) / 60;
			int seconds = remainingSeconds - hours * 3600 - minutes * 60;
			TextRenderer.timerFont.drawString(g, new StringBuilder().append(hours).append(":").append(minutes).append(":").append(
					seconds).toString(), (width + 3) * MapCamera.tileSize, height * MapCamera.tileSize - labelY + TextRenderer.getLineHeight() / 2 + MapCamera.tileSize * 2, 2);
		}
	}

	@Override
	public final void update()
	{
		type = spriteId;
		if (System.currentTimeMillis() - lastTickMs >= 1000)
		{
			if (remainingSeconds > 0)
			{
				--remainingSeconds;
				// The packet goes out only on the tick that reaches zero; after that the count
				// stays at 0.
				if (remainingSeconds == 0)
				{
					PacketSender packet = PacketSender.getInstance();
					packet.beginPacket((byte) 83);
					packet.send();
				}
			}
			lastTickMs = System.currentTimeMillis();
			SpriteFrame2 info = ItemRegistry.getFrame((short) spriteId);
			if (info.width > 0)
			{
				// x of 0 means the frame size has not been recorded yet.
				if (x == 0)
				{
					x = info.width;
					y = info.height;
				}
				if (offsetRangeX == 0)
				{
					// The range is two thirds of the frame width and half its height. For a width
					// of 60 the range is 40, so x offsets are randomBelow(30) − 15. The byte cast
					// truncates large values.
					offsetRangeX = info.width / 3 << 1;
					offsetRangeY = info.height / 2;
					if (extraCount > 0)
					{
						int count = GameUtil.randomBelow(3) + 3;
						offsetsX = new byte[count];
						offsetsY = new byte[count];
						for (int i = 0; i < count; ++i)
						{
							offsetsX[i] = (byte) (GameUtil.randomBelow(offsetRangeX - 10) - (offsetRangeX - 10) / 2);
							offsetsY[i] = (byte) (GameUtil.randomBelow(offsetRangeY - 10) - (offsetRangeY - 10) / 2);
						}
					}
				}
			}
		}
	}
}
