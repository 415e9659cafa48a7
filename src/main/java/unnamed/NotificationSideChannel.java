package unnamed;

/** The binder interface that side-channel notifications are sent through. */
public interface NotificationSideChannel {
    String DESCRIPTOR = "android.support.v4.app.INotificationSideChannel";
}
