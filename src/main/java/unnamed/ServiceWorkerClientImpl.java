package unnamed;

import android.app.Activity;
import android.webkit.ServiceWorkerClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/** Answers the service worker's requests from the saved offline maps, then from the offline regions. */
public final class ServiceWorkerClientImpl extends ServiceWorkerClient {
    public final Activity activity;
    public final OfflineMapCache offlineMaps;
    public final OfflineRegionManager offlineRegions;

    public ServiceWorkerClientImpl(Activity activity, OfflineMapCache offlineMaps, OfflineRegionManager offlineRegions) {
        this.activity = activity;
        this.offlineMaps = offlineMaps;
        this.offlineRegions = offlineRegions;
    }

    /** null lets the network answer. */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        WebResourceResponse response = offlineMaps.interceptRequest(request);
        return response != null ? response : offlineRegions.shouldInterceptRequest(request);
    }
}
