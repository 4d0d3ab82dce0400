package rendaza;

import java.util.Vector;

/**
 * The recharge list (-23, asked for by map command 55). Each entry is a StringTriple: first = the
 * label, second = the content, third = the target. The labels are shown in the shared list popup
 * (ListScroller) over the screen that was current; picking one runs NotifyAction, which sends its
 * label and content back (-44).
 */
public final class PaymentScreen {
   private static PaymentScreen instance;
   /** The screen the list was opened over. The popup leaves it current, so nothing needs it back. */
   private BaseScreen previousScreen;

   public static PaymentScreen getInstance() {
      if(instance == null) {
         instance = new PaymentScreen();
      }

      return instance;
   }

   public final void setItems(Vector entries) {
      Vector items = new Vector();
      for(int i = 0; i < entries.size(); ++i) {
         StringTriple entry = (StringTriple)entries.elementAt(i);
         items.addElement(new MenuItem(entry.first, new NotifyAction(entry)));
      }

      ListScroller.getInstance().setItems(items);
   }

   public final void setPreviousScreen(BaseScreen screen) {
      this.previousScreen = screen;
   }
}
