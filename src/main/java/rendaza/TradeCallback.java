/*
 * Reads the quantity typed into the shared input box and, for the product held by the
 * LoginCallback, opens a confirm dialog with both scaled amounts.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class TradeCallback
  implements Action
{
  private LoginCallback cb;

  TradeCallback(LoginCallback callback)
  {
    this.cb = callback;
  }

  @Override
  public final void performAction()
  {
    // Input that is not a number throws NumberFormatException here and is ignored.
    int quantity;
    try
    {
      quantity = Integer.parseInt(CanvasAvatar.inputBox.getText());
    }
    catch (NumberFormatException e)
    {
      return;
    }
    // The product is looked up again by its startX id; if it is not found, nothing happens.
    SpriteEntry product = FarmScreen.findProductById(this.cb.account.startX);
    if (product != null)
    {
      int unitPrice = product.width;
      int totalCost = product.height;

      short productId = this.cb.account.startX;

      // Both amounts scale with the quantity: width 20, height 3 and quantity 5 give 100 and 15.
      CanvasAvatar.showConfirmDialog(unitPrice * quantity, totalCost * quantity, new SendRequestAction2(productId, unitPrice, quantity), new ActionCommand(this.cb.account.startX, totalCost, quantity), null);
    }
  }
}
