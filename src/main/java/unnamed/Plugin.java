package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base class of the bridge's plugins: the lifecycle hooks MainActivity forwards, the saved call and events. */
public class Plugin {
    public PluginHost bridge;
    public PluginHandle handle;
    // The call waiting for an activity result, kept across the activity's recreation. Set on the plugin thread, read
    // on the main thread when the result comes.
    public volatile PluginCall savedCall;
    // The name of the @PluginMethodResult method that the saved call's activity result goes to.
    private volatile String resultCallback;
    // The callbackIds of the web layer's listeners, by event name.
    private final Map<String, List<String>> listeners = new ConcurrentHashMap<>();

    public Plugin() {
    }

    public Context getContext() {
        return bridge.activity;
    }

    public Activity getActivity() {
        return bridge.activity;
    }

    /** Runs once, after the bridge has set the plugin up. */
    public void load() {
    }

    public PluginCall getSavedCall() {
        return savedCall;
    }

    public void saveCall(PluginCall call) {
        savedCall = call;
    }

    /** Hands the result to the @PluginMethodResult method named when the activity was started, with the saved call. */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        PluginCall call = savedCall;
        String name = resultCallback;
        savedCall = null;
        resultCallback = null;
        if (call == null || name == null) {
            BridgeLog.warn("No call waits for the activity result " + requestCode);
            return;
        }
        try {
            Method method = getClass().getDeclaredMethod(name, PluginCall.class, PluginResult.class);
            if (method.getAnnotation(PluginMethodResult.class) == null) {
                throw new NoSuchMethodException(name + " is not a @PluginMethodResult method");
            }
            method.setAccessible(true);
            method.invoke(this, call, new PluginResult(resultCode, data));
        } catch (ReflectiveOperationException e) {
            BridgeLog.error("Unable to deliver the activity result to " + name, e);
            call.reject("Unable to deliver the activity result", null, e);
        }
    }

    public void handleOnConfigurationChanged(Configuration configuration) {
    }

    public void handleOnDestroy() {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnPause() {
    }

    public void handleOnRestart() {
    }

    public void handleOnResume() {
    }

    public void handleOnStart() {
    }

    public void handleOnStop() {
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The result method the saved call waits for, or null when no call waits (MainActivity saves the call's options). */
    public Bundle saveInstanceState() {
        if (savedCall == null) {
            return null;
        }
        Bundle state = new Bundle();
        state.putString("_callback", resultCallback);
        return state;
    }

    /** After the activity is recreated: the result method that the restored call waits for. */
    public void restoreState(Bundle state) {
        resultCallback = state.getString("_callback");
    }

    /** Registers the call as a listener of options.eventName; it stays alive and gets each event. */
    @PromiseMethod(returnType = "callback")
    public void addListener(PluginCall call) {
        String eventName = call.getString("eventName", null);
        if (eventName == null) {
            call.reject("eventName is required", null, null);
            return;
        }
        listeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(call.callbackId);
    }

    /** Sends the event to the web layer's listeners of it, the kept-alive calls in the bridge's savedCalls. */
    protected void notifyListeners(String eventName, JsonObjectWrapper data) {
        List<String> callbackIds = listeners.get(eventName);
        if (callbackIds == null) {
            return;
        }
        for (String callbackId : callbackIds) {
            PluginCall listener = bridge.savedCalls.get(callbackId);
            if (listener != null) {
                listener.resolve(data);
            }
        }
    }

    /** Starts intent; its result goes to the @PluginMethodResult method named callbackName, with call. */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        saveCall(call);
        resultCallback = callbackName;
        bridge.lastPluginCall = call;
        getActivity().startActivityForResult(intent, handle.requestCode);
    }
}
