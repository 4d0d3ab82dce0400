/*
 * Moves an actor by its speed on each update while y is above targetY, adding 1 to the vertical
 * speed each step; once y reaches targetY, both speeds are set to zero.
 */
package rendaza;

final class MoveAnimation extends BaseView {
	private MovingActor actor;

	public MoveAnimation(MovingActor actor) {
		this.actor = actor;
	}

	public final void update() {
		if (actor.y < actor.targetY) {
			actor.x += actor.speedX;
			actor.y += actor.speedY;
			actor.speedY += 1;
		} else {
			actor.speedX = 0;
			actor.speedY = 0;
		}
	}

	public final void draw(Painter2 g) {
		// Position and size are in map units and are multiplied by GameScreen.scale before
		// drawing.
		ShopPanel.drawClipped(actor.x * GameScreen.scale, actor.y * GameScreen.scale, actor.width * GameScreen.scale, actor.height* GameScreen.scale, -10855674, g);
	}

}
