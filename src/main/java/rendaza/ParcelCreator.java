/*
 * Adapts a ParcelCreator2 to Android's Parcelable.Creator by delegating both methods.
 * createFromParcel always passes null as the second argument.
 */
package rendaza;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {

    private ParcelCreator2 callbacks;

    public ParcelCreator(ParcelCreator2 callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return this.callbacks.createFromParcel(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return this.callbacks.newArray(size);
    }
}
