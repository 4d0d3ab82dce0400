package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Screen with a panel docked to the right side of the view, over the map. CanvasAvatar keeps the
 * chat and menu buttons off it and calls refreshLayout whenever the view size changes.
 */
public final class SideScreen extends BaseScreen {
   public static SideScreen instance;
   public int panelX;
   public int panelY;
   public int panelWidth;
   public int panelHeight;

   public static SideScreen getInstance() {
      if(instance == null) {
         instance = new SideScreen();
      }

      return instance;
   }

   public SideScreen() {
      this.refreshLayout();
   }

   /**
    * The panel takes the right third of the view, at least 160 scaled units wide, and the full
    * view height.
    */
   public final void refreshLayout() {
      this.panelWidth = CanvasAvatar.screenWidth / 3;
      if(this.panelWidth < 160 * scale) {
         this.panelWidth = 160 * scale;
      }

      if(this.panelWidth > CanvasAvatar.screenWidth) {
         this.panelWidth = CanvasAvatar.screenWidth;
      }

      this.panelHeight = CanvasAvatar.viewHeight;
      this.panelX = CanvasAvatar.screenWidth - this.panelWidth;
      this.panelY = 0;
   }

   @Override
   public final void render(Painter2 g) {
      CanvasAvatar.viewport.paintBackground(g);
      CanvasAvatar.applyCameraOffset(g);
      CanvasAvatar.screenRenderer.renderRegion(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
      super.render(g);
   }

   public final void handleInput() {
      // A tap outside the panel closes the side screen and returns to the world screen.
      if(CanvasAvatar.tapReleased && !CanvasAvatar.isTouchInRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
         CanvasAvatar.tapReleased = false;
         GameState.getInstance().onEnter();
      }
   }
}
