/*
 * Performs one CoreAndroid web view action when run, chosen by actionId. Id 0 posts a spinner stop
 * message through the plugin manager, 1 clears the cache, 2 clears history, and every other id
 * goes back in history.
 */
package unnamed;

import org.apache.cordova.CoreAndroid;

/**
 * Deferred CoreAndroid web view actions, selected by id.
 */
public final class CoreAndroidAction implements Runnable {
    public final int actionId;

    public final CoreAndroid android;

    public CoreAndroidAction(CoreAndroid android, int actionId) {
        this.actionId = actionId;
        this.android = android;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                {
                    android.webView.getPluginManager().postMessage("spinner", "stop");
                    break;
                }
            case 1:
                android.webView.clearCache();
                break;
            case 2:
                android.webView.clearHistory();
                break;
            default:
                android.webView.backHistory();
                break;
        }
    }
}
