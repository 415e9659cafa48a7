/*
 * Sets up the Capacitor bridge for the app and passes every Android lifecycle, result and intent
 * callback on to it. onCreate registers the app's plugin classes in pluginConfig. initBridge then
 * inflates the layout, adds asset-loaded and extra plugin classes, wires the Cordova web view,
 * builds the PluginHost and restores the last pending plugin call from saved state. Only after
 * that is bridge set, and each callback returns early while it is null, so a failed layout leaves
 * the activity inert. Where both are told, Capacitor plugins are notified before the Cordova
 * handler.
 */
package place.hike.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ServiceWorkerController;
import android.webkit.WebView;

import com.capacitorjs.plugins.app.AppPlugin;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import java.util.ArrayList;

import org.json.JSONException;

import unnamed.AppCompatStateProvider;
import unnamed.AppPluginRef;
import unnamed.AppStateHolder;
import unnamed.BaseActivity;
import unnamed.ConfigXmlParser;
import unnamed.CapacitorHandler;
import unnamed.CellSource;
import unnamed.ContextListener;
import unnamed.CordovaConfig;
import unnamed.CordovaPluginManager;
import unnamed.DownloadListenerImpl;
import unnamed.JsonObjectWrapper;
import unnamed.BridgeLog;
import unnamed.OfflineMapCache;
import unnamed.OfflineRegionManager;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PluginException;
import unnamed.PluginHost;
import unnamed.PluginHandle;
import unnamed.ServiceWorkerClientImpl;
import unnamed.TaggedHolder;
import unnamed.WebViewClientImpl;

// Host activity: builds the Capacitor bridge with the app's own plugins and
// forwards the activity lifecycle to the plugins and the Cordova web view.
public class MainActivity extends BaseActivity {
    /**
     * Registers the appcompat saved-state provider and the context listener at construction,
     * before onCreate runs, and binds pluginConfig to this activity; initBridge later reads
     * pluginConfig.activity back as the MainActivity.
     */
    public MainActivity() {
        super();
        savedStateController.registry.registerProvider("androidx:appcompat", new AppCompatStateProvider(this));
        this.addContextListener(new ContextListener(this));
        this.startedCount = 0;
        this.plugins = new ArrayList<>();
        this.pluginConfig = new CellSource(this);
    }

    /**
     * Shared setup state for initBridge: the plugin class list, the saved-instance Bundle, plugin
     * instances and web view plugins all reach the bridge through it.
     */
    public final CellSource pluginConfig;
    /**
     * Number of onStart calls not yet matched by onStop; the app is reported inactive only when
     * onStop brings it back to 0, e.g. two starts then one stop leave 1 and the app stays active.
     */
    public int startedCount;
    /**
     * Null until initBridge has finished wiring; every callback checks it first.
     */
    public PluginHost bridge;
    /**
     * Extra plugin classes, appended after the asset-loaded ones in initBridge.
     */
    public final ArrayList plugins;

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (this.bridge == null) {
            return;
        }
        boolean wasHandled = false;
        // Looks up the Capacitor plugin that owns requestCode; if there is none, Cordova plugins
        // get a chance, and only if neither handles it does the result go to the superclass.
        final PluginHandle pluginHandle = this.bridge.pluginForRequestCode(requestCode);
        if (pluginHandle != null && pluginHandle.instance != null) {
            final Plugin loadedPlugin = pluginHandle.instance;
            // If the plugin holds no saved call, the bridge's last call (possibly one rebuilt by
            // initBridge from saved state) is attached so the plugin can resolve it.
            if (loadedPlugin.getSavedCall() == null) {
                final PluginCall lastPluginCall = this.bridge.lastPluginCall;
                if (lastPluginCall != null) {
                    pluginHandle.instance.saveCall(lastPluginCall);
                }
            }
            pluginHandle.instance.handleOnActivityResult(requestCode, resultCode, data);
            // The pending call is consumed once a plugin has handled the result, so a later result
            // can't reuse it.
            this.bridge.lastPluginCall = null;
            wasHandled = true;
        }
        else {
            BridgeLog.info("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
            wasHandled = this.bridge.cordovaPlugins.onActivityResult(requestCode, resultCode, data);
        }
        if (!wasHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.bridge == null) {
            return;
        }
        // Every loaded plugin sees the new configuration after the superclass has applied it.
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnConfigurationChanged(configuration);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

    // These classes go into pluginConfig before initBridge, which passes this same list to the
    // PluginHost; classes added after that call would not be loaded.
    this.pluginConfig.pluginClasses.add(NavNotificationPlugin.class);
    this.pluginConfig.pluginClasses.add(HikeAppPlugin.class);
    this.pluginConfig.pluginClasses.add(HealthConnectPlugin.class);
    this.pluginConfig.pluginClasses.add(OfflineMapsPlugin.class);
    this.pluginConfig.pluginClasses.add(OfflineRegionsPlugin.class);

    // initBridge also performs the superclass onCreate; a null bridge afterwards means the main
    // layout could not be inflated and the fallback layout is shown.
    initBridge(savedInstanceState);
    if (this.bridge == null) {
        return;
    }

    // The bridge's WebView gets the app's own WebViewClient.
    this.bridge.webViewClient = new WebViewClientImpl(this.bridge);
    this.bridge.webView.setWebViewClient((WebViewClientImpl)this.bridge.webViewClient);

    // On a fresh start, an https VIEW intent for an app page is loaded in the
    // WebView, unless the activity was launched from history (0x00100000).
    // Auth returns and sign pages are not loaded here.
    if (savedInstanceState == null) {
        Intent launch = this.getIntent();
        if (launch != null && Intent.ACTION_VIEW.equals(launch.getAction()) && (launch.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            Uri deep = launch.getData();
            if (deep != null && "https".equals(deep.getScheme()) && "trails.example".equals(deep.getHost())) {
                String deepPath = deep.getPath();
                // Only a non-null path outside those two prefixes is loaded, e.g. /app/trail/7
                // loads and /sign/in does not; a recreated activity (non-null Bundle) never
                // reaches this, so the WebView is not reloaded.
                if (deepPath != null && !deepPath.startsWith("/app/auth-return") && !deepPath.startsWith("/sign/")) this.bridge.webView.loadUrl(deep.toString());
            }
        }
    }

    // Downloads started in the WebView are handed to a listener bound to this activity.
    this.bridge.webView.setDownloadListener(new DownloadListenerImpl(this));

    // Service worker requests go through a client backed by the offline map
    // and region stores.
    OfflineMapCache offlineMaps = OfflineMapCache.getInstance(this);
    OfflineRegionManager offlineRegions = OfflineRegionManager.getInstance(this);
    // The controller is process-wide, so this client replaces any earlier one each time onCreate
    // runs.
    ServiceWorkerController.getInstance().setServiceWorkerClient(new ServiceWorkerClientImpl(this, offlineMaps, offlineRegions));
}

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.bridge == null) {
            return;
        }
        // Plugins are told first, while the bridge's handler thread still runs; quitSafely then
        // lets messages already due finish before its looper stops, and the Cordova handler is
        // destroyed last.
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnDestroy();
        }
        this.bridge.handlerThread.quitSafely();
        final CapacitorHandler handler = this.bridge.handler;
        if (handler != null) {
            handler.handleDestroy();
        }
        BridgeLog.info("App destroyed");
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.bridge == null) {
            return;
        }
        final WebView webView = this.bridge.webView;
        // Child views are removed before destroy; the WebView must not be used after this point.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (this.bridge == null) {
            return;
        }
        // initBridge also calls this with the launch intent, so plugins and the Cordova handler
        // receive the starting intent once the bridge exists.
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnNewIntent(intent);
        }
        final CapacitorHandler handler = this.bridge.handler;
        if (handler != null) {
            handler.onNewIntent(intent);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.bridge == null) {
            return;
        }
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnPause();
        }
        if (this.bridge.handler != null) {
            final PluginHost bridge = this.bridge;
            // The Cordova handler is told to keep running when the KeepRunning config is true (its
            // default) or a Cordova plugin still awaits an activity result; e.g. KeepRunning false
            // with no pending callback passes false.
            bridge.handler.handlePause(bridge.config.getBoolean("KeepRunning", true) || this.bridge.cordovaPlugins.getActivityResultCallback() != null);
        }
        BridgeLog.info("App paused");
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (this.bridge == null) {
            return;
        }
        boolean wasHandled = false;
        final PluginHandle pluginHandle = this.bridge.pluginForRequestCode(requestCode);
        // No Capacitor plugin owns the code, so Cordova plugins try; a JSON error is only logged,
        // which leaves wasHandled false and sends the result to the superclass.
        if (pluginHandle == null) {
            BridgeLog.info("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
            try {
                wasHandled = this.bridge.cordovaPlugins.handlePermissionResult(requestCode, permissions, grantResults);
            }
            catch (JSONException thrown) {
                BridgeLog.info("Error on Cordova plugin permissions request " + thrown.getMessage());
            }
        }
        else if (pluginHandle.permissionState == null) {
            pluginHandle.instance.handleRequestPermissionsResult(requestCode, permissions, grantResults);
            wasHandled = true;
        }
        if (!wasHandled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (this.bridge == null) {
            return;
        }
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnRestart();
        }
        BridgeLog.info("App restarted");
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.bridge == null) {
            return;
        }
        final AppStateHolder appState = this.bridge.appState;
        // Marks the app active and fires the app-state change before plugins resume, so AppPlugin
        // listeners see the new state first.
        appState.active = true;
        final AppPluginRef pluginRef = (AppPluginRef) appState.pluginRef;
        if (pluginRef != null) {
            AppPlugin.fireAppStateChange(pluginRef.appPlugin, Boolean.TRUE);
        }
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnResume();
        }
        if (this.bridge.handler != null) {
            final PluginHost bridge = this.bridge;
            // Cordova resume gets the KeepRunning flag, which defaults to true.
            bridge.handler.handleResume(bridge.config.getBoolean("KeepRunning", true));
        }
        BridgeLog.info("App resumed");
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.bridge == null) {
            return;
        }
        BridgeLog.info("Saving instance state!");
        // Only the bridge's pending call is persisted, and only if its plugin returns a non-null
        // Bundle; the four keys written here are the ones initBridge reads back on recreation.
        if (this.bridge.lastPluginCall != null) {
            final String pluginId = this.bridge.lastPluginCall.pluginId;
            final String methodName = this.bridge.lastPluginCall.methodName;
            final PluginHandle pluginHandle = this.bridge.plugins.get(pluginId);
            if (pluginHandle != null) {
                final Bundle saveInstanceState = pluginHandle.instance.saveInstanceState();
                if (saveInstanceState != null) {
                    outState.putString("capacitorLastActivityPluginId", pluginId);
                    outState.putString("capacitorLastActivityPluginMethod", methodName);
                    outState.putString("capacitorLastPluginCallOptions", this.bridge.lastPluginCall.options.toString());
                    outState.putBundle("capacitorLastPluginCallBundle", saveInstanceState);
                }
                else {
                    BridgeLog.warn("Couldn't save last " + pluginId + "'s Plugin " + methodName + " call");
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        ++this.startedCount;
        if (this.bridge == null) {
            return;
        }
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnStart();
        }
        if (this.bridge.handler != null) {
            this.bridge.handler.handleStart();
        }
        BridgeLog.info("App started");
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.bridge == null) {
            return;
        }
        // Math.max keeps the count from going negative; on reaching 0 the app is marked inactive
        // and the false state change fires before plugins stop.
        this.startedCount = Math.max(0, this.startedCount - 1);
        if (this.startedCount == 0) {
            final AppStateHolder appState = this.bridge.appState;
            appState.active = false;
            final AppPluginRef pluginRef = (AppPluginRef) appState.pluginRef;
            if (pluginRef != null) {
                AppPlugin.fireAppStateChange(pluginRef.appPlugin, Boolean.FALSE);
            }
        }
        for (final PluginHandle pluginHandle : this.bridge.plugins.values()) {
            pluginHandle.instance.handleOnStop();
        }
        if (this.bridge.handler != null) {
            this.bridge.handler.handleStop();
        }
        BridgeLog.info("App stopped");
    }

    /**
     * Calls the superclass onCreate itself, which onCreate relies on, then builds the bridge in a
     * fixed order: layout, plugin classes, Cordova config and web view, PluginHost, and finally
     * restoring the last call.
     */
    public final void initBridge(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pluginConfig.savedState = savedInstanceState;
        // A cast, not a copy: this is pluginConfig.pluginClasses itself, so the classes onCreate
        // added stay first and the loaded ones are appended to them.
        final ArrayList<Class<? extends Plugin>> initialPlugins = (ArrayList<Class<? extends Plugin>>) this.pluginConfig.pluginClasses;
        this.getApplication().setTheme(R.style.AppTheme_NoActionBar);
        this.setTheme(R.style.AppTheme_NoActionBar);
        try {
            // If inflation throws, the no_webview layout is shown and bridge stays null.
            this.setContentView(R.layout.capacitor_bridge_layout_main);
        }
        catch (Exception ignored) {
            this.setContentView(R.layout.no_webview);
            return;
        }
        final TaggedHolder loader = new TaggedHolder(16, this.getAssets());
        try {
            // Plugin classes listed in the app assets are appended; a PluginException is logged,
            // and setup goes on with the classes already in the list.
            for (final Object pluginClass : loader.loadPluginClasses()) {
                initialPlugins.add((Class<? extends Plugin>)pluginClass);
            }
        }
        catch (PluginException ex) {
            BridgeLog.error("Error loading plugins.", ex);
        }
        BridgeLog.info("Starting BridgeActivity");
        for (final Object pluginClass : this.plugins) {
            initialPlugins.add((Class<? extends Plugin>)pluginClass);
        }
        final ConfigXmlParser parser = new ConfigXmlParser();
        final MainActivity activity = (MainActivity)this.pluginConfig.activity;
        // The Cordova config XML supplies the plugin entries and config used to initialise the
        // Cordova web view below.
        parser.parse(activity.getApplicationContext());
        final CordovaConfig cordovaConfig = parser.cordovaConfig;
        final MockCordovaInterfaceImpl cordovaInterface = new MockCordovaInterfaceImpl(activity);
        final Bundle bundle = (Bundle)this.pluginConfig.savedState;
        if (bundle != null) {
            // The Cordova interface restores its own saved state before the web view and plugin
            // manager are initialised with it.
            cordovaInterface.restoreInstanceState(bundle);
        }
        final WebView webView = activity.findViewById(R.id.webview);
        final MockCordovaWebViewImpl cordovaWebView = new MockCordovaWebViewImpl(activity.getApplicationContext());
        cordovaWebView.init(cordovaInterface, parser.pluginEntries, cordovaConfig, webView);
        final CordovaPluginManager pluginManager = cordovaWebView.getPluginManager();
        // The plugin manager is handed back to the interface before the PluginHost is built with
        // both.
        cordovaInterface.onCordovaInit(pluginManager);
        final PluginHost bridge = new PluginHost((MainActivity)this.pluginConfig.activity, webView, initialPlugins, this.pluginConfig.pluginInstances, cordovaInterface, pluginManager, cordovaConfig);
        if (webView instanceof CapacitorWebView) {
            ((CapacitorWebView)webView).setBridge(bridge);
        }
        // The Cordova web view is the handler that later receives the start, stop, pause, resume,
        // new-intent and destroy calls.
        bridge.handler = cordovaWebView;
        bridge.webViewPlugins = this.pluginConfig.webViewPlugins;
        final Bundle restored = (Bundle)this.pluginConfig.savedState;
        if (restored != null) {
            final String pluginId = restored.getString("capacitorLastActivityPluginId");
            final String methodName = restored.getString("capacitorLastActivityPluginMethod");
            final String optionsJson = restored.getString("capacitorLastPluginCallOptions");
            if (pluginId != null) {
                if (optionsJson != null) {
                    try {
                        // The rebuilt call uses callback id -1 and the persisted options JSON; a
                        // parse error is logged and lastPluginCall stays unset.
                        bridge.lastPluginCall = new PluginCall(bridge.callbacks, pluginId, "-1", methodName, new JsonObjectWrapper(optionsJson));
                    }
                    catch (JSONException thrown) {
                        BridgeLog.error("Unable to restore plugin call, unable to parse persisted JSON object", thrown);
                    }
                }
                final Bundle lastCallBundle = restored.getBundle("capacitorLastPluginCallBundle");
                final PluginHandle pluginHandle = bridge.plugins.get(pluginId);
                // Plugin state is restored only when both the Bundle and the plugin are present;
                // otherwise a warning is logged.
                if (lastCallBundle != null && pluginHandle != null) {
                    pluginHandle.instance.restoreState(lastCallBundle);
                }
                else {
                    BridgeLog.warn("Unable to restore last plugin call");
                }
            }
        }
        // Assigned only after all wiring; the launch intent is then passed through onNewIntent so
        // plugins and the Cordova handler receive it.
        this.bridge = bridge;
        this.onNewIntent(this.getIntent());
    }
}
