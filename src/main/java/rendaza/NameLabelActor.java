/*
 * Floating name label on the map: a cloud image, an optional up arrow and the text. All three bob
 * by frame / 2 as update cycles frame from 0 to 7.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class NameLabelActor extends MapEffect {
	private byte frame;
	private String label;
	public byte flag;

	public NameLabelActor(String name, int xIn, int yIn) {
		this.flag = 0;
		this.width = xIn;
		this.height = yIn;
		this.label = name;
		this.state = 9;
		// A random start phase makes separate labels bob out of step.
		this.frame = (byte) GameUtil.randomBelow(8);
	}

	@Override
	public final void paint(Painter2 g) {
		// Hidden when optionStates[1] is 1 or soft keys are showing. Otherwise it is drawn when
		// flag is nonzero, or when it lies inside the view, with 10 units of slack below, and the
		// circle menu is not the current screen.
		if (AvatarNameScreen.getInstance().optionStates[1] != 1
			&& CanvasAvatar.softKeys == null
			&& (this.flag != 0
			|| (!(this.width * this.themeIndex < MapCamera
				.getInstance().scrollX)
				&& !(this.width
					* this.themeIndex > MapCamera
						.getInstance().scrollX
					+ CanvasAvatar.screenWidth)
				&& !(this.height
					* this.themeIndex < MapCamera
						.getInstance().scrollY)
				&& !(this.height
					* this.themeIndex > 10.0F + (MapCamera
						.getInstance().scrollY
					+ CanvasAvatar.screenHeight))
				&& CanvasAvatar.currentState != CircleMenuScreen
					.getInstance()))) {
			Painter2.drawBitmapAnchored(GameMap.cloudImage,
				this.width * CanvasAvatar.scaleFactor,
				this.height * CanvasAvatar.scaleFactor, 3);
			if (MapScreen.getInstance().upArrow != null) {
				MapScreen.getInstance().upArrow.drawFrameAt(
					0,
					this.width * this.themeIndex,
					(this.height - 10 + this.frame / 2)
						* this.themeIndex, 0, 33);
			}
			TextRenderer.defaultFont.drawString(g,
				this.label, this.width
					* CanvasAvatar.scaleFactor,
				(this.height - 32 + this.frame / 2)
					* CanvasAvatar.scaleFactor, 2);
		}
	}

	@Override
	public final void update() {
		++this.frame;
		if (this.frame >= 8) {
			this.frame = 0;
		}
	}
}
