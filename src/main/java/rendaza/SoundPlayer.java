/*
 * Plays a sound delivered as bytes by writing it to a temporary file in the app cache, handing
 * that file's descriptor to a MediaPlayer and starting playback when the volume is above 0. The
 * volume comes from setVolume, which the settings screen calls with a tenth of its percentage. The
 * two vectors hold only the most recent sound id and data; init, release, reset and run have empty
 * bodies.
 */
package rendaza;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class SoundPlayer implements Runnable {
  private static Vector sounds;
  private static Vector soundIds;
  /**
   * Scale of 0 to 10; playSound checks only whether it is above 0.
   */
  private static int volume = 3;
    private static int currentId = -1;

    public static void init() {
    }

    public static void setVolume(int volume) {
        SoundPlayer.volume = volume;
    }

    /**
     * Phát âm thanh từ dữ liệu byte.
     * @param data Dữ liệu âm thanh (byte).
     * @param soundId ID âm thanh bằng byte duy nhất.
     */
    public static void playSound(byte[] data, byte soundId) {
        // Both vectors are created together on first use.
        if (sounds == null) {
            sounds = new Vector();
            soundIds = new Vector();
        }
        try
        {
            // Only the most recent id and data are kept; earlier entries are removed first.
            soundIds.removeAllElements();
            sounds.removeAllElements();
            soundIds.addElement("" + soundId);
            sounds.addElement(data);
            MediaPlayer player = null;
            try
            {
                // Temp file name starts with sound followed by the id.
                File file = File.createTempFile("sound" + soundId, "mp3", CanvasAvatar.activity.getCacheDir());
                file.deleteOnExit();
                FileOutputStream stream = new FileOutputStream(file);
                stream.write(data);
                stream.close();
                player = new MediaPlayer();
                FileInputStream input = new FileInputStream(file);
                try
                {
                    // Source is set from the open descriptor; the stream is closed and the file
                    // deleted whether or not this call succeeds.
                    player.setDataSource(input.getFD());
                }
                finally
                {
                    input.close();
                    file.delete();
                }
                player.prepare();
                // With volume 0 the prepared player is released at once; otherwise it releases
                // itself when playback completes.
                if (volume > 0)
                {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    player.start();
                }
                else
                {
                    player.release();
                }
            }
            catch (Exception e)
            {
                // A player created before the failure is released so it is not left open.
                if (player != null)
                {
                    player.release();
                }
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  public static void release() {
  }

  public static void reset() {
  }

  @Override
  public final void run() {
  }
}
