// Stand-in for Capacitor's com.getcapacitor.cordova.MockCordovaWebViewImpl (the Cordova web view over the bridge's
// WebView); only what MainActivity calls. With no Cordova plugins its lifecycle hooks have nobody to tell.
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import unnamed.CapacitorHandler;
import unnamed.CordovaConfig;
import unnamed.CordovaPluginManager;

/** The Cordova web view: its plugin manager, made by init. */
public class MockCordovaWebViewImpl implements CapacitorHandler {
    public CordovaPluginManager pluginManager;

    public MockCordovaWebViewImpl(Context context) {
    }

    public void init(MockCordovaInterfaceImpl cordova, List pluginEntries, CordovaConfig preferences, WebView webView) {
        this.pluginManager = new CordovaPluginManager();
    }

    public CordovaPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void handleDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void handlePause(boolean keepRunning) {
    }

    @Override
    public void handleResume(boolean keepRunning) {
    }

    @Override
    public void handleStart() {
    }

    @Override
    public void handleStop() {
    }
}
