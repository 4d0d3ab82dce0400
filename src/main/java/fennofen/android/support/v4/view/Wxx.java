package fennofen.android.support.v4.view;

import android.os.Parcel;

/**
 * Saved state of the repackaged support library's view package, made by
 * rendaza.ClassLoaderCreator. Nothing in the game writes or reads one, so only the constructor the
 * creator calls is here.
 */
public final class Wxx {
    public Wxx(final Parcel in, final ClassLoader loader) {
    }
}
