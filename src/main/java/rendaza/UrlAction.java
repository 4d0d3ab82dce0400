package rendaza;

import android.content.Intent;
import android.net.Uri;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Opens a link in the device's viewer through the activity, as OpenLinkAction does for a news
 * item. Run as a menu action or called directly through open().
 */
final class UrlAction implements Action {
   private final String url;

   public UrlAction(String url) {
      this.url = url;
   }

   @Override
   public final void performAction() {
      this.open();
   }

   public final void open() {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(this.url));
      CanvasAvatar.activity.startActivity(intent);
   }
}
