/*
 * Android Parcelable.Creator that rebuilds objects of the app package class r from a Parcel
 * through its Parcel constructor, and allocates typed r arrays.
 */
package rendaza;

import android.os.Parcel;
import android.os.Parcelable;

public final class FragmentStateCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new fennofen.android.support.v4.app.r(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new fennofen.android.support.v4.app.r[size];
   }
}
