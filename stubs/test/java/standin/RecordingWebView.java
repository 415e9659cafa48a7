/*
 * Stand-in for the web layer's side of the WebView under Robolectric: records every script the bridge evaluates,
 * so the web layer stand-in and the tests read all replies and events, not only the last one.
 */
package standin;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A ShadowWebView that keeps every evaluated script in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final ConcurrentLinkedQueue<String> SCRIPTS = new ConcurrentLinkedQueue<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        SCRIPTS.add(script);
    }
}
