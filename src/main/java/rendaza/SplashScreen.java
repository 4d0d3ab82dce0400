/*
 * Shows the logo at screen centre while startup work runs. onEnter initialises the game when its
 * state is 0, resets info messages, sizes the canvas and loads images; release counts calls,
 * laying out ScrollMenu2 and disposing the renderer on the second call, and calling ScrollMenu2's
 * onEnter on every call once the count passes 10.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class SplashScreen extends BaseScreen {
	public static Bitmap logoImage;
	public static Bitmap backgroundImage;
	private static SplashScreen instance;
	public static boolean introDone = false;
	public int frameCount;

	public SplashScreen() {
		this.frameCount = 0;
	}

	public static SplashScreen getInstance() {
		if (instance == null) {
			instance = new SplashScreen();
		}
		return instance;
	}

	@Override
	public final void render(Painter2 g) {
		CanvasAvatar.screenRenderer.start();

		Painter2.drawBitmapAnchored(logoImage, CanvasAvatar.centerX, CanvasAvatar.centerY, 3);
	}

	@Override
	public final void onEnter() {
		if (GameMidlet.getState() == 0) {
			GameMidlet.instance.init();
		}
		CanvasAvatar.infoMessages.removeAllElements();

		CanvasAvatar.infoTimer = 0;

		CanvasAvatar.instance.setSize();

		ScrollMenu2.loaded = true;

		logoImage = GameUtil.loadAssetBitmap(Strings.imageFolders[CanvasAvatar.scaleFactor - 1] + "/on/logo.png");

		// The scaled background is kept in a static field and built only once, while the logo is
		// reloaded on every entry.
		if (backgroundImage == null) {
			Bitmap image = GameUtil.loadAssetBitmap("background.png");

			backgroundImage = GameUtil.scaleBitmap(image, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight);
		}
		super.onEnter();

		CanvasAvatar.screenRenderer.update();
	}

	@Override
	public final void release() {
		if (this.frameCount > 10) {
			ScrollMenu2.getInstance().onEnter();
		} else if (this.frameCount == 1) {
			ScrollMenu2.applyLayout();

			CanvasAvatar.screenRenderer.dispose();
		}
		this.frameCount += 1;
	}
}
