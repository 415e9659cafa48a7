package unnamed;

import android.app.Notification;
import android.content.Context;

/** Notification.Builder on the navigation service's channel (API 26 and later). */
public abstract class NotificationBuilders {
    // Same id as NavNotificationPlugin.SERVICE_CHANNEL (private there): the channel of the
    // navigation service whose notification the plugin rewrites.
    public static final String SERVICE_CHANNEL = "com.equimaps.capacitor_background_geolocation";

    public static Notification.Builder create(Context context) {
        return new Notification.Builder(context, SERVICE_CHANNEL);
    }
}
