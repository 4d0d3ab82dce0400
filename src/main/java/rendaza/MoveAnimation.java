package rendaza;

final class MoveAnimation extends BaseView {
	private MovingActor actor;

	public MoveAnimation(MovingActor actor) {
		this.actor = actor;
	}

	/**
	 * Vertical speed grows by 1 each update until posY reaches targetY; then both speeds are
	 * zeroed.
	 */
	public final void update() {
		if (actor.posY < actor.targetY) {
			actor.posX += actor.velocityX;
			actor.posY += actor.velocityY;
			actor.velocityY += 1;
		} else {
			actor.velocityX = 0;
			actor.velocityY = 0;
		}
	}

	public final void draw(Painter2 g) {
		drawClipped2(actor.posX * GameScreen.scale, actor.posY * GameScreen.scale, actor.width * GameScreen.scale, actor.height* GameScreen.scale, -10855674, g);
	}

}
