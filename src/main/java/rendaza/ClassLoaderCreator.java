/*
 * Class-loader-aware parcel creator that builds Wxx objects from a Parcel with the supplied
 * ClassLoader, and allocates Wxx arrays.
 */
package rendaza;

import android.os.Parcel;

import fennofen.android.support.v4.view.Wxx;

public final class ClassLoaderCreator implements ParcelCreator2 {
   @Override
   public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
      return new Wxx(parcel, loader);
   }

   @Override
   public final Object[] newArray(int size) {
      return new Wxx[size];
   }
}
