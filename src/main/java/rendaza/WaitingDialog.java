package rendaza;

/**
 * The waiting overlay (a CanvasAvatarBinder, like ListMenu and ScrollTextBox). The only caller,
 * PacketHandler2.onDisconnect, drops it from CanvasAvatar.overlay; nothing in the code binds it,
 * so it holds no state of its own.
 */
public final class WaitingDialog extends CanvasAvatarBinder {
	public static WaitingDialog instance;

	/**
	 * Creates the shared instance on the first call. Later calls return the same object.
	 */
	public static WaitingDialog getInstance() {
		if (instance == null) {
			instance = new WaitingDialog();
		}
		return instance;
	}
}
