/*
 * Slides one bitmap leftward along the bottom of the map, slowing it to a stop and then speeding
 * it away again. start(type) loads the image, places it 300 map units right of animator.x and
 * resets the motion. update() then runs once per frame to move it, and draw() paints it at the
 * current position. When the speed reaches zero, the player is moved to the image and unblocked,
 * and a tutorial screen may open. The run ends once the image is left of the camera's scrollX.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class BounceEffect {
	private static boolean playedSound = false;
	private int bgY0;
	private int bgX;
	private int speed;
	private Bitmap bg;
	public static Position3D animator;
	private int counter;
	private int pace;
	private static byte step;
	public static boolean active = false;

	public void update() {

		// With step 1 the inner test fails, so command 8 is sent only after the stop in mode -1,
		// and only once per run through playedSound.
		if ((step == 1 && mode == 1) || (step == -1 && mode == -1)) {
			if (mode == -1 && playedSound == false) {
				PacketWriter.getInstance().sendCommand(8);
				GameMidlet.player.blocked = true;
				playedSound = true;
			}
		}

		bgX -= speed;

		// Example: at the start, pace 15 and speed 15 add |15-7| = 8 per frame, so speed drops by
		// one every third frame (8, 16, 24).
		counter += GameUtil.abs(pace - speed / 2);
		if (counter >= 20) {
			counter = 0;

			speed -= step;

			// Reached only once per run: after this, step -1 makes speed grow 1, 2, 3 and it never
			// returns to zero.
			if (speed == 0) {
				step = -1;
				pace = 8;
				GameMidlet.player.setPosition(bgX, animator.y);
				GameMidlet.player.forceState((byte) 0);
				MapCamera.snapEnabled = false;
				GameMidlet.player.blocked = false;

				if (CanvasAvatar.isLoading && SocketClient.getInstance().connected) {
					if (GameMap.levelId == 9) {
						TutorialScreen _tmp3 = new TutorialScreen();
						CanvasAvatar.softKeys = _tmp3;
						_tmp3.showChoices();
					} else {
						if (mode == 1 && GameMap.levelId == 25) {
							TutorialScreen _tmp4 = new TutorialScreen();
							CanvasAvatar.softKeys = _tmp4;
							_tmp4.showStage(GameState.instance);
						} else if (GameMap.levelId == 13 && TutorialScreen.dialogStep < 8) {
							TutorialScreen _tmp5 = new TutorialScreen();
							CanvasAvatar.softKeys = _tmp5;
							_tmp5.showDialogStep();
						} else if (mode == 1 && GameMap.levelId == 23) {
							TutorialScreen _tmp6 = new TutorialScreen();
							CanvasAvatar.softKeys = _tmp6;
							_tmp6.showPhases();
						}
					}
				}
			}
		}

		// finished once the image has left the visible part of the map
		int s = (bgX + 58) * CanvasAvatar.scaleFactor;
		if (s < MapCamera.getInstance().scrollX) {
			active = false;
			if (mode == -1) {
				CanvasAvatar.showExitPrompt();
			}
		}
	}

	private static byte mode;

	public void start(byte type) {

		if (!active) {
			if (GameMidlet.player.actionState == -1) return;

			PackFile.open2(Strings.effect + Strings.packSuffixes[CanvasAvatar.scaleFactor]);

			bg = PackFile.loadImage("839");

			PackFile.instance = null;
			System.gc();

			mode = type;
			if (type == 1) {
				MapCamera.getInstance().scrollX = MapCamera.getInstance().targetX = (animator.x * CanvasAvatar.scaleFactor) - CanvasAvatar.centerX - (300);
			}

			bgY0 = GameMap.mapRows * GameMap.cellSize + (CanvasAvatar.rowHeight - BaseScreen.rowHeight) / CanvasAvatar.scaleFactor;
			bgX = animator.x + 300;

			pace = 15;
			speed = 15;
			counter = 0;
			step = 1;
			active = true;

			GameMidlet.player.forceState((byte) -1);
			playedSound = false;

			if (mode == 1) {
				GameMidlet.player.blocked = true;
			}
		}
	}

	public void draw() {
		int h = 0;
		if (speed > 1) {
			if (CanvasAvatar.frameCounter % 6 < 3) {
				h += 1;
			}
		}
		Painter2.drawBitmapAnchored(bg, bgX * CanvasAvatar.scaleFactor, (bgY0 + h) * CanvasAvatar.scaleFactor - bg.getHeight(), 17);
	}
}
