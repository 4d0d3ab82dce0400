/*
 * Menu cell for one item. paint draws the item's frame with a bar below it that gets shorter as
 * level rises. onClick acts only when the grid's refresh flag is set and this cell is the selected
 * index; it then rebuilds the shared popup with the item name, a 100 minus level percentage, an
 * optional custom name and a third line chosen by mode.
 */
package rendaza;

final class HealthBar extends MenuItem {
	private ItemRef item;
	private int index;
	/**
	 * Chooses the third popup line: 0 shows the registry description, and any other value shows a
	 * layer variant.
	 */
	private int mode;

	public HealthBar(String label_, Action actionTarget_, ItemRef item_, int index_, int mode_) {
		super(label_, actionTarget_);
		this.item = item_;
		this.index = index_;
		this.mode = mode_;
	}

	/**
	 * Draws the item frame, then a bar whose width is proportional to 100 - level. E.g. level 25
	 * with an icon 80 px wide gives barWidth = 60.
	 */
	@Override
	public final void paint(Painter2 g, int x, int y) {
		ItemRegistry.findItem(this.item.code).drawFrame(ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
		int barWidth = (100 - this.item.level) * ItemGridScreen.useIcons[0].getWidth() / 100;
		Painter2.drawBitmapAnchored(ItemGridScreen.useIcons[0], GameScreen.scale * 7 + x, ItemGridScreen.cellSize + y - GameScreen.scale * 6 - GameScreen.scale * 4, 0);
		// The left cap and the right cap end exactly at barWidth, so the two caps overlap when barWidth is
		// under twice frameWidth.
		ItemGridScreen.useButton.drawFrame(0, GameScreen.scale * 6 + x, ItemGridScreen.cellSize + y - GameScreen.scale * 6 - GameScreen.scale * 4);
		ItemGridScreen.useButton.drawFrame(1, GameScreen.scale * 6 + x + barWidth - ItemGridScreen.useButton.frameWidth, ItemGridScreen.cellSize + y - GameScreen.scale * 6 - GameScreen.scale * 4);
		// Middle tiles fill the span between the two caps, and the count truncates. For example,
		// barWidth 60, frameWidth 8 and a 10 px tile give (60 - 16) / 10 = 4 tiles covering 40 of
		// the 44 px.
		for (int x_cursor = 0; x_cursor < (barWidth - (ItemGridScreen.useButton.frameWidth << 1)) / ItemGridScreen.useIcons[1].getWidth(); x_cursor++) {
			Painter2.drawBitmapAnchored(ItemGridScreen.useIcons[1], GameScreen.scale * 6 + x + ItemGridScreen.useButton.frameWidth + ItemGridScreen.useIcons[1].getWidth() * x_cursor, ItemGridScreen.cellSize + y - GameScreen.scale * 6 - GameScreen.scale * 4, 0);
		}
		// One more tile is drawn flush against the right cap, so the remainder left by the
		// truncated count is still covered.
		Painter2.drawBitmapAnchored(ItemGridScreen.useIcons[1], barWidth + (GameScreen.scale * 6 + x) - ItemGridScreen.useButton.frameWidth - ItemGridScreen.useIcons[1].getWidth(), ItemGridScreen.cellSize + y - GameScreen.scale * 6 - GameScreen.scale * 4, 0);
	}

	@Override
	public final void onClick() {
		if (ItemGridScreen.needsRefresh && this.index == ItemGridScreen.selectedIndex) {
			SpriteFrame frame = ItemRegistry.findItem(this.item.code);
			ItemGridScreen.clearPopup();
			ItemGridScreen.addPopupItem("" + ItemRegistry.getName(frame));
			ItemGridScreen.addPopupItem(Strings.durability + (100 - this.item.level) + "%");
			if (this.item.name != null && !this.item.name.equals("")) {
				ItemGridScreen.addPopupItem(this.item.name);
			}
			if (this.mode == 0) {
				ItemGridScreen.addPopupItem(Strings.levelLabels[2] + ": " + ItemRegistry.describe(frame));
			} else if (frame.layerId != -2) {
				byte variant;
				if (frame.layerId >= 0) {
					variant = ((SpriteLayer) ItemRegistry.findItem(frame.layerId)).variant;
				} else {
					variant = ((SpriteLayer) frame).variant;
				}
				ItemGridScreen.addPopupItem(Strings.levelLabels[2] + ": " + variant);
			}
		}
	}
}
