/*
 * Stand-in for the web app that runs in the WebView (not in this tree), its service worker, the user and the OS:
 * starts MainActivity under Robolectric, reads one JSON line at a time and prints what comes back.
 * Run: mvn -B -q test -Dtest=WebLayer -Dcalls=<file>   (README, "Start").
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import libcore.content.type.MimeMap;

import place.hike.app.R;
import unnamed.Ascent;
import unnamed.Distance;
import unnamed.GpsFix;
import unnamed.Session;
import unnamed.Walk;

/** The web layer stand-in: one run of a calls file (-Dcalls=file). */
@RunWith(RobolectricTestRunner.class)
public class WebLayer {
    private static final String HEALTH = "android.permission.health.";
    private final PrintStream out = System.out;
    // Calls whose reply has not come yet, by callbackId.
    private final Map<String, String> pending = new LinkedHashMap<>();
    private final Set<String> shownNotifications = new HashSet<>();
    private WebApp app;
    private Intent lastForResult;
    // The Play Store's review dialog wrapper while its dialog is shown (a result step closes it).
    private ActivityController<PlayCoreDialogWrapperActivity> reviewDialog;
    private int toasts;
    private int healthRecords;

    @Test
    public void run() throws Exception {
        String maps = System.getProperty("standin.maps");
        if (maps != null) {
            if (System.getProperty("standin.makeRegions") != null) {
                RegionData.write(new File(maps));
                // The routing segment of RegionData.AREA, and the profiles.
                RouteData.write(new File(maps), "E10_N45");
            }
            MapServer.start(new File(maps));
        }
        healthConnect();
        PlayStore.installFromSettings();
        // The device's MIME table knows GPX tracks (Android's own has no gpx); the media store checks saved names against it.
        MimeMap gpx = MimeMap.getDefault().buildUpon().addMimeMapping("application/gpx+xml", "gpx").build();
        MimeMap.setDefaultSupplier(() -> gpx);
        try (Reader source = new FileReader(System.getProperty("calls"), StandardCharsets.UTF_8)) {
            BufferedReader lines = new BufferedReader(source);
            String line;
            while ((line = lines.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                JSONObject step = new JSONObject(line);
                if (app == null && !step.has("launch")) {
                    start(null);
                }
                out.println("> " + line);
                perform(step);
                if (step.optBoolean("await", true)) {
                    settle(300);
                }
            }
        }
        settle(1000);
        for (String call : pending.values()) {
            out.println("no reply " + call);
        }
        if (app != null) {
            app.controller.pause().stop();
            settle(300);
            app.controller.destroy();
        }
    }

    private void perform(JSONObject step) throws Exception {
        if (step.has("launch")) {
            start(toIntent(step.getJSONObject("launch")));
        } else if (step.has("call")) {
            String[] target = step.getString("call").split("\\.", 2);
            pending.put(app.post(target[0], target[1], step.optJSONObject("options")), step.getString("call"));
            if (step.optBoolean("await", true)) {
                awaitReplies(step.optLong("timeout", 120_000));
            }
        } else if (step.has("listen")) {
            String name = step.getString("listen");
            String[] target = name.split("\\.", 2);
            app.listen(target[0], target[1], data -> out.println("event " + name + " " + data));
        } else if (step.has("fetch")) {
            fetch(step.getString("fetch"));
        } else if (step.has("intent")) {
            app.activity.onNewIntent(toIntent(step.getJSONObject("intent")));
        } else if (step.has("press")) {
            press(step.getString("press"));
        } else if (step.has("result")) {
            JSONObject result = step.getJSONObject("result");
            Intent data = result.has("extras") ? toIntent(new JSONObject().put("extras", result.getJSONObject("extras"))) : null;
            if (data != null) {
                grantAnswered(result.getJSONObject("extras"), data);
            }
            if (reviewDialog != null) {
                PlayStore.close(reviewDialog, result.getInt("code"));
                reviewDialog = null;
            } else {
                shadowOf(app.activity).receiveResult(lastForResult, result.getInt("code"), data);
            }
        } else if (step.has("postNotification")) {
            postServiceNotification(step.getJSONObject("postNotification"));
        } else if (step.has("wait")) {
            settle(step.getLong("wait"));
        } else {
            out.println("? unknown step");
        }
    }

    /**
     * The Health Connect stand-in: -Dstandin.healthConnect=present installs it (absent by default), and
     * -Dstandin.healthConnect.granted=WRITE_EXERCISE,... lists the permissions it has already granted the app.
     */
    private static void healthConnect() {
        Context context = RuntimeEnvironment.getApplication();
        if ("present".equals(System.getProperty("standin.healthConnect", "absent"))) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.apps.healthdata";
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        for (String name : System.getProperty("standin.healthConnect.granted", "").split(",")) {
            if (!name.isBlank()) {
                HealthConnectService.getOrCreate(context).granted.add(name.contains(".") ? name.trim() : HEALTH + name.trim());
            }
        }
    }

    /**
     * A permission screen's answer carries arrays (String[] names, int[] grant results): the screen also grants the
     * permissions it answers as granted, which the Health Connect stand-in keeps.
     */
    private void grantAnswered(JSONObject extras, Intent data) throws Exception {
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray array = extras.optJSONArray(key);
            if (array != null && array.length() > 0 && array.get(0) instanceof Number) {
                int[] ints = new int[array.length()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = array.getInt(i);
                }
                data.putExtra(key, ints);
            } else if (array != null) {
                data.putExtra(key, data.getStringArrayListExtra(key).toArray(new String[0]));
            }
        }
        List<String> granted = new ArrayList<>();
        String[] names = data.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] results = data.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        for (int i = 0; names != null && results != null && i < Math.min(names.length, results.length); i++) {
            if (results[i] == 0) {
                granted.add(names[i]);
            }
        }
        String[] grantedByApp = data.getStringArrayExtra("granted_permissions_string");
        granted.addAll(grantedByApp == null ? List.of() : Arrays.asList(grantedByApp));
        for (String name : granted) {
            if (name.startsWith(HEALTH)) {
                HealthConnectService.getOrCreate(app.activity).granted.add(name);
            }
        }
    }

    /** Prints the records written to the Health Connect stand-in since the last time. */
    private boolean printHealthRecords() {
        List<Session> records = HealthConnectService.getOrCreate(app.activity).records;
        boolean any = healthRecords < records.size();
        for (; healthRecords < records.size(); healthRecords++) {
            Session record = records.get(healthRecords);
            StringBuilder text = new StringBuilder("health connect wrote ").append(record.getClass().getSimpleName());
            text.append(' ').append(record.startTime).append("..").append(record.endTime);
            if (record instanceof Walk) {
                text.append(" title=").append(((Walk) record).title).append(" route=");
                for (GpsFix fix : ((Walk) record).route.route) {
                    text.append(fix.time.toEpochMilli()).append('@').append(fix.latitude).append(',').append(fix.longitude)
                            .append(fix.altitude == null ? "" : "," + fix.altitude.meters).append(' ');
                }
            } else if (record instanceof Distance) {
                text.append(" distance=").append(((Distance) record).distance.meters).append('m');
            } else if (record instanceof Ascent) {
                text.append(" elevationGained=").append(((Ascent) record).elevation.meters).append('m');
            }
            out.println(text.toString().trim());
        }
        return any;
    }

    private void start(Intent launch) {
        app = new WebApp(launch);
        out.println("loaded " + shadowOf(app.webView).getLastLoadedUrl());
    }

    /** Waits until every call has its reply, or one waits for an activity result (the next line gives it). */
    private void awaitReplies(long timeout) throws Exception {
        long until = System.currentTimeMillis() + timeout;
        Intent waiting = lastForResult;
        while (!pending.isEmpty() && lastForResult == waiting) {
            if (System.currentTimeMillis() > until) {
                out.println("timeout " + pending.values());
                return;
            }
            if (!pump()) {
                Thread.sleep(10);
            }
        }
    }

    /** Pumps and prints until nothing new comes for quietMillis. */
    private void settle(long quietMillis) throws Exception {
        long quietUntil = System.currentTimeMillis() + quietMillis;
        while (System.currentTimeMillis() < quietUntil) {
            if (pump()) {
                quietUntil = System.currentTimeMillis() + quietMillis;
            } else {
                Thread.sleep(10);
            }
        }
    }

    private boolean pump() throws Exception {
        boolean any = app.pump();
        for (Iterator<Map.Entry<String, String>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> call = it.next();
            JSONObject reply = app.take(call.getKey());
            if (reply != null) {
                any = true;
                it.remove();
                if (reply.optBoolean("success")) {
                    out.println("resolve " + call.getValue() + " " + reply.opt("data"));
                } else {
                    out.println("reject " + call.getValue() + " " + reply.getJSONObject("error").optString("message"));
                }
            }
        }
        return printOs() | any;
    }

    /** Prints started activities, toasts and posted notifications. */
    private boolean printOs() {
        boolean any = printHealthRecords();
        ShadowActivity shadow = shadowOf(app.activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            any = true;
            if (started.requestCode >= 0) {
                lastForResult = started.intent;
            }
            out.println("started " + describe(started.intent));
            ComponentName component = started.intent.getComponent();
            if (component != null && component.getClassName().equals(PlayCoreDialogWrapperActivity.class.getName())) {
                // The OS starts the wrapper, which shows the review dialog; the next result step answers it.
                reviewDialog = PlayStore.open(started.intent);
                lastForResult = started.intent;
            }
        }
        int shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        if (shown > toasts) {
            any = true;
            toasts = shown;
            out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            StringBuilder text = new StringBuilder("notification");
            text.append(" channel=").append(n.getChannelId());
            text.append(" title=").append(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            text.append(" text=").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            text.append(" icon=").append(n.getSmallIcon() == null ? null : app.activity.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
            text.append(" ongoing=").append((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            text.append(" progress=").append(n.extras.getInt(Notification.EXTRA_PROGRESS)).append('/').append(n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    text.append(" [").append(action.title).append(']');
                }
            }
            if (shownNotifications.add(text.toString())) {
                any = true;
                out.println(text);
            }
        }
        return any;
    }

    private static String describe(Intent intent) {
        // An explicit intent without an action (the review dialog wrapper) shows its class.
        StringBuilder text = new StringBuilder(intent.getAction() == null && intent.getComponent() != null
                ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getFlags() != 0) {
            text.append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
        }
        if (intent.getExtras() != null) {
            for (String key : new java.util.TreeSet<>(intent.getExtras().keySet())) {
                Object value = intent.getExtras().get(key);
                if (value instanceof String[] || value instanceof int[]) {
                    value = value instanceof int[] ? Arrays.toString((int[]) value) : Arrays.toString((String[]) value);
                }
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
            }
        }
        return text.toString();
    }

    /** Asks the service worker client for a URL, as the web app's service worker does. */
    private void fetch(String url) throws Exception {
        // The service worker client gets a fetch request here with no headers: Request answers
        // every header query with an empty map. A real WebView request carries the page's headers,
        // so a client that reads a header such as Range never sees one here.
        WebResourceResponse response = ShadowServiceWorkerController.INSTANCE.client.shouldInterceptRequest(new Request(Uri.parse(url)));
        if (response == null) {
            // When a real service worker gets null, it goes on to load the URL from the network.
            // Here nothing is loaded; the fallback is only printed.
            out.println("fetch " + url + " -> network");
            return;
        }
        long size = 0;
        try (InputStream body = response.getData()) {
            byte[] buffer = new byte[8192];
            for (int n; body != null && (n = body.read(buffer)) > 0; ) {
                size += n;
            }
        }
        out.println("fetch " + url + " -> " + response.getStatusCode() + " " + response.getMimeType() + " "
                + response.getResponseHeaders() + " " + size + " bytes");
    }

    /** Sends the action of the posted notification that bears this label. */
    private void press(String label) throws Exception {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                if (label.contentEquals(action.title)) {
                    action.actionIntent.send();
                    return;
                }
            }
        }
        out.println("no button " + label);
    }

    /** Plays the navigation service (outside this tree): posts its plain ongoing notification. */
    private void postServiceNotification(JSONObject spec) {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = spec.optString("channel", place.hike.app.NavNotificationPlugin.SERVICE_CHANNEL);
        manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(app.activity, channel).setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(spec.optString("title", "Navigation")).setOngoing(true).build();
        manager.notify(spec.optInt("id", 28351), notification);
    }

    private static Intent toIntent(JSONObject spec) throws Exception {
        Intent intent = new Intent(spec.optString("action", null));
        String data = spec.optString("data", null);
        String type = spec.optString("type", null);
        if (data != null && type != null) {
            intent.setDataAndType(Uri.parse(data), type);
        } else if (data != null) {
            intent.setData(Uri.parse(data));
        } else if (type != null) {
            intent.setType(type);
        }
        JSONObject extras = spec.optJSONObject("extras");
        for (Iterator<String> keys = extras == null ? java.util.Collections.emptyIterator() : extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (key.equals(Intent.EXTRA_STREAM)) {
                intent.putExtra(key, Uri.parse(value.toString()));
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).getString(i));
                }
                intent.putStringArrayListExtra(key, list);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        if (spec.optBoolean("fromHistory")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        }
        return intent;
    }

    /** A GET request for a URL. */
    private static final class Request implements WebResourceRequest {
        private final Uri url;

        Request(Uri url) {
            this.url = url;
        }

        /**
         * Each request answers GET, not main frame, no redirect and no gesture, whatever the URL,
         * so a client that branches on these sees only one case.
         */
        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return false; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    }
}
