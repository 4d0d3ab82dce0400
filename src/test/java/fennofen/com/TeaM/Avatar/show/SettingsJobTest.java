package fennofen.com.TeaM.Avatar.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import rendaza.AvatarNameScreen;
import rendaza.GameTexts;
import rendaza.MapScreen;
import rendaza.Strings;

/**
 * The settings, reached from the world map's menu ("Tuy chon", item 4): the arrows toggle show names
 * and step the volume; "Xong" saves them as the record "ShowName" and reloads the text table for the
 * language option (4). Its own class, so that its JVM starts with no saved log-in or settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowBitmapSurfaceView.class)
public class SettingsJobTest extends StandInRun {
    @Test
    public void toggleNamesAndVolumeSwitchTheLanguageAndReadTheSettingsBack() throws Exception {
        // log in a new account, create the avatar: the world map opens
        newAccount("tester");
        assertEquals(MapScreen.instance, CanvasAvatar.currentState);

        // the map's menu, "Tuy chon": the settings panel over the map
        steps("tap 45 40", "wait 10", "tap 400 225", "wait 20");
        AvatarNameScreen settings = AvatarNameScreen.getInstance();
        assertEquals(settings, CanvasAvatar.currentState);
        assertEquals("Xong", settings.second.label);
        assertEquals(0, settings.optionStates[0]);
        // the start-up (SplashScreen2.startStage) saved the record with volume 0; the panel reads it
        assertEquals(0, settings.volume);

        // right arrow of "Ten" hides the names; the right arrow of "Am thanh" takes the volume up by 10
        steps("tap 540 140", "wait 5", "tap 540 340", "wait 5", "tap 540 340", "wait 5");
        assertEquals(1, settings.optionStates[0]);
        assertEquals(20, settings.volume);

        // The language option (4) has no row on this panel; SplashScreen2.startStage is what sets it.
        // Set it as startStage(1) does, then "Xong" saves and reloads the text table: English.
        settings.optionStates[4] = 1;
        steps("tap 400 450", "wait 20");
        assertEquals(MapScreen.instance, CanvasAvatar.currentState);
        assertTrue(CanvasAvatar.texts instanceof GameTexts);
        assertEquals("Options", Strings.options);

        // Reopened as after a restart (a new panel): the settings come back from the record, and the
        // panel shows the English texts.
        AvatarNameScreen.instance = null;
        steps("tap 45 40", "wait 10", "tap 400 225", "wait 20");
        settings = AvatarNameScreen.getInstance();
        assertEquals(settings, CanvasAvatar.currentState);
        assertEquals(1, settings.optionStates[0]);
        assertEquals(20, settings.volume);
        assertEquals(1, settings.optionStates[4]);
        assertEquals("Done", settings.second.label);
        assertEquals("Name", Strings.settingOptions[0][2]);
    }
}
