package rendaza;

/**
 * An entry of the server's option list (-105): a menu item that runs its action, with the data
 * short the server sent for it kept as the item's param.
 */
final class DialogOption extends MenuItem {
   public DialogOption(String label, Action action, short data) {
      super(label, action);
      this.param = data;
   }
}
