/*
 * Carries two strings, three ints, three flags and two bundles across a Parcel. The Parcel
 * constructor reads them back in exactly the order writeToParcel writes them.
 */
package fennofen.android.support.v4.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import rendaza.ActivityStateCreator;

public final class t implements Parcelable {
    /**
     * A Parcel holds no field tags, so this read order must mirror writeToParcel; reordering
     * either side misreads every later value.
     */
    public t(final Parcel in) {
        b = in.readString();
        c = in.readInt();
        d = (in.readInt() != 0);
        e = in.readInt();
        f = in.readInt();
        g = in.readString();
        h = (in.readInt() != 0);
        this.i = (in.readInt() != 0);
        j = in.readBundle();
        a = in.readBundle();
    }
    private String b;
    private int c;
    private boolean d;
    private int e;
    private int f;
    private String g;
    private boolean h;
    private boolean i;
    private Bundle j;
    Bundle a;
    public static final Parcelable.Creator CREATOR = new ActivityStateCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(b);
        dest.writeInt(c);
        // Flags travel as 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(d ? 1 : 0);
        dest.writeInt(e);
        dest.writeInt(f);
        dest.writeString(g);
        dest.writeInt(h ? 1 : 0);
        dest.writeInt(this.i ? 1 : 0);
        dest.writeBundle(j);
        dest.writeBundle(a);
    }
}
