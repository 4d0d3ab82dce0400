package fennofen.android.support.v4.app;

import android.os.Parcel;

/**
 * Saved state of the repackaged support library, made by rendaza.SavedStateCreator. Nothing in
 * the game writes or reads one, so only the constructor the creator calls is here.
 */
public final class c {
    public c(final Parcel in) {
    }
}
