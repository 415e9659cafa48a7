package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Base class of the bridge's plugins: the lifecycle hooks MainActivity forwards, the saved call and events. */
public class Plugin {
    public PluginHost bridge;
    public PluginMethod handle;
    // The call waiting for an activity result, kept across the activity's recreation.
    public PluginCall savedCall;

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

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        throw new UnsupportedOperationException("not yet: The bridge and the start");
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

    /** The saved call's options, or null when no call waits. */
    public Bundle saveInstanceState() {
        if (savedCall == null) {
            return null;
        }
        Bundle state = new Bundle();
        state.putString("_json", savedCall.options.toString());
        return state;
    }

    public void restoreState(Bundle state) {
    }

    protected void notifyListeners(String eventName, JsonObjectWrapper data) {
        throw new UnsupportedOperationException("not yet: The bridge and the start");
    }

    /** Starts intent; its result goes to the @PluginMethodResult method named callbackName, with call. */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        throw new UnsupportedOperationException("not yet: The bridge and the start");
    }
}
