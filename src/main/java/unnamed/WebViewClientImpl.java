package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The bridge WebView's client: its requests are answered offline the same way as the service worker's. */
public final class WebViewClientImpl extends WebViewClient {
    public final PluginHost bridge;
    private ServiceWorkerClientImpl offline;

    public WebViewClientImpl(PluginHost bridge) {
        this.bridge = bridge;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Built on the first request, so the stores are opened only when the WebView loads.
        synchronized (this) {
            if (offline == null) {
                offline = new ServiceWorkerClientImpl(bridge.activity, OfflineMapCache.getInstance(bridge.activity),
                        OfflineRegionManager.getInstance(bridge.activity));
            }
        }
        return offline.shouldInterceptRequest(request);
    }
}
