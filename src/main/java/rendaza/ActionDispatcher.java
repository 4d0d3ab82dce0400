/*
 * Routes a chosen item command by its code. Code 100 asks for confirmation before a drop, and code
 * 26 equips the slot and closes the item grid. Any other code either shows an info dialog or uses
 * the item directly.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class ActionDispatcher implements Action {

   private GameState state;
   private SpriteFrame item;
   private short itemSlot;
   private int code;
   private String text;
   private int subCode;
   private int extra;


   public ActionDispatcher(GameState state, SpriteFrame item, short itemSlot, int code, String text, int subCode, int extra) {
      this.state = state;
      this.item = item;
      this.itemSlot = itemSlot;
      this.code = code;
      this.text = text;
      this.subCode = subCode;
      this.extra = extra;
   }

   @Override
   public final void performAction() {
      if(this.code == 100) {
         CanvasAvatar.showDialog(Strings.confirmUseText, new RequestDropAction(this.itemSlot));
      } else if(this.code == 26) {
         CanvasAvatar.clearDialogs();
         GameState.getInstance();
         GameState.equip(this.itemSlot);
         ItemGridScreen.getInstance().close();
      } else {
         SpriteFrame frame = this.item;
         // A frame index of -1 marks a placeholder, so the real frame is looked up by slot.
         if(this.item.index == -1) {
            frame = ItemRegistry.findItem(this.itemSlot);
         }

         // The dialog is skipped when subCode is -1 or the code is 17 or 18. For example, code 5
         // with subCode 3 shows the text first.
         if(this.subCode != -1 && this.code != 17 && this.code != 18) {
            CanvasAvatar.showDialog(this.text, new ItemInfoAction(this.subCode, this.code, this.extra));
         } else {
            GameState.useItem(frame);
         }
      }
   }
}
