/*
 * Wraps a ParcelCreator2 so it can act as an Android Parcelable.ClassLoaderCreator, passing every
 * call straight to the wrapped creator.
 */
package rendaza;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreatorAdapter implements Parcelable.ClassLoaderCreator {

   private final ParcelCreator2 creator;

   public ParcelCreatorAdapter(ParcelCreator2 creator) {
      this.creator = creator;
   }

    @Override
    public final Object createFromParcel(Parcel parcel) {
      // The overload without a loader forwards a null ClassLoader, so the wrapped creator must
      // accept null here.
      return this.creator.createFromParcel(parcel, (ClassLoader)null);
   }

   @Override
   public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
      return this.creator.createFromParcel(parcel, loader);
   }

   @Override
   public final Object[] newArray(int size) {
      return this.creator.newArray(size);
   }
}
