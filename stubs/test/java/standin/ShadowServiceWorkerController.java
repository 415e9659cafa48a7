/*
 * Stand-in for the system WebView's service worker controller, which Robolectric does not provide: it keeps the client
 * the app registers, so the web layer stand-in and the tests can ask it for URLs as the service worker would.
 */
package standin;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadows ServiceWorkerController.getInstance() with one controller that records its client. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    public static final Controller INSTANCE = new Controller();

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return INSTANCE;
    }

    /** The controller: the client last set. */
    public static final class Controller extends ServiceWorkerController {
        public volatile ServiceWorkerClient client;

        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
            return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient client) {
            this.client = client;
        }
    }
}
