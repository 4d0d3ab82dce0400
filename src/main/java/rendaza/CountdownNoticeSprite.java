/*
 * Grid entry that draws the notice row's item centred in an ItemGridScreen cell. Its onClick fills
 * the shared popup with the notice's time text and a price line. It does so only when the grid
 * needs a refresh and the selected index is exactly timeout past startTick.
 */
package rendaza;

final class CountdownNoticeSprite extends MenuItem {

    private int timeout;
    private DataRecord notice;
    private int startTick;

    public CountdownNoticeSprite(String tribe, ExitAction action, int days, DataRecord notice, int startTick) {
        super(tribe, action);
        this.timeout = days;
        this.notice = notice;
        this.startTick = startTick;
    }

    @Override
    public final void paint(Painter2 g, int x, int y) {
        ItemRegistry.drawItem(notice.row, ItemGridScreen.cellSize / 2 + x, ItemGridScreen.cellSize / 2 + y, 3);
    }

    @Override
    public final void onClick() {
        // For example, startTick 4 and timeout 2 match only selected index 6.
        if (ItemGridScreen.needsRefresh && ItemGridScreen.selectedIndex - startTick == timeout) {
            ItemGridScreen.clearPopup();
            ItemGridScreen.addPopupItem(Strings.timeLabel + notice.text);
            StringBuffer sb = new StringBuffer();
            // kind 0 prices in coin, any other kind in gold.
            sb.append(Strings.priceLabel).append(notice.amount).append(notice.kind == 0 ? Strings.coin : Strings.gold);
            ItemGridScreen.addPopupItem(sb.toString());
        }
    }
}
