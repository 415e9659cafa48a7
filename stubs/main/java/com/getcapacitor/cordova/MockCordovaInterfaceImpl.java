// Stand-in for Capacitor's com.getcapacitor.cordova.MockCordovaInterfaceImpl (the Cordova interface of the bridge);
// only what MainActivity and PluginHost call. The app has no Cordova plugins, so nothing ever waits for a result here.
package com.getcapacitor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;

import unnamed.CordovaPluginManager;

/** The Cordova interface: with no Cordova plugins it has no state to restore and no plugin waiting for a result. */
public class MockCordovaInterfaceImpl {
    public MockCordovaInterfaceImpl(Activity activity) {
    }

    public void restoreInstanceState(Bundle state) {
    }

    public void onCordovaInit(CordovaPluginManager pluginManager) {
    }

    /** false: no Cordova plugin waits for this result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** false: no Cordova plugin asked for these permissions. */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        return false;
    }

    /** null: no Cordova plugin started an activity for a result. */
    public Object getActivityResultCallback() {
        return null;
    }
}
