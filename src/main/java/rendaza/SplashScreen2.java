/*
 * Drives startup behind a splash image. On phone layout, render loads a background once, picked by
 * screen area and scaled to cover the screen, and draws it from the third frame on; on any other
 * layout it draws a wrapped notice. release() counts frames: sounds load at frame 15, and at frame
 * 52 the controller and settings initialise and the player is routed to the login screen, stage
 * data loading or the level list. When ScrollMenu2.menuState is nonzero, the first frame enters
 * ScrollMenu2 instead, and state 2 starts GameState after frame 31. onPointerDrag picks stage set
 * 0 or 1 through startStage.
 */
package rendaza;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class SplashScreen2 extends BaseScreen {

	public static SplashScreen2 instance;
	private static int frameCount;
	private static Bitmap backgroundBitmap;
	private static String[] wrappedLines;
	/**
	 * Shown word-wrapped when isPhoneLayout is false.
	 */
	private static String largeScreenNotice = "Tr\u00f2 ch\u01a1i ch\u1ec9 kh\u1ea3 d\u1ee5ng cho m\u00e0n h\u00ecnh \u0111\u1ed9 ph\u00e2n gi\u1ea3i cao."
			+ "Vui l\u00f2ng t\u1ea3i phi\u00ean b\u1ea3n Avatar ph\u00f9 h\u1ee3p.";

	/**
	 * Saves the stage set index in optionStates[4]. Opens the login screen if either saved field is
	 * empty, loads stage data if none is loaded yet, or else shows the level list.
	 */
	private static void startStage(int stageIndex) {
		CanvasAvatar.showExitPrompt();
		AvatarNameScreen.getInstance().optionStates[4] = stageIndex;
		AvatarNameScreen.getInstance().saveSettings(0);
		GameController.getInstance().loadSavedLogin();
		if (GameController.getInstance().accountField.getText().equals("") || GameController.getInstance().passwordField.getText().equals("")) {
			GameController.getInstance().onEnter();
		} else if (GameMidlet.serverHosts == null) {
			LevelSelectScreen.getInstance().loadStageData();
		} else {
			LevelSelectScreen.getInstance().onEnter();
			GameState.getInstance().prepare();
			LevelSelectScreen.getInstance();
			LevelSelectScreen.updateSelection();
		}
		// Dropping the bitmap means render loads it again if this screen is drawn later.
		backgroundBitmap = null;
	}

	public static SplashScreen2 getInstance() {
		if (instance == null) {
			instance = new SplashScreen2();
		}
		return instance;
	}

	@Override
	public void render(Painter2 g) {
		if (CanvasAvatar.isPhoneLayout == true) {
			int screenWidth = CanvasAvatar.screenWidth;
			int screenHeight = CanvasAvatar.screenHeight;
			ShopPanel.drawClipped(0, 0, screenWidth, screenHeight + CanvasAvatar.rowHeight, -1, g);
			if (backgroundBitmap == null) {
				try {
					String scale;
					// pick the splash image closest to the screen area
					int area = CanvasAvatar.screenWidth * CanvasAvatar.screenHeight;

					// The thresholds equal 320*240, 480*320, 640*960, 640*1136 and 1024*768.
					// Example: a 480x800 screen has area 384000 and gets the 640x960 image.
					if (area <= 76800) {
						scale = "320x240";
					} else if (area <= 153600) {
						scale = "480x320";
					} else if (area <= 614400) {
						scale = "640x960";
					} else if (area <= 727040) {
						scale = "640x1136";
					} else if (area <= 786432) {
						scale = "1024x768";
					} else {
						scale = "2048x1536";
					}

					ItemDef.log("url: " + scale);

					backgroundBitmap = GameUtil.loadAssetBitmap("sp/" + scale + ".png");
					// A missing asset leaves the field null, so the next render tries the load
					// again.
					if (backgroundBitmap == null) {
						backgroundBitmap = null;
					} else {
						int width = backgroundBitmap.getWidth();
						int height = backgroundBitmap.getHeight();
						// Example: a 1080x1920 screen and a 640x1136 image give ratios 1.6875 and
						// about 1.690. Both become 1.690, so the scaled image covers the screen.
						float xRatio = (float) CanvasAvatar.screenWidth / width;
						float yRatio = (float) CanvasAvatar.screenHeight / height;

						// scale to cover the whole screen
						if (xRatio > yRatio) {
							yRatio = xRatio;
						} else {
							xRatio = yRatio;
						}

						Matrix matrix = new Matrix();
						matrix.postScale(xRatio, yRatio);
						backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, width, height, matrix, false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Nothing is drawn on the frame that loads the image, nor before frameCount passes
				// 1.
				if (frameCount > 1) {
					Painter2.drawBitmapAnchored(backgroundBitmap, CanvasAvatar.screenWidth / 2, CanvasAvatar.panelHeight / 2, 3);
				}
			}
		} else {
			if (wrappedLines == null) {
				wrappedLines = TextRenderer.defaultFont.wrap(largeScreenNotice, CanvasAvatar.screenWidth - 20);
			}
			for (int i = 0; i < wrappedLines.length; i++) {
				TextRenderer.messageFont.drawString(g, wrappedLines[i], 10, 10 + i * 25, 0);
			}
		}
	}

	@Override
	public void onPointerDrag(int x, int y) {
		// Only x is read: 50 picks stage set 0 and 51 picks stage set 1.
		switch (x) {
		case 50:
			startStage(0);
			break;
		case 51:
			startStage(1);
			break;
		}
	}

	@Override
	public void onEnter() {
		ScrollMenu2.loaded = false;
		frameCount = 0;
		if (ScrollMenu2.menuState != 0) {
			// With a menu state pending, the shared image serves as the background instead of a
			// fresh load.
			backgroundBitmap = sharedImage;
		}
		super.onEnter();
	}

	@Override
	public void release() {
		if (CanvasAvatar.isPhoneLayout == true) {
			if (frameCount > 31) {
				if (ScrollMenu2.menuState != 0) {
					if (ScrollMenu2.menuState == 2) {
						GameState.getInstance().start();
						backgroundBitmap = null;
						ScrollMenu2.menuState = 0;
					}
				} else {
					// Runs once per entry, since frameCount only grows until onEnter resets it.
					if (frameCount == 52) {
						GameController.getInstance().initialize();
						AvatarNameScreen.getInstance().loadSettings();
						// The first pass opens the avatarSV store and goes through startStage(0).
						// Later passes route with the saved login, skipping this when the level
						// list is already the current state.
						if (!GameController.initialized) {
							GameController.initialized = true;
							new Vector<>();
							GameUtil.openStore("avatarSV");
							GameUtil.loadStore();
							startStage(0);
						} else {
							GameUtil.loadStore();
							GameController.getInstance().loadSavedLogin();
							if (LevelSelectScreen.getInstance() != CanvasAvatar.currentState) {
								if (GameController.getInstance().accountField.getText().equals("") || GameController.getInstance().passwordField.getText().equals("")) {
									GameController.getInstance().onEnter();
								} else if (GameMidlet.serverHosts == null) {
									LevelSelectScreen.getInstance().loadStageData();
								} else {
									CanvasAvatar.screenRenderer.reset();
									LevelSelectScreen.getInstance().onEnter();
									GameState.getInstance().prepare();
									LevelSelectScreen.getInstance();
									LevelSelectScreen.updateSelection();
								}
							}
							backgroundBitmap = null;
						}
					}
				}
			} else if (ScrollMenu2.menuState != 0 && frameCount == 0) {
				ScrollMenu2.loaded = true;
				ScrollMenu2.getInstance().onEnter();
				frameCount++;
				return;
			}

			// Sounds load on frame 15, while the splash is still showing.
			if (frameCount == 15) {
				SoundManager.getInstance();
				SoundManager.load(GameMidlet.instance);
			}
		}

		frameCount++;
	}
}
