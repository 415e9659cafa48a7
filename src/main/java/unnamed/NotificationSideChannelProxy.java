package unnamed;

import android.os.IBinder;

/** The client side of a NotificationSideChannel: the remote binder. */
public final class NotificationSideChannelProxy implements NotificationSideChannel {
    public final IBinder remote;

    public NotificationSideChannelProxy(IBinder remote) {
        this.remote = remote;
    }
}
