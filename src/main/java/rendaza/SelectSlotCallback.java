package rendaza;

final class SelectSlotCallback implements Action {
    /**
     * Despite its name, this holds a player id from the remove menu.
     */
    private int slot;
    
    public SelectSlotCallback(int slot) {
    	this.slot = slot;
    }
    
	@Override
	public final void performAction() {
		ServerRequestSender.getInstance().sendIntValue11(slot);
	}

}
