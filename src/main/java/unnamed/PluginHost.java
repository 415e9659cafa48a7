package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.cordova.MockCordovaInterfaceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The bridge: it loads the plugins, runs their calls on its own thread and links them to the WebView. */
public final class PluginHost {
    public final Activity activity;
    public final WebView webView;
    public WebViewClient webViewClient;
    // Plugin handles by plugin id, in load order.
    public final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
    // The call whose plugin started an activity for a result (on the plugin thread; the result comes on the main thread).
    public volatile PluginCall lastPluginCall;
    public final MockCordovaInterfaceImpl cordovaPlugins;
    public final CordovaPluginManager cordovaPluginManager;
    public final CordovaConfig config;
    // Plugin calls run on this thread, off the main thread.
    public final HandlerThread handlerThread;
    public final Handler taskHandler;
    // The Cordova web view's lifecycle; MainActivity sets it.
    public CapacitorHandler handler;
    public final AppStateHolder appState = new AppStateHolder();
    public final MessageHandler callbacks;
    public List webViewPlugins = new ArrayList();
    // Kept-alive calls by callbackId.
    public final Map<String, PluginCall> savedCalls = new ConcurrentHashMap<>();
    // Each plugin's activity results come back with its own request code, the same after the activity is recreated.
    private static final int REQUEST_CODE_BASE = 0x4850;

    public PluginHost(Activity activity, WebView webView, ArrayList<Class<? extends Plugin>> pluginClasses, ArrayList pluginInstances,
            MockCordovaInterfaceImpl cordovaPlugins, CordovaPluginManager cordovaPluginManager, CordovaConfig config) {
        this.activity = activity;
        this.webView = webView;
        this.cordovaPlugins = cordovaPlugins;
        this.cordovaPluginManager = cordovaPluginManager;
        this.config = config;
        this.handlerThread = new HandlerThread("CapacitorPlugins");
        this.handlerThread.start();
        this.taskHandler = new Handler(this.handlerThread.getLooper());
        this.callbacks = new MessageHandler(this);
        this.webViewClient = new WebViewClientImpl(this);
        webView.setWebViewClient(this.webViewClient);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                registerPlugin(pluginClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                BridgeLog.error("Unable to load plugin " + pluginClass.getName(), e);
            }
        }
        for (Object plugin : pluginInstances != null ? pluginInstances : Collections.emptyList()) {
            registerPlugin((Plugin) plugin);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this.callbacks, "androidBridge");
        if (config.launchUrl != null) {
            webView.loadUrl(config.launchUrl);
        }
    }

    /** A later plugin with an id already loaded is skipped, so a class listed twice loads once. */
    private void registerPlugin(Plugin plugin) {
        try {
            PluginHandle handle = new PluginHandle(this, plugin, REQUEST_CODE_BASE + plugins.size());
            if (plugins.containsKey(handle.pluginId)) {
                BridgeLog.warn("Plugin " + handle.pluginId + " is already loaded");
                return;
            }
            plugins.put(handle.pluginId, handle);
            plugin.load();
        } catch (PluginException e) {
            BridgeLog.error("Unable to load plugin " + plugin.getClass().getName(), e);
        }
    }

    /** The plugin that started the activity or permission request with this request code, or null. */
    public PluginHandle pluginForRequestCode(int requestCode) {
        for (PluginHandle handle : plugins.values()) {
            if (handle.requestCode == requestCode) {
                return handle;
            }
        }
        return null;
    }
}
