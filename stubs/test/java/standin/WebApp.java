/*
 * Stand-in for the web app's side of the bridge (the page's JavaScript is not in this tree): it posts calls through the
 * bridge's JavaScript interface and reads the replies and events the bridge evaluates in the WebView.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import place.hike.app.MainActivity;
import place.hike.app.R;

/** The web app: starts MainActivity, calls plugin methods, listens to plugin events. */
public final class WebApp {
    private static final String REPLY = "window.Capacitor.fromNative(";
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    // Replies not yet taken, and listeners, by callbackId.
    private final Map<String, JSONObject> replies = new ConcurrentHashMap<>();
    private final Map<String, Consumer<JSONObject>> listeners = new ConcurrentHashMap<>();
    private int nextId;

    /** Starts MainActivity as the launcher does. */
    public WebApp() {
        this((Intent) null);
    }

    /** Starts MainActivity as Android does, with this launch intent (null: the launcher's). */
    public WebApp(Intent launch) {
        this((launch == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, launch)).setup());
    }

    /** Talks to an activity already set up. */
    public WebApp(ActivityController<MainActivity> controller) {
        RecordingWebView.SCRIPTS.clear();
        this.controller = controller;
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    /** Posts {pluginId, methodName, options, callbackId} to the JavaScript interface; returns the callbackId. */
    public String post(String pluginId, String methodName, JSONObject options) throws Exception {
        String callbackId = String.valueOf(++nextId);
        JSONObject message = new JSONObject().put("type", "message").put("pluginId", pluginId).put("methodName", methodName)
                .put("callbackId", callbackId).put("options", options == null ? new JSONObject() : options);
        Object bridge = shadowOf(webView).getJavascriptInterface("androidBridge");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.invoke(bridge, message.toString());
        return callbackId;
    }

    /** Calls a plugin method and waits for its reply: {success, data} or {success: false, error: {message}}. */
    public JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        return await(post(pluginId, methodName, options), 60_000);
    }

    /** The reply to callbackId, pumping the main looper until it comes; null after the timeout. */
    public JSONObject await(String callbackId, long timeoutMillis) throws Exception {
        long until = System.currentTimeMillis() + timeoutMillis;
        while (!replies.containsKey(callbackId) && System.currentTimeMillis() < until) {
            if (!pump()) {
                Thread.sleep(5);
            }
        }
        return replies.remove(callbackId);
    }

    /** The reply to callbackId if it has come, else null. */
    public JSONObject take(String callbackId) {
        return replies.remove(callbackId);
    }

    /** Registers a listener of pluginId's eventName, as the web app's addListener does. */
    public void listen(String pluginId, String eventName, Consumer<JSONObject> onEvent) throws Exception {
        String callbackId = post(pluginId, "addListener", new JSONObject().put("eventName", eventName));
        listeners.put(callbackId, reply -> onEvent.accept(reply.optJSONObject("data")));
        // addListener runs on the plugin thread; an event sent before the bridge keeps the call reaches no one.
        until(() -> activity.bridge.savedCalls.containsKey(callbackId), 5000);
    }

    /** Collects the events of pluginId's eventName in a list. */
    public List<JSONObject> events(String pluginId, String eventName) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        listen(pluginId, eventName, events::add);
        return events;
    }

    /** Runs what is due on the main looper and takes the scripts the bridge evaluated; true when any came. */
    public boolean pump() throws JSONException {
        shadowOf(Looper.getMainLooper()).idle();
        boolean any = false;
        String script;
        while ((script = RecordingWebView.SCRIPTS.poll()) != null) {
            any = true;
            if (!script.startsWith(REPLY)) {
                continue;
            }
            JSONObject reply = new JSONObject(script.substring(REPLY.length(), script.lastIndexOf(')')));
            String callbackId = reply.optString("callbackId");
            Consumer<JSONObject> listener = listeners.get(callbackId);
            if (listener != null) {
                listener.accept(reply);
            } else {
                replies.put(callbackId, reply);
            }
        }
        return any;
    }

    /** Pumps until the condition holds or the timeout passes. */
    public boolean until(java.util.function.BooleanSupplier condition, long timeoutMillis) throws Exception {
        long until = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                return false;
            }
            if (!pump()) {
                Thread.sleep(5);
            }
        }
        return true;
    }
}
