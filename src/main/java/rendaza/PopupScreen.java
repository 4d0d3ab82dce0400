/*
 * Base overlay whose render and update defer to GameScreen; tick does nothing.
 */
package rendaza;

public class PopupScreen extends GameScreen {

	@Override
	public void render(Painter2 painter) {
		super.render(painter);
	}

	@Override
	public void update() {
		super.update();
	}

	public void tick() {
	}

}
