package rendaza;

/**
 * Action interface. ListMenu calls its listener when the close button is released.
 */
public interface Action {
   void performAction();
}
