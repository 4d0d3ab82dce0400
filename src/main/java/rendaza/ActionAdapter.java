package rendaza;

final class ActionAdapter implements Action {
    private FarmScreen owner;
    private SpriteEntry target;

    public ActionAdapter(final FarmScreen owner, final SpriteEntry target) {
        super();
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void performAction() {
        FarmScreen.sellProduct(this.target.startX);
    }
}
