/*
 * Base for positioned objects with empty update and paint hooks; themeIndex copies scaleFactor
 * once, when the class loads.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public abstract class GameObject {
	public static int themeIndex = CanvasAvatar.scaleFactor;

	public short x;
	public short y;
	public short timer;

	public short targetId;

	public byte state;

	public int width;

	public int height;

	public GameObject() {
		this.targetId = -1;
		this.state = 0;
		this.timer = 0;
	}

	public void update() {
	}

	public void paint(Painter2 g) {
	}
}
