/*
 * Builds MainActivity, through WebApp or directly through Robolectric controllers, and checks the
 * bridge, the page loaded at start and for deep links, the fallback when no WebView can be made,
 * app-state events across stop and restart, and saving and restoring a call that waits for an
 * activity result. view wraps a URL in an ACTION_VIEW intent for the deep-link cases. NoWebView
 * replaces the WebView constructor only in the test that names it in its Config.
 */
package place.hike.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.RecordingWebView;
import standin.WebApp;
import unnamed.JsonObjectWrapper;
import unnamed.PluginCall;

/** MainActivity: the start, deep links, the lifecycle and the saved call. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void startBuildsTheBridgeWithThePluginsAndLoadsTheStartPage() {
        WebApp app = new WebApp();
        // The plugins are expected in this registration order, read from the bridge's plugin map.
        assertEquals(Arrays.asList("NavNotification", "HikeApp", "HealthConnect", "OfflineMaps", "OfflineRegions", "App"),
                new ArrayList<>(app.activity.bridge.plugins.keySet()));
        assertEquals("https://trails.example/", shadowOf(app.webView).getLastLoadedUrl());
        assertTrue(app.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aViewLinkToTheSiteLoadsThatPageButNotAuthReturnsSignPagesOrHistory() {
        // A path on the start page's own host loads as given.
        assertEquals("https://trails.example/trail/42",
                shadowOf(new WebApp(view("https://trails.example/trail/42")).webView).getLastLoadedUrl());
        // The auth-return page, sign pages, another host and a launch from history all fall back
        // to the start page.
        assertEquals("https://trails.example/",
                shadowOf(new WebApp(view("https://trails.example/app/auth-return?code=1")).webView).getLastLoadedUrl());
        assertEquals("https://trails.example/",
                shadowOf(new WebApp(view("https://trails.example/sign/in")).webView).getLastLoadedUrl());
        assertEquals("https://trails.example/",
                shadowOf(new WebApp(view("https://elsewhere.example/trail/42")).webView).getLastLoadedUrl());
        Intent fromHistory = view("https://trails.example/trail/42").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        assertEquals("https://trails.example/", shadowOf(new WebApp(fromHistory).webView).getLastLoadedUrl());
    }

    /** A device whose WebView cannot be made, so the bridge layout fails to inflate. */
    @Implements(WebView.class)
    public static class NoWebView extends RecordingWebView {
        /**
         * The replaced constructor throws, so inflating the bridge layout fails on its WebView.
         */
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            throw new IllegalStateException("no WebView");
        }
    }

    @Test
    @Config(shadows = NoWebView.class)
    public void withoutAWebViewTheFallbackShowsAndTheActivityLivesOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup ran the full start and the bridge was never made, yet the activity was not torn
        // down.
        assertNull(controller.get().bridge);
        // The fallback text view is the first child of the content view.
        TextView fallback = (TextView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(controller.get().getString(R.string.no_webview), fallback.getText().toString());
        // The rest of the lifecycle must also run without a bridge.
        controller.pause().stop().destroy();
    }

    @Test
    public void theAppStateGoesInactiveOnlyWhenEveryStartIsStopped() throws Exception {
        WebApp app = new WebApp();
        List<JSONObject> changes = app.events("App", "appStateChange");
        // Pending tasks run first, so the first change collected comes from the stop.
        app.pump();
        app.controller.pause().stop();
        app.until(() -> changes.size() == 1, 5000);
        assertFalse(changes.get(0).getBoolean("isActive"));
        assertFalse(app.activity.bridge.appState.active);
        // A full return to the front sends a second event with isActive true.
        app.controller.restart().start().resume();
        app.until(() -> changes.size() == 2, 5000);
        assertTrue(changes.get(1).getBoolean("isActive"));
    }

    @Test
    public void aPendingCallIsSavedAndRestoredWithItsPlugin() throws Exception {
        WebApp app = new WebApp();
        PluginCall call = new PluginCall(app.activity.bridge.callbacks, "HealthConnect", "7", "requestPermission", new JsonObjectWrapper("{\"a\":1}"));
        // The plugin records the call as the activity's last plugin call, with permissionResult as
        // the method that will get the result.
        app.activity.bridge.plugins.get("HealthConnect").instance.startActivityForResult(call, new Intent("x.REQUEST"), "permissionResult");
        Bundle state = new Bundle();
        app.controller.saveInstanceState(state);
        assertEquals("HealthConnect", state.getString("capacitorLastActivityPluginId"));
        assertEquals("requestPermission", state.getString("capacitorLastActivityPluginMethod"));

        // A new activity is built from the saved state. The restored call has callback id -1
        // instead of 7 but keeps its options.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(state);
        PluginCall restored = again.get().bridge.lastPluginCall;
        assertNotNull(restored);
        assertEquals("-1", restored.callbackId);
        assertEquals(1, restored.options.getInt("a"));
        // Its result still reaches the result method the plugin was waiting with.
        WebApp restoredApp = new WebApp(again);
        // A cancelled result with no data still reaches permissionResult, which resolves call -1
        // with granted false.
        again.get().onActivityResult(again.get().bridge.plugins.get("HealthConnect").requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(restoredApp.await("-1", 5000).getJSONObject("data").getBoolean("granted"));
    }
}
