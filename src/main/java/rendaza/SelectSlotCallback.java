package rendaza;

final class SelectSlotCallback implements Action {
    /**
     * A player id from the remove menu.
     */
    private int playerId;
    
    public SelectSlotCallback(int playerId) {
    	this.playerId = playerId;
    }
    
	@Override
	public final void performAction() {
		ServerRequestSender.getInstance().sendIntValue11(playerId);
	}

}
