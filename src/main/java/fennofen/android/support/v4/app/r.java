package fennofen.android.support.v4.app;

import android.os.Parcel;

/**
 * Saved state of the repackaged support library, made by rendaza.FragmentStateCreator. Nothing in
 * the game writes or reads one, so only the constructor the creator calls is here.
 */
public final class r {
    public r(final Parcel in) {
    }
}
