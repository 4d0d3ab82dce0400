/*
 * An Action whose performAction does nothing; TextInputField hands one to a MenuItem.
 */
package rendaza;

final class EmptyCallback implements Action {

	@Override
	public void performAction() {
	}

}
