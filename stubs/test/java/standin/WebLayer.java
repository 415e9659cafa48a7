/*
 * Stand-in for the web app that runs in the WebView (not in this tree), its service worker, the user and the OS:
 * starts MainActivity under Robolectric, reads one JSON line at a time and prints what comes back.
 * Run: mvn -B -q test -Dtest=WebLayer -Dcalls=<file>   (README, "Start").
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import place.hike.app.MainActivity;

/** The web layer stand-in: one run of a calls file (-Dcalls=file, or standard input when absent). */
@RunWith(RobolectricTestRunner.class)
public class WebLayer {
    private static final String REPLY = "window.Capacitor.fromNative(";
    private final PrintStream out = System.out;
    private final Map<String, String> pending = new HashMap<>();
    private final Map<String, String> listeners = new HashMap<>();
    private final Set<String> shownNotifications = new HashSet<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Intent lastForResult;
    private int toasts;
    private int nextId;

    @Test
    public void run() throws Exception {
        String maps = System.getProperty("standin.maps");
        if (maps != null) {
            MapServer.start(new File(maps));
        }
        String calls = System.getProperty("calls");
        try (Reader source = calls == null ? new InputStreamReader(System.in, StandardCharsets.UTF_8) : new FileReader(calls)) {
            BufferedReader lines = new BufferedReader(source);
            String line;
            while ((line = lines.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                JSONObject step = new JSONObject(line);
                if (activity == null && !step.has("launch")) {
                    start(null);
                }
                out.println("> " + line);
                perform(step);
                settle();
            }
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void perform(JSONObject step) throws Exception {
        if (step.has("launch")) {
            start(toIntent(step.getJSONObject("launch")));
        } else if (step.has("call")) {
            String[] target = step.getString("call").split("\\.", 2);
            String id = post(target[0], target[1], step.optJSONObject("options"));
            pending.put(id, step.getString("call"));
            awaitReply(id, step.optLong("timeout", 120_000));
        } else if (step.has("listen")) {
            String[] target = step.getString("listen").split("\\.", 2);
            String id = post(target[0], "addListener", new JSONObject().put("eventName", target[1]));
            listeners.put(id, step.getString("listen"));
        } else if (step.has("fetch")) {
            fetch(step.getString("fetch"));
        } else if (step.has("intent")) {
            activity.onNewIntent(toIntent(step.getJSONObject("intent")));
        } else if (step.has("press")) {
            press(step.getString("press"));
        } else if (step.has("result")) {
            JSONObject result = step.getJSONObject("result");
            Intent data = result.has("extras") ? toIntent(new JSONObject().put("extras", result.getJSONObject("extras"))) : null;
            shadowOf(activity).receiveResult(lastForResult, result.getInt("code"), data);
        } else if (step.has("postNotification")) {
            postServiceNotification(step.getJSONObject("postNotification"));
        } else if (step.has("wait")) {
            long until = System.currentTimeMillis() + step.getLong("wait");
            while (System.currentTimeMillis() < until) {
                pump();
            }
        } else {
            out.println("? unknown step");
        }
    }

    private void start(Intent launch) {
        controller = launch == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, launch);
        activity = controller.setup().get();
        WebView webView = activity.findViewById(place.hike.app.R.id.webview);
        out.println("loaded " + shadowOf(webView).getLastLoadedUrl());
    }

    /** Posts a message through the bridge's JavaScript interface, as the web app does. */
    private String post(String pluginId, String methodName, JSONObject options) throws Exception {
        String callbackId = String.valueOf(++nextId);
        JSONObject message = new JSONObject().put("type", "message").put("pluginId", pluginId).put("methodName", methodName)
                .put("callbackId", callbackId).put("options", options == null ? new JSONObject() : options);
        WebView webView = activity.findViewById(place.hike.app.R.id.webview);
        Object bridge = shadowOf(webView).getJavascriptInterface("androidBridge");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.invoke(bridge, message.toString());
        return callbackId;
    }

    private void awaitReply(String callbackId, long timeout) throws Exception {
        long until = System.currentTimeMillis() + timeout;
        while (pending.containsKey(callbackId)) {
            if (System.currentTimeMillis() > until) {
                out.println("timeout " + pending.remove(callbackId));
                return;
            }
            pump();
        }
    }

    /** Runs the main looper and prints what arrived, until nothing new comes for a short while. */
    private void settle() throws Exception {
        long quietUntil = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < quietUntil) {
            if (pump()) {
                quietUntil = System.currentTimeMillis() + 300;
            }
        }
    }

    private boolean pump() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        boolean any = false;
        String script;
        while ((script = RecordingWebView.SCRIPTS.poll()) != null) {
            any = true;
            if (!script.startsWith(REPLY)) {
                out.println("js " + script);
                continue;
            }
            JSONObject reply = new JSONObject(script.substring(REPLY.length(), script.lastIndexOf(')')));
            String id = reply.optString("callbackId");
            String listener = listeners.get(id);
            if (listener != null) {
                out.println("event " + listener + " " + reply.opt("data"));
                continue;
            }
            String call = pending.remove(id);
            String name = call != null ? call : reply.optString("pluginId") + "." + reply.optString("methodName");
            if (reply.optBoolean("success")) {
                out.println("resolve " + name + " " + reply.opt("data"));
            } else {
                JSONObject error = reply.optJSONObject("error");
                out.println("reject " + name + " " + (error == null ? null : error.optString("message")));
            }
        }
        any |= printOs();
        if (!any) {
            Thread.sleep(10);
        }
        return any;
    }

    /** Prints started activities, toasts and posted notifications. */
    private boolean printOs() {
        boolean any = false;
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            any = true;
            if (started.requestCode >= 0) {
                lastForResult = started.intent;
            }
            out.println("started " + describe(started.intent));
        }
        int shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        if (shown > toasts) {
            any = true;
            toasts = shown;
            out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            StringBuilder text = new StringBuilder("notification");
            text.append(" title=").append(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            text.append(" text=").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            text.append(" icon=").append(n.getSmallIcon() == null ? null : n.getSmallIcon().getResId());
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

    private String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
            }
        }
        return text.toString();
    }

    /** Asks the service worker client for a URL, as the web app's service worker does. */
    private void fetch(String url) throws Exception {
        WebResourceRequest request = new Request(Uri.parse(url));
        WebResourceResponse response = ShadowServiceWorkerController.INSTANCE.client.shouldInterceptRequest(request);
        if (response == null) {
            out.println("fetch " + url + " -> network");
            return;
        }
        long size = 0;
        try (InputStream body = response.getData()) {
            byte[] buffer = new byte[8192];
            int n;
            while (body != null && (n = body.read(buffer)) > 0) {
                size += n;
            }
        }
        out.println("fetch " + url + " -> " + response.getStatusCode() + " " + response.getMimeType() + " "
                + response.getResponseHeaders() + " " + size + " bytes");
    }

    /** Sends the action of the posted notification that bears this label. */
    private void press(String label) throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.actions == null) {
                continue;
            }
            for (Notification.Action action : n.actions) {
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
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = spec.optString("channel", "SERVICE_CHANNEL");
        manager.createNotificationChannel(new android.app.NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(activity, channel).setSmallIcon(place.hike.app.R.drawable.ic_stat_notify)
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
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = extras.get(key);
                if (key.equals(Intent.EXTRA_STREAM)) {
                    intent.putExtra(key, Uri.parse(value.toString()));
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof org.json.JSONArray) {
                    org.json.JSONArray array = (org.json.JSONArray) value;
                    java.util.ArrayList<String> list = new java.util.ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.getString(i));
                    }
                    intent.putStringArrayListExtra(key, list);
                } else {
                    intent.putExtra(key, value.toString());
                }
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

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return false; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    }
}
