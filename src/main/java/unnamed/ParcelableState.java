/*
 * Immutable state holding three status integers, two boolean flags and a timeout, written as a
 * parcel with fields tagged 1 to 5.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableState extends BaseParcelable {
    /**
     * Reading goes through this creator, which must read fields by the same ids written below.
     */
    public static final Parcelable.Creator<ParcelableState> CREATOR = new IndexedCreator(28);
    public final int systemStatus;
    public final boolean gnssEnabled;
    public final boolean transparentModeEnabled;
    public final int transparentModeTimeout;
    public final int networkStatus;

    public ParcelableState(int systemStatus, boolean gnssEnabled, boolean transparentModeEnabled, int transparentModeTimeout, int networkStatus) {
        this.systemStatus = systemStatus;
        this.gnssEnabled = gnssEnabled;
        this.transparentModeEnabled = transparentModeEnabled;
        this.transparentModeTimeout = transparentModeTimeout;
        this.networkStatus = networkStatus;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // start marks where the object header begins, and finishObjectHeader needs it to close the
        // object.
        int start = PlatformHelper.beginObjectHeader(parcel, 20293);
        // Each field gets a header with its id and a 4-byte size, so a reader can match fields by
        // id.
        PlatformHelper.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.systemStatus);
        PlatformHelper.writeHeader(parcel, 2, 4);
        // Booleans are written as ints, 1 for true and 0 for false.
        parcel.writeInt(this.gnssEnabled ? 1 : 0);
        PlatformHelper.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.transparentModeEnabled ? 1 : 0);
        PlatformHelper.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.transparentModeTimeout);
        PlatformHelper.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.networkStatus);
        PlatformHelper.finishObjectHeader(parcel, start);
    }
}
