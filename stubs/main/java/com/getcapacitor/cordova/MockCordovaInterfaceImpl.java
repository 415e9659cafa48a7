// Stand-in for Capacitor's com.getcapacitor.cordova.MockCordovaInterfaceImpl (the Cordova interface of the bridge);
// only what MainActivity and PluginHost call. The app has no Cordova plugins, so nothing ever waits for a result here.
package com.getcapacitor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

import unnamed.CordovaPluginManager;

/** The Cordova interface: the activity, the plugin manager, and the Cordova plugin waiting for a result. */
public class MockCordovaInterfaceImpl {
    public final Activity activity;
    public CordovaPluginManager pluginManager;
    // The Cordova plugin that started an activity for a result; none in this app.
    public Object activityResultCallback;
    public Bundle savedState;

    public MockCordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    public void restoreInstanceState(Bundle state) {
        this.savedState = state;
    }

    public void onCordovaInit(CordovaPluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /** false: no Cordova plugin waits for this result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** false: no Cordova plugin asked for these permissions. */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        return false;
    }

    public Object getActivityResultCallback() {
        return activityResultCallback;
    }
}
