/*
 * Contract for building objects and object arrays from a Parcel with a ClassLoader.
 */
package rendaza;

import android.os.Parcel;

public interface ParcelCreator2 {

  public Object createFromParcel(Parcel parcel, ClassLoader loader);
  public Object[] newArray(int i);

}
