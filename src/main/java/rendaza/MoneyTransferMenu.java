/*
 * Shows a 3x3 grid of fixed transfer amounts as the active dialog and lets the user move the
 * selection by keys or touch. On OK it asks for confirmation, and ConfirmTransferAction sends the
 * chosen amount. open() must run before update or render, because its first call builds the button
 * image, panel geometry, amounts and menu items. Cell i sits at column i % 3 and row i / 3.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class MoneyTransferMenu extends BaseScreen2 {
    /**
     * One shared instance, so selectedIndex and the layout persist between openings.
     */
    private static MoneyTransferMenu instance;
    /**
     * Package-visible so that ConfirmTransferAction can read the selected amount.
     */
    int[] amounts;
    int selectedIndex;
    private int panelX;
    private int panelY;
    private int cellWidth;
    private int cellHeight;
    private int panelWidth;
    private int panelHeight;
    private FrameImage button;

    public static MoneyTransferMenu getInstance() {
        if (instance == null) {
            instance = new MoneyTransferMenu();
        }
        return instance;
    }

    @Override
    public final void render(Painter2 p) {
        CanvasAvatar.screenRenderer.render(p);
        CanvasAvatar.applyCameraOffset(p);
        CanvasAvatar.screenRenderer.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        p.translate(this.panelX, this.panelY);
        for (int i = 0; i < this.amounts.length; i++) {
            // Frame 1 marks the selected cell and frame 0 the others. For example, i 4 with 100x40
            // cells is centred at 50+100 and 20+40, giving (150, 60) relative to the panel.
            this.button.drawFrameAt(this.selectedIndex == i ? 1 : 0, this.cellWidth / 2 + i % 3 * this.cellWidth, this.cellHeight / 2 + i / 3 * this.cellHeight, 0, 3);
            // Lifting the text by half a line height centres it vertically in the cell.
            TextRenderer.font.drawString(p, new StringBuilder(String.valueOf(this.amounts[i])).toString(), this.cellWidth / 2 + i % 3 * this.cellWidth, this.cellHeight / 2 + i / 3 * this.cellHeight - TextRenderer.getLineHeight() / 2, 2);
        }
        CanvasAvatar.applyCameraOffset(p);
        CanvasAvatar.screenRenderer.pause();
        CanvasAvatar.screenRenderer.drawSelected(p, this.first, this.second, this.third);
    }

    @Override
    public final void onPointerUp(int index, int item) {
        switch (index) {
            case 0:
                // Index 0 comes from second and index 1 from third, matching the ids
                // given in open().
                CanvasAvatar.showDialog("Bạn có chắc muốn chuyển tiền không ?", new ConfirmTransferAction(this));
                break;
            case 1:
                // Clearing activeDialog closes the menu without sending anything.
                CanvasAvatar.activeDialog = null;
                break;
        }
    }

    @Override
    public final void update() {
        CanvasAvatar.screenRenderer.combine(this.first, this.second, this.third);
        // amounts are laid out in a 3x3 grid
        if (CanvasAvatar.consumeKeyPress(2)) {
            // Each step stays inside the grid; from index 1, for example, key 2 does nothing
            // because 1 / 3 is 0.
            if (this.selectedIndex / 3 > 0) this.selectedIndex -= 3;
        } else if (CanvasAvatar.consumeKeyPress(4)) {
            if (this.selectedIndex % 3 > 0) this.selectedIndex--;
        } else if (CanvasAvatar.consumeKeyPress(6)) {
            if (this.selectedIndex % 3 < 2) this.selectedIndex++;
        } else if (CanvasAvatar.consumeKeyPress(8) && this.selectedIndex / 3 < 2) this.selectedIndex += 3;
        if (CanvasAvatar.pressStarted) {
            for (int i = 0; i < this.amounts.length; i++) {
                // Hit testing uses screen coordinates including the panel offset; the first
                // matching cell wins and the press is consumed.
                if (CanvasAvatar.isTouchInRect(this.panelX + i % 3 * this.cellWidth, this.panelY + i / 3 * this.cellHeight, this.cellWidth, this.cellHeight)) {
                    CanvasAvatar.pressStarted = false;
                    this.selectedIndex = i;
                    break;
                }
            }
        }
    }

    public final void open() {
        // Layout is built only on the first open; later calls just make the menu active again.
        if (this.button == null) {
            try {
                this.button = new FrameImage(GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.imageFolders[CanvasAvatar.scaleFactor - 1])).append("/on/button.png").toString()), scale * 65, scale == 2 ? 37 : 18);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If frameWidth were 65 at scale 1, the panel would be 65*3+30 = 225 wide and each
            // cell 75.
            this.panelWidth = this.button.frameWidth * 3 + scale * 30;
            this.panelHeight = this.button.frameHeight * 3 + scale * 60;
            // The panel is centred in the screen width and the view height.
            this.panelX = (CanvasAvatar.screenWidth - this.panelWidth) / 2;
            this.panelY = (CanvasAvatar.viewHeight - this.panelHeight) / 2;
            this.cellHeight = this.panelHeight / 3;
            this.cellWidth = this.panelWidth / 3;
            this.amounts = new int[]{100, 1000, 10000, 50000, 100000, 500000, 1000000, 5000000, 10000000};
            this.second = new MenuItem(Strings.ok, 0, this);
            this.third = new MenuItem(Strings.cancel, 1, this);
        }
        CanvasAvatar.activeDialog = this;
    }
}
