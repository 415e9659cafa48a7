/*
 * Refreshes a navigation notification that is already active under SERVICE_NOTIFICATION_ID,
 * rebuilding it from the fields of each update call. Voice and Stop buttons send a broadcast
 * limited to this package, which the receiver registered in load picks up; handleOnDestroy
 * unregisters it. Progress is drawn as a plain bar or, on newer API levels, as a ProgressStyle
 * with marker points. The promise resolves whether or not the notification was active.
 */
package place.hike.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.JsonArrayWrapper;
import unnamed.NavActionReceiver;
import unnamed.NotificationBuilders;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.ProgressStyleFactory;
import unnamed.PromiseMethod;
import unnamed.ReceiverRegistrar26;
import unnamed.ReceiverRegistrar33;
import unnamed.RequestPermissions;

// Ongoing navigation notification. `update` rewrites the notification with id
// SERVICE_NOTIFICATION_ID while it is shown: maneuver icon, title and text,
// optional Voice/Stop buttons and an optional progress bar.
@RequestPermissions(name = "NavNotification")
public class NavNotificationPlugin extends Plugin {
    public static final String SERVICE_CHANNEL = "com.equimaps.capacitor_background_geolocation";
    private static final int SERVICE_NOTIFICATION_ID = 28351;
    private static final int GREEN = 0xFF198754;
    // `progress` and `points` arrive as 0–1 fractions and are scaled to this range.
    private static final int PROGRESS_MAX = 1000;

    // Small icon per maneuver; any other value falls back to ic_stat_notify.
    private static final Map<String, Integer> ICONS = new HashMap<>();
    static {
        ICONS.put("straight", R.drawable.ic_nav_straight);
        ICONS.put("left", R.drawable.ic_nav_left);
        ICONS.put("right", R.drawable.ic_nav_right);
        ICONS.put("slight-left", R.drawable.ic_nav_slight_left);
        ICONS.put("slight-right", R.drawable.ic_nav_slight_right);
        ICONS.put("sharp-left", R.drawable.ic_nav_sharp_left);
        ICONS.put("sharp-right", R.drawable.ic_nav_sharp_right);
        ICONS.put("uturn", R.drawable.ic_nav_uturn);
        ICONS.put("roundabout", R.drawable.ic_nav_roundabout);
        ICONS.put("arrived", R.drawable.ic_nav_arrived);
        ICONS.put("warn", R.drawable.ic_nav_warn);
    }

    private static final String ACTION = "place.hike.app.NAV_ACTION";

    // True only while the notification with SERVICE_NOTIFICATION_ID is shown;
    // `update` does nothing otherwise.
    private static boolean isShown(NotificationManager nm) {
        // getActiveNotifications lists only this app's own notifications, so the id is matched
        // among them alone.
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (sbn.getId() == SERVICE_NOTIFICATION_ID) return true;
        }
        return false;
    }

    // A Voice/Stop button. Each broadcasts the `NAV_ACTION` intent (handled by
    // [receiver] below); the distinct request code keeps the two `PendingIntent`s
    // from collapsing.
    private static Notification.Action action(Context ctx, int code, String which, String label) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
        // FLAG_IMMUTABLE keeps the receiver side from changing it, and setPackage limits delivery
        // to this app.
        PendingIntent pi = PendingIntent.getBroadcast(
            ctx,
            code,
            new Intent(ACTION).setPackage(ctx.getPackageName()).putExtra("action", which),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        return new Notification.Action.Builder(Icon.createWithResource(ctx, R.drawable.ic_stat_notify), label, pi).build();
    }

    private final BroadcastReceiver receiver = new NavActionReceiver(2, this);

    // Below API 36 a plain determinate progress bar; from API 36 a `ProgressStyle`
    // with one segment and a point for each of `points` strictly between 0 and 1.
    private static void setProgress(Notification.Builder b, double raw, JsonArrayWrapper points) {
        // raw is clamped to 0–1 and then scaled, e.g. 0.4567 gives 457, 1.3 gives 1000 and -0.2
        // gives 0.
        int progress = (int) Math.round(Math.max(0.0, Math.min(1.0, raw)) * PROGRESS_MAX);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BAKLAVA) {
            b.setProgress(PROGRESS_MAX, progress, false);
            return;
        }
        Notification.ProgressStyle style = ProgressStyleFactory.markStyledByProgress(
            ProgressStyleFactory.createProgressStyle()
        ).setProgress(progress);
        ArrayList<Notification.ProgressStyle.Segment> segs = new ArrayList<>();
        segs.add(ProgressStyleFactory.colorSegment(ProgressStyleFactory.createSegment()));
        ProgressStyleFactory.setSegments(style, segs);
        ArrayList<Notification.ProgressStyle.Point> pts = new ArrayList<>();
        for (int i = 0; i < points.length(); i++) {
            // Non-numeric entries read as -1 and are dropped, as are 0 and 1 themselves; e.g. [0,
            // 0.25, 1, "x"] yields a single point at 250.
            double frac = points.optDouble(i, -1.0);
            if (frac > 0.0 && frac < 1.0) {
                pts.add(ProgressStyleFactory.colorPoint(ProgressStyleFactory.createPoint((int) Math.round(frac * PROGRESS_MAX))));
            }
        }
        ProgressStyleFactory.setPoints(style, pts);
        ProgressStyleFactory.setStyle(b, style);
    }

    @Override
    public void load() {
        Context ctx = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registration goes through helpers chosen by API level; below API 26 the receiver is
            // registered with the app's dynamic receiver permission.
            ReceiverRegistrar33.register(ctx, receiver, new IntentFilter(ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ReceiverRegistrar26.register(ctx, receiver, new IntentFilter(ACTION));
        } else {
            ctx.registerReceiver(receiver, new IntentFilter(ACTION), AppUtils.getDynamicReceiverPermission(ctx), null);
        }
    }

    @Override
    public void handleOnDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored so destroy goes on.
            getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {}
    }

    @PromiseMethod
    public void update(PluginCall call) {
        Context ctx = getContext();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is rebuilt from scratch on each call, so a field the call omits falls
        // back to its default rather than keeping the last value, e.g. a missing title becomes
        // empty.
        if (nm != null && isShown(nm)) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = NotificationBuilders.create(ctx);
            } else {
                builder = new Notification.Builder(ctx);
            }

            Integer iconRes = ICONS.get(call.getString("icon", ""));
            // setOngoing keeps the notification from being swiped away, and setOnlyAlertOnce keeps
            // repeated updates from alerting again.
            builder
                .setSmallIcon(iconRes != null ? iconRes : R.drawable.ic_stat_notify)
                .setColor(GREEN)
                .setContentTitle(call.getString("title", ""))
                .setContentText(call.getString("text", ""))
                .setCategory(Notification.CATEGORY_NAVIGATION)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);

            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (launch != null) {
                // REORDER_TO_FRONT brings an existing activity forward on tap instead of stacking
                // a new one.
                launch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }

            // Voice and Stop arrive as labels; absent means no button of that kind.
            String voiceLabel = call.getString("voiceLabel", null);
            if (voiceLabel != null) builder.addAction(action(ctx, 1, "voice", voiceLabel));

            String stopLabel = call.getString("stopLabel", null);
            if (stopLabel != null) builder.addAction(action(ctx, 2, "stop", stopLabel));

            // Without a progress value no bar is set and points are ignored; a missing points
            // array becomes an empty one.
            Double progress = call.getDouble("progress");
            if (progress != null) setProgress(builder, progress, call.getArray("points", new JsonArrayWrapper()));

            nm.notify(SERVICE_NOTIFICATION_ID, builder.build());
        }

        // Resolves even when nothing was shown, so the caller can't tell whether an update took
        // place.
        call.resolve();
    }
}
