/*
 * Android Parcelable.Creator that rebuilds objects of the app package class v from a Parcel,
 * passing an extra byte 0, and allocates typed v arrays.
 */
package rendaza;

import android.os.Parcel;
import android.os.Parcelable;

public final class PagerStateCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new fennofen.android.support.v4.app.v(parcel, (byte) 0);
   }

   @Override
   public final Object[] newArray(int size) {
      return new fennofen.android.support.v4.app.v[size];
   }
}
