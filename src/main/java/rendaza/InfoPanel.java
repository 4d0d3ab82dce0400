/*
 * Info cell that prints six labelled values of one FrameData record as stacked text rows, starting
 * just right of the panel's middle.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class InfoPanel extends MenuItem {
	private FrameData data;

	public InfoPanel(Action actionTarget0, FrameData data0) {
		super(null, actionTarget0);
		this.data = data0;
	}

	@Override
	public final void paint(Painter2 g, int x, int y) {
		int i = ItemGridScreen.panelWidth / 2 + 7;
		// The panel height left after the header row and twice the screen level is split into
		// seven rows; e.g. 300 - 40 - 20 = 240 gives rows of 34.
		int cellHeight = (ItemGridScreen.panelHeight - ItemGridScreen.rowHeight - (GameScreen.level << 1)) / 7;
		// Each row's text is lifted from the row centre by half the bar image height.
		int y_cursor = cellHeight / 2 - GameState.barImage.getHeight() / 2;
		// Only the first row also appends duration to its label text.
		CanvasAvatar.screenRenderer.drawText(g, Strings.friendLevels[0] + data.duration, i, y_cursor, this.data.maxX);
		y_cursor += cellHeight;
		CanvasAvatar.screenRenderer.drawText(g, Strings.friendLevels[1], i, y_cursor, this.data.offsetX);
		y_cursor += cellHeight;
		CanvasAvatar.screenRenderer.drawText(g, Strings.friendLevels[2], i, y_cursor, this.data.offsetY);
		y_cursor += cellHeight;
		CanvasAvatar.screenRenderer.drawText(g, Strings.friendLevels[3], i, y_cursor, this.data.minX);
		y_cursor += cellHeight;
		CanvasAvatar.screenRenderer.drawText(g, Strings.friendLevels[4], i, y_cursor, this.data.stepX);
		y_cursor += cellHeight;
		CanvasAvatar.screenRenderer.drawText(g, Strings.friendLevels[5], i, y_cursor, this.data.stepY);
	}
}
