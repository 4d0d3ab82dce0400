/*
 * Extends the view saved state with one string, curTab, which is written after the superclass data
 * and read back at the same position.
 */
package fennofen.android.support.v4.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import rendaza.PagerStateCreator;

public final class v extends View.BaseSavedState {
    private v(final Parcel in) {
        super(in);
        curTab = in.readString();
    }

    /**
     * Public route to the private Parcel constructor; the byte argument is ignored.
     */
    public v(final Parcel in, final byte unused) {
        this(in);
    }
    public static final Parcelable.Creator CREATOR = new PagerStateCreator();
    String curTab;

    @Override
    public final String toString() {
        return "FragmentTabHost.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " curTab=" + curTab + "}";
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The superclass goes first, matching the constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeString(curTab);
    }

}
