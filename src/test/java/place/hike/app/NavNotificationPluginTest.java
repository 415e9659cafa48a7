/*
 * Tests the NavNotification plugin. appWithServiceNotification posts a notification on the
 * service's channel under id 28351, as the navigation service would. update then calls the plugin
 * and reads back whatever is shown under that id. The plugin only rewrites a notification that is
 * already shown: its Voice and Stop actions send navAction events, progress is clamped and scaled
 * to a maximum of 1000, and destroying the plugin stops the events.
 */
package place.hike.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebApp;
import unnamed.Plugin;

/** NavNotification.update rewrites the shown navigation notification; its Voice/Stop buttons reach the web layer. */
@RunWith(RobolectricTestRunner.class)
public class NavNotificationPluginTest {
    private static final String CHANNEL = NavNotificationPlugin.SERVICE_CHANNEL;
    /**
     * The id the plugin rewrites. update reads back the notification shown under it.
     */
    private static final int ID = 28351;

    private static NotificationManager manager(WebApp app) {
        return (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Plays the navigation service, which posts the ongoing notification the plugin rewrites. */
    private static WebApp appWithServiceNotification() {
        WebApp app = new WebApp();
        NotificationManager manager = manager(app);
        // The channel is created first, because a notification posted on an unknown channel is not
        // shown on API 26 and later.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Navigation", NotificationManager.IMPORTANCE_LOW));
        manager.notify(ID, new Notification.Builder(app.activity, CHANNEL).setSmallIcon(R.drawable.ic_stat_notify).build());
        return app;
    }

    /** Calls update and returns the notification then shown under the service's id. */
    private static Notification update(WebApp app, JSONObject options) throws Exception {
        assertTrue(app.call("NavNotification", "update", options).getBoolean("success"));
        // This is null when nothing is shown under ID.
        return shadowOf(manager(app)).getNotification(ID);
    }

    @Test
    public void updateRewritesTheShownNotification() throws Exception {
        WebApp app = appWithServiceNotification();
        // Progress 0.4567 times 1000 is 456.7, shown as 457 against a maximum of 1000. The icon
        // name left maps to ic_nav_left.
        Notification n = update(app, new JSONObject().put("icon", "left").put("title", "Turn left").put("text", "In 200 m")
                .put("voiceLabel", "Voice").put("stopLabel", "Stop").put("progress", 0.4567));
        // Still one notification: the update replaced the service's notification rather than
        // adding a second.
        assertEquals(1, shadowOf(manager(app)).size());
        assertEquals(CHANNEL, n.getChannelId());
        assertEquals(R.drawable.ic_nav_left, n.getSmallIcon().getResId());
        assertEquals(0xFF198754, n.color);
        assertEquals("Turn left", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("In 200 m", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification brings the existing MainActivity to the front instead of
        // starting a new one.
        Intent content = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), content.getComponent().getClassName());
        assertTrue((content.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals("Voice", n.actions[0].title.toString());
        assertEquals("Stop", n.actions[1].title.toString());
        assertEquals(457, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(1000, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void voiceAndStopButtonsSendNavActionEvents() throws Exception {
        WebApp app = appWithServiceNotification();
        List<JSONObject> events = app.events("NavNotification", "navAction");
        Notification n = update(app, new JSONObject().put("voiceLabel", "Voice").put("stopLabel", "Stop"));
        // Action 0 is Voice and action 1 is Stop, and the events arrive in send order.
        n.actions[0].actionIntent.send();
        n.actions[1].actionIntent.send();
        assertTrue(app.until(() -> events.size() == 2, 5000));
        assertEquals("voice", events.get(0).getString("action"));
        assertEquals("stop", events.get(1).getString("action"));
    }

    @Test
    public void anUnknownIconFallsBackAndAbsentLabelsAndProgressAddNothing() throws Exception {
        WebApp app = appWithServiceNotification();
        // The unknown icon hop falls back to ic_stat_notify. Without labels there are no actions,
        // and without progress the maximum stays 0.
        Notification n = update(app, new JSONObject().put("icon", "hop").put("title", "Keep on"));
        assertEquals(R.drawable.ic_stat_notify, n.getSmallIcon().getResId());
        assertNull(n.actions);
        assertEquals(0, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void progressIsClampedToZeroAndOneThenScaled() throws Exception {
        WebApp app = appWithServiceNotification();
        // 2 is clamped to 1 and becomes 1000, and -0.5 becomes 0. 0.0025 times 1000 is 2.5, which
        // rounds up to 3.
        assertEquals(1000, update(app, new JSONObject().put("progress", 2)).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(0, update(app, new JSONObject().put("progress", -0.5)).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(3, update(app, new JSONObject().put("progress", 0.0025)).extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void nothingIsPostedWhenTheNotificationIsNotShown() throws Exception {
        WebApp app = new WebApp();
        // update still succeeds, but nothing appears under ID and the manager holds no
        // notification at all.
        assertNull(update(app, new JSONObject().put("title", "Turn left").put("progress", 0.5)));
        assertEquals(0, shadowOf(manager(app)).size());
    }

    @Test
    public void aRepeatedDestroyIsHarmlessAndStopsTheEvents() throws Exception {
        WebApp app = appWithServiceNotification();
        List<JSONObject> events = app.events("NavNotification", "navAction");
        Notification n = update(app, new JSONObject().put("voiceLabel", "Voice"));
        Plugin plugin = app.activity.bridge.plugins.get("NavNotification").instance;
        plugin.handleOnDestroy();
        // A second destroy must not throw.
        plugin.handleOnDestroy();
        n.actions[0].actionIntent.send();
        // Pending tasks run before counting, so a late event would be caught.
        app.pump();
        assertEquals(0, events.size());
    }
}
