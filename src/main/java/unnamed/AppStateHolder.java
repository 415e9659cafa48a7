package unnamed;

/** Whether the app is in the foreground, and the App plugin to tell when that changes. */
public final class AppStateHolder {
    public boolean active;
    // An AppPluginRef once the App plugin listens for state changes.
    public Object pluginRef;
}
