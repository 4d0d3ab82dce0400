/*
 * Acts on an ItemInfo in one of three ways. An id other than -1 is sent to the server. Otherwise a
 * non-empty typeColor is opened as a URI through a view intent and the activity finishes.
 * Otherwise the item's name and description are shown in a dialog.
 */
package rendaza;

import android.content.Intent;
import android.net.Uri;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

final class OpenLinkAction implements Action {

    private ItemInfo target;

    public OpenLinkAction(ItemInfo target) {
        this.target = target;
    }

    @Override
    public final void performAction() {
        if (target.id != -1) {
            PacketWriter.getInstance().sendIdRequest(target.id);
            CanvasAvatar.showExitPrompt();
        } else if (target.typeColor != null && !target.typeColor.equals("")) {
            String openUrl = target.typeColor;
            Intent url = new Intent(Intent.ACTION_VIEW);
            url.setData(Uri.parse(openUrl));
            CanvasAvatar.activity.startActivity(url);
            CanvasAvatar.activity.finish();
        } else {
            GameMidlet.showDialog(target.name, target.description);
        }
    }
}
