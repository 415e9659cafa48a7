package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge's link to the web layer: the web app posts its calls to postMessage (the JavaScript interface
 * "androidBridge"), and each reply or event goes back as window.Capacitor.fromNative({...}) on the main thread.
 */
public final class MessageHandler {
    public final PluginHost bridge;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MessageHandler(PluginHost bridge) {
        this.bridge = bridge;
    }

    /** A call from the web layer: {type, pluginId, methodName, options, callbackId}; it runs on the plugin thread. */
    @JavascriptInterface
    public void postMessage(String message) {
        PluginCall call;
        try {
            JSONObject json = new JSONObject(message);
            JSONObject options = json.optJSONObject("options");
            call = new PluginCall(this, json.getString("pluginId"), json.getString("callbackId"), json.getString("methodName"),
                    options == null ? new JsonObjectWrapper() : JsonObjectWrapper.fromJson(options));
        } catch (JSONException e) {
            BridgeLog.error("Unable to parse a message from the web layer", e);
            return;
        }
        PluginHandle handle = bridge.plugins.get(call.pluginId);
        if (handle == null) {
            call.reject("Plugin " + call.pluginId + " is not implemented", "UNIMPLEMENTED", null);
            return;
        }
        bridge.taskHandler.post(new DispatchRunnable(bridge, handle, call.methodName, call, 0));
    }

    public void sendResponse(PluginCall call, JsonObjectWrapper data) {
        send(call, true, "data", data);
    }

    public void sendError(PluginCall call, String message, String code, Exception error) {
        JSONObject failure = new JSONObject();
        try {
            failure.put("message", message).put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(call, false, "error", failure);
    }

    private void send(PluginCall call, boolean success, String key, JSONObject payload) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("callbackId", call.callbackId).put("pluginId", call.pluginId).put("methodName", call.methodName)
                    .put("success", success).put(key, payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String script = "window.Capacitor.fromNative(" + reply + ")";
        // Replies come from any thread; the WebView is only touched on the main thread.
        mainHandler.post(() -> bridge.webView.evaluateJavascript(script, null));
    }
}
