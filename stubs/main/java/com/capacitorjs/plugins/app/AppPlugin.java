// Stand-in for Capacitor's App plugin (com.capacitorjs.plugins.app.AppPlugin); only what MainActivity calls.
package com.capacitorjs.plugins.app;

import unnamed.AppPluginRef;
import unnamed.JsonObjectBuilder;
import unnamed.Plugin;
import unnamed.RequestPermissions;

/** The App plugin: tells the web layer when the app goes to the foreground or the background. */
@RequestPermissions(name = "App")
public class AppPlugin extends Plugin {

    /** Makes this plugin the one the activity tells of foreground and background changes. */
    @Override
    public void load() {
        bridge.appState.pluginRef = new AppPluginRef(this);
    }

    /** Fires "appStateChange" {isActive}. */
    public static void fireAppStateChange(AppPlugin plugin, Boolean isActive) {
        JsonObjectBuilder data = new JsonObjectBuilder();
        data.put("isActive", isActive);
        plugin.notifyListeners("appStateChange", data);
    }
}
