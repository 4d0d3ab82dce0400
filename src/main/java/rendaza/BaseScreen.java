package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Base for full screens. onEnter() makes a screen current by storing it in CanvasAvatar.currentState.
 */
public abstract class BaseScreen extends GameScreen {

   public static int rowHeight = 20;
   public static Bitmap[] sharedImages;
   public static int sharedIndexA;
   public static int sharedIndexB;
   public static int noSelection = -1;
   public static int zero = 0;
   public static int[] gradientA = new int[]{-11974327, -13684945};
   public static int[] gradientB = new int[]{-2377072, -4087690};
   public static Bitmap sharedImage;
   public int state = 0;


   @Override
   public void render(Painter2 painter) {
      if(CanvasAvatar.activeDialog != null || CanvasAvatar.overlay != null || ChatScreen.active7) {
         CanvasAvatar.applyCameraOffset(painter);
      } else {
         super.render(painter);
      }

      // When disconnected, the version label is drawn. When connected, the server status text
      // appears only on the level select screen.
      if(!SocketClient.getInstance().connected) {
         TextRenderer.versionFont.drawString(painter, "2.5.0", CanvasAvatar.touchpoint.x, CanvasAvatar.touchpoint.y, CanvasAvatar.touchpoint.z);
      } else if(CanvasAvatar.currentState == LevelSelectScreen.instance) {
         TextRenderer.versionFont.drawString(painter, "" + SocketClient.getInstance().statusText, CanvasAvatar.touchpoint.x, CanvasAvatar.touchpoint.y, CanvasAvatar.touchpoint.z);
      }

   }

   public void setPaused(boolean paused) {
      this.pressed = paused;
   }

   public void prepare() {}

   public void draw(Painter2 painter) {}

   public void onResize() {}

   /**
    * The menu key or menu icon was pressed on this screen.
    */
   public void onResume() {}

   /**
    * flag is ignored and only state is stored.
    */
   public void setState(int state, boolean flag) {
      this.state = state;
   }

   public void onEnter() {
      CanvasAvatar.currentState = this;
   }

   public void release() {}

   /**
    * Input of this screen, read by update after the base update (the soft keys take a press
    * first); none by default.
    */
   public void handleInput() {}

   @Override
   public void update() {
      super.update();
      this.handleInput();
   }

   public void close() {}
}
