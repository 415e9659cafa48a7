package unnamed;

import android.app.Notification;
import android.content.Context;

import place.hike.app.NavNotificationPlugin;

/** Notification.Builder on the navigation service's channel (API 26 and later). */
public abstract class NotificationBuilders {
    // The channel of the navigation service whose notification the plugin rewrites.
    public static Notification.Builder create(Context context) {
        return new Notification.Builder(context, NavNotificationPlugin.SERVICE_CHANNEL);
    }
}
