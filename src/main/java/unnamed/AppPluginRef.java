package unnamed;

import com.capacitorjs.plugins.app.AppPlugin;

/** Points the app state at the App plugin that reports its changes. */
public final class AppPluginRef {
    public final AppPlugin appPlugin;

    public AppPluginRef(AppPlugin appPlugin) {
        this.appPlugin = appPlugin;
    }
}
