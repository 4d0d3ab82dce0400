/*
 * Plays short effects through one shared SoundPool and looping background music through one
 * MediaPlayer, all held in static members. load must be called with a Context before any playback.
 * It builds the pool, the key-to-sound map, and the AudioManager that both play methods read for
 * the current music-stream volume. Both play methods stay silent when the volume setting in
 * AvatarNameScreen is below 10. release frees the pool and map, after which load is needed again
 * before playSound.
 */
package rendaza;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import java.util.HashMap;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class SoundManager {

    public static SoundPool soundPool;
    public static SoundManager instance;
    /**
     * Maps the game's sound keys to the ids that SoundPool.load returns; keys not put in load are
     * absent.
     */
    private static HashMap soundIds;
    private static AudioManager audioManager;
    private static Context context;
    private static MediaPlayer bgPlayer;
    // stream ids returned by soundPool.play
    static Vector streamIds = new Vector();
    /**
     * Created when the class loads, so under Android's rules the class must first be used on a
     * thread with a Looper; delayed tasks run on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Lazily creates one instance; every other member is static, so the instance carries no state
     * of its own.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static void playSound(int key) {
        // Integer division by ten: settings 0 to 9 give 0 and mute the effect.
        int volume = AvatarNameScreen.getInstance().volume / 10;
        if (volume != 0) {
            // Gain is the device music volume as a fraction of its maximum (6 of 15 gives 0.4),
            // used for both channels.
            float gain = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Priority 1, no loop, normal rate. The key must be one registered in load, or
            // unboxing the missing entry throws.
            int streamId = soundPool.play(((Integer) soundIds.get(key)).intValue(), gain, gain, 1, 0, 1);
            // Each play records its stream id and posts a StopFirstTask to run 3000 ms later, one
            // task per sound played.
            streamIds.add(streamId);
            handler.postDelayed(new StopFirstTask(), 3000);
        }
    }

    public static void load(Context con) {
        context = con;
        // At most 4 effects sound at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap();
        audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);


        // SoundPool loads asynchronously, so a sound played right after this may not be ready yet.
        // Keys run 0 to 7, 30 to 57 and 70 to 73, with gaps between the groups.
        soundIds.put(0, soundPool.load(context, R.raw.seed, 1));
        soundIds.put(1, soundPool.load(context, R.raw.seedlin, 1));
        soundIds.put(2, soundPool.load(context, R.raw.drink, 1));
        soundIds.put(3, soundPool.load(context, R.raw.harvest, 1));
        soundIds.put(4, soundPool.load(context, R.raw.money, 1));
        soundIds.put(5, soundPool.load(context, R.raw.button_stock, 1));
        soundIds.put(6, soundPool.load(context, R.raw.button_select2, 1));
        soundIds.put(30, soundPool.load(context, R.raw.wood, 1));
        soundIds.put(31, soundPool.load(context, R.raw.metal, 1));
        soundIds.put(32, soundPool.load(context, R.raw.watter, 1));
        soundIds.put(33, soundPool.load(context, R.raw.fire, 1));
        soundIds.put(34, soundPool.load(context, R.raw.dirt, 1));
        soundIds.put(35, soundPool.load(context, R.raw.grass, 1));
        soundIds.put(36, soundPool.load(context, R.raw.wall, 1));
        soundIds.put(37, soundPool.load(context, R.raw.wheet, 1));
        soundIds.put(38, soundPool.load(context, R.raw.chee, 1));
        soundIds.put(39, soundPool.load(context, R.raw.sausage, 1));
        soundIds.put(40, soundPool.load(context, R.raw.handgun, 1));
        soundIds.put(41, soundPool.load(context, R.raw.metal_bell, 1));
        soundIds.put(42, soundPool.load(context, R.raw.clock, 1));
        soundIds.put(43, soundPool.load(context, R.raw.ding_dong, 1));
        soundIds.put(44, soundPool.load(context, R.raw.knocking, 1));
        soundIds.put(45, soundPool.load(context, R.raw.motor, 1));
        soundIds.put(46, soundPool.load(context, R.raw.sau, 1));
        soundIds.put(47, soundPool.load(context, R.raw.bong, 1));
        soundIds.put(48, soundPool.load(context, R.raw.seesaw, 1));
        soundIds.put(49, soundPool.load(context, R.raw.uhoharhh, 1));
        soundIds.put(50, soundPool.load(context, R.raw.aokthiemayvay, 1));
        soundIds.put(51, soundPool.load(context, R.raw.noi, 1));
        soundIds.put(52, soundPool.load(context, R.raw.arduan, 1));
        soundIds.put(53, soundPool.load(context, R.raw.bongbanh, 1));
        soundIds.put(54, soundPool.load(context, R.raw.ak, 1));
        soundIds.put(55, soundPool.load(context, R.raw.ac1, 1));
        soundIds.put(56, soundPool.load(context, R.raw.ac2, 1));
        soundIds.put(57, soundPool.load(context, R.raw.haha, 1));
        soundIds.put(73, soundPool.load(context, R.raw.barking, 1));
        soundIds.put(70, soundPool.load(context, R.raw.bubble, 1));
        soundIds.put(71, soundPool.load(context, R.raw.bomb, 1));
        soundIds.put(72, soundPool.load(context, R.raw.piano, 1));
        soundIds.put(7, soundPool.load(context, R.raw.newhunted, 1));
    }

    public static void release() {
        // The pool is nulled, so playSound fails until load runs again; music from playBGSound is
        // left to stopBGSound.
        soundPool.release();
        soundPool = null;
        soundIds.clear();
        audioManager.unloadSoundEffects();
        instance = null;
    }

    public static void playBGSound(int keyBG) {
        int volume = AvatarNameScreen.getInstance().volume/10;

        if (volume != 0) {
            // Only one background player exists: the old one is released before a new track is
            // created.
            if (bgPlayer != null) {
                bgPlayer.release();
            }
            bgPlayer = null;
            // Keys 80 to 87 pick a track; any other key falls back to the same track as 80.
            switch (keyBG) {
                case 80:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.farm_s);
                    break;
                case 81:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.shop_s);
                    break;
                case 82:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.neighbor);
                    break;
                case 83:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.diner_s);
                    break;
                case 84:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.chicken_s);
                    break;
                case 85:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.mini_c);
                    break;
                case 86:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.mini5);
                    break;
                case 87:
                    ItemDef.log("playBGSound: " + keyBG);
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.ranch_s);
                    break;
                default:
                    bgPlayer = MediaPlayer.create(CanvasAvatar.appContext, R.raw.farm_s);
            }
            // MediaPlayer.create gives null when the track can't be played: no music then.
            if (bgPlayer == null) {
                return;
            }
            float gain = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Music loops at the same stream-derived gain as the effects, set once at start.
            bgPlayer.setLooping(true);
            bgPlayer.setVolume(gain, gain);
            bgPlayer.start();
        }
    }

    public static void stopBGSound() {
        // Stops only a track that is playing; the player is kept and is released on the next
        // playBGSound call.
        if ((bgPlayer != null)
                && (bgPlayer.isPlaying())) {
            bgPlayer.stop();
        }

    }
}
