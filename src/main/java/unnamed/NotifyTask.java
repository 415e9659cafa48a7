/*
 * Sends one notification to a side-channel service over a one-way Binder call. The payload holds
 * package name, id, an empty tag and the notification.
 */
package unnamed;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class NotifyTask {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotifyTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }

    public final void send(NotificationSideChannel service) throws RemoteException {
        // The service must be a NotificationSideChannelProxy, or the cast throws.
        NotificationSideChannelProxy proxy = (NotificationSideChannelProxy) service;
        proxy.getClass();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
            parcel.writeString(this.packageName);
            parcel.writeInt(this.id);
            // The tag is always written as null, matching toString.
            parcel.writeString(null);
            // The 1 before the notification marks a non-null parcelable, which the reader must
            // expect.
            parcel.writeInt(1);
            this.notification.writeToParcel(parcel, 0);
            proxy.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            // The parcel is recycled even when transact throws RemoteException.
            parcel.recycle();
        }
    }

    public final String toString() {
        return "NotifyTask[packageName:" + this.packageName + ", id:" + this.id + ", tag:null]";
    }
}
