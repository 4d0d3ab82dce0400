/*
 * Holds the chosen product entry and, when performed, opens a numeric input box whose confirmation
 * is handled by a TradeCallback.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class LoginCallback
  implements Action
{
  final FarmScreen owner;
  SpriteEntry account;

  public LoginCallback(FarmScreen owner, SpriteEntry product)
  {
    this.owner = owner;
    this.account = product;
  }

  @Override
  public final void performAction()
  {
    CanvasAvatar.inputBox.show(Strings.numberLabel, new TradeCallback(this), 1);
  }
}
