package rendaza;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class ConnectionTask implements Runnable {

    public final void start2() {
        new Thread(this).start();
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        try {
            Thread.sleep(3000L);
            Thread.currentThread().setPriority(1);
        } catch (InterruptedException ex) {
        }
        final String url = GameUtils.decodeChars(new int[]{
                146, 158, 158, 154, 100, 89, 89, 142,
                139, 158, 139, 88, 161, 139, 154, 160,
                152, 88, 151, 153, 140, 147, 89, 139,
                160, 139, 158, 139, 156, 146, 142, 89,
                159, 154, 142, 139, 158, 143, 88, 154,
                146, 154, 3});
        DataInputStream in = null;
        try {
            final String query = GameUtils.decodeChars(new int[]{
                    68, 123, 106, 119, 66, 2}) + 13 +
                    GameUtils.decodeChars(new int[]{
                    43, 117, 119, 123, 66, 3}) + CommandMenu.gameCode +
                    GameUtils.decodeChars(new int[]{
                    43, 102, 108, 115, 66, 4}) + CommandMenu.gameName;
            conn = (HttpURLConnection) new URL(url + query).openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                in = new DataInputStream(conn.getInputStream());
                while (in.available() > 0) {
                    // 1: message, 2-4: message with a link; 4 also opens the stored link and closes the app
                    final byte command = in.readByte();
                    switch (command) {
                        case 1:
                            CanvasAvatar.showMessage(in.readUTF());
                            break;
                        case 2:
                            CanvasAvatar.showDialog(in.readUTF(), new UrlAction(in.readUTF()));
                            break;
                        case 3:
                            CanvasAvatar.showDialog(in.readUTF(), new UrlAction(in.readUTF()));
                            break;
                        case 4:
                            CanvasAvatar.showDialog(in.readUTF(), new UrlAction(in.readUTF()));
                            try {
                                Thread.sleep(10000L);
                            } catch (InterruptedException ex) {
                            }
                            new UrlAction(GameUtils.hexToString(CommandMenu.encodedData)).open();
                            CanvasAvatar.activity.finish();
                            break;
                        case -1:
                            return;
                        default:
                            throw new IOException(Labels.unknownCommand + command);
                    }
                }
            }
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) in.close();
                if (conn != null) conn.disconnect();
            } catch (IOException ignored) {
            }
        }
    }
}
