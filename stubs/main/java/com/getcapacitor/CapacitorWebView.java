// Stand-in for Capacitor's com.getcapacitor.CapacitorWebView (the bridge's WebView class); only what MainActivity calls.
package com.getcapacitor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import unnamed.PluginHost;

/** A WebView that knows its bridge. */
public class CapacitorWebView extends WebView {
    public PluginHost bridge;

    public CapacitorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBridge(PluginHost bridge) {
        this.bridge = bridge;
    }
}
