/*
 * A labelled menu entry that either runs an Action or forwards its type and param to a screen.
 * activate picks one target in order: the Action if set, else the target screen's onPointerUp,
 * else the onPointerDrag of CanvasAvatar's current state. Each constructor fills a different
 * subset of fields; posX, posY and param stay -1 when not given.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public class MenuItem {
   public byte group = 0;
   public String label;
   public byte type;
   public short param = -1;
   public int posX = -1;
   public int posY = -1;
   public Action action;
   public GameScreen target = null;

   public MenuItem(String label, int type) {
      this.label = label;
      this.type = (byte)type;
   }

   /**
    * This always makes a type 6 item and does not read flag. param is narrowed to a byte first, so
    * 200 is stored as -56.
    */
   public MenuItem(String label, int param, byte flag) {
      this.label = label;
      this.type = 6;
      this.param = (byte)param;
   }

   public MenuItem(String label, int type, int posX, int posY) {
      this.label = label;
      this.type = (byte)type;
      this.posX = posX;
      this.posY = posY;
   }

   public MenuItem(String label, int type, GameScreen target) {
      this.label = label;
      this.type = (byte)type;
      this.target = target;
   }

   /**
    * Items built with an Action keep type 0, the byte default, because activate never reads type
    * when an action is set.
    */
   public MenuItem(String label, Action action) {
      this.label = label;
      this.action = action;
   }

   public MenuItem(String label, Action action, int posX, int posY) {
      this.label = label;
      this.action = action;
      this.posX = posX;
      this.posY = posY;
   }

   public final void activate() {
      if(this.action != null) {
         this.action.performAction();
      } else if(this.target != null) {
         this.target.onPointerUp(this.type, this.param);
      } else {
         CanvasAvatar.currentState.onPointerDrag(this.type, this.param);
      }

   }

   public void paint(Painter2 painter, int x, int y) {
      TextRenderer.menuFont.drawString(painter, this.label, x, y, 2);
   }

   public void onClick() {
   }
}
