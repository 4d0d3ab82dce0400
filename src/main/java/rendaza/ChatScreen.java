/*
 * Runs a single shared chat input. openTarget picks who receives the text: the current screen if
 * it implements StringListener, otherwise GameState. It then sets active7 and shows the
 * TextInputField. Text reaches that target through onPointerDrag or sendMessage, which
 * SendCallback and CloseCallback also call. Both share lastSendTime, so sends are at least two
 * seconds apart. update eases scrollX back to 0 and re-lays the field on each frame it moves.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final public class ChatScreen extends GameScreen
{
	/**
	 * Static open flag: openTarget does nothing while it is true, and sending through
	 * onPointerDrag or SendCallback clears it.
	 */
	public static boolean active7 = false;
	public StringListener target;
	public TextInputField input;
	/**
	 * Starting at 0 lets the first send through; sendMessage and onPointerDrag both update it, so
	 * they share one throttle.
	 */
	private long lastSendTime = 0L;
	private int scrollX;
	private int scrollTarget = 0;
	public static ChatScreen instance = null;

	protected ChatScreen() {
		this.first = null;
		this.third = null;
		this.input = new TextInputField();
		this.input.readOnly = false;
		this.input.listener = new SendCallback(this);
		updateInputBounds();
		this.input.posX = (CanvasAvatar.scaleFactor * 4);
		this.input.setMaxLength(40);
	}

	public static ChatScreen getInstance()
	{
		if (instance == null) {
			instance = new ChatScreen();
		}
		return instance;
	}

	public final void layoutInput(int yOffset) {
		this.input.posY = (yOffset - this.input.fieldHeight);
		this.input.fieldWidth = (CanvasAvatar.screenWidth - CanvasAvatar.scaleFactor * 8);
		this.second = new MenuItem(Strings.close, new CloseCallback(this));
		this.second = null;
		this.input.fieldWidth = (CanvasAvatar.screenWidth - scale * 30);
		this.input.posX = (scale * 15);
	}

	@Override
	public final void render(Painter2 g)
	{
		this.input.paint(g);
		super.render(g);
	}

	@Override
	public final void update()
	{
		super.update();
		// Halves the gap to 0 each frame, so scrollX -20 goes to -10, -5, -3, -2, -1, then snaps
		// to 0 once the gap is at most 1.
		int deltaY = 0 - this.scrollX;
		if (GameUtil.abs(deltaY) > 1) {
			deltaY = deltaY / 2;
			this.scrollX += deltaY;
			layoutInput(this.scrollX);
		} else {
			this.scrollX = 0;
		}
		this.input.handleTouch();
	}

	@Override
	public final void onPointerDrag(int keyCode, int flags)
	{
		// Key 0 closes without sending; key 1 sends, clears and closes, but only when the throttle
		// allows and a target is set.
		switch (keyCode) {
		case 0:
			active7 = false;
			TextInputField.noop();
			break;
		case 1:
			long now = System.currentTimeMillis();
			// at most one message every two seconds
			if ((now - this.lastSendTime >= 2000L) && (this.target != null)) {
				this.target.accept(this.input.getText());
				this.input.setText("");
				active7 = false;
				TextInputField.noop();
				this.lastSendTime = now;
			}
			break;
		}
	}

	/**
	 * Uses the same throttle as key 1 but leaves active7 alone, so each caller decides whether
	 * chat closes.
	 */
	public final void sendMessage() {
		long now = System.currentTimeMillis();
		if ((now - this.lastSendTime >= 2000L) && (this.target != null)) {
			this.target.accept(this.input.getText());
			this.input.setText("");
			this.lastSendTime = now;
		}
	}

	public final void updateInputBounds() {
		this.input.posY = (CanvasAvatar.screenHeight - this.input.fieldHeight - CanvasAvatar.scaleFactor * 10);
		this.input.fieldWidth = (CanvasAvatar.screenWidth - CanvasAvatar.scaleFactor * 8);
	}

	public final void openTarget() {
		if (!active7) {
			try {
				// A null currentState casts without error and leaves target null; any other
				// non-listener throws and lands in the fallback.
				this.target = ((StringListener)CanvasAvatar.currentState);
				active7 = true;
				this.input.show();
				CanvasAvatar.pressStarted = false;
				CanvasAvatar.tapReleased = false;
			} catch (Exception ex) {
				// the current screen does not take text; fall back to the game state
				try {
					this.target = GameState.getInstance();
					active7 = true;
					this.input.show();
					CanvasAvatar.pressStarted = false;
					CanvasAvatar.tapReleased = false;
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}
	}
}
