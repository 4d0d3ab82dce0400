/*
 * Dialog action that calls PacketSender.sendLevelPair(1, index); packet 80 uses index 0 for coin
 * and 1 for gold.
 */
package rendaza;

final class SelectAction0 implements Action {
	private int index = 0;

	public SelectAction0(int index) {
		this.index = index;
	}

	@Override
	public final void performAction() {
		PacketSender sender = PacketSender.getInstance();
		sender.sendLevelPair(1, this.index);
	}
}
