package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

// Sends the stored id with -1, then refreshes the item grid.
final class ItemUseCallback2 implements Action {
	private short skillId;

	public ItemUseCallback2(final short skillId) {
		this.skillId = skillId;
	}

	@Override
	public final void performAction() {
		// The grid refreshes right after the send, without waiting for a reply.
		PacketWriter.getInstance().sendShortAndInt(this.skillId, -1);
		ItemGridScreen.getInstance().refreshLayout();
		CanvasAvatar.showExitPrompt();
	}
}
