/*
 * Robolectric tests that drive the app's bridge through a WebApp harness: calls go in as plugin
 * id, method and JSON options, replies come back as JSON with success, pluginId and error fields,
 * and event listeners collect into lists.
 */
package place.hike.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.WebApp;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PromiseMethod;
import unnamed.RequestPermissions;

/** Calls through the JavaScript interface, their replies and events; downloads. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** A plugin whose method fails, handed to the bridge as the app's own plugin instances are. */
    @RequestPermissions(name = "Failing")
    public static final class FailingPlugin extends Plugin {
        /**
         * Every call throws, so the test sees how the bridge reports a method that throws instead
         * of rejecting.
         */
        @PromiseMethod
        public void fail(PluginCall call) {
            throw new IllegalStateException("broken");
        }
    }

    @Test
    public void aCallIsResolvedOrRejectedThroughTheJavaScriptInterface() throws Exception {
        WebApp app = new WebApp();
        // A non-empty text is resolved and the reply names the plugin; the same call with an empty
        // text is rejected with the message "no text".
        JSONObject resolved = app.call("HikeApp", "shareText", new JSONObject().put("text", "A walk"));
        assertTrue(resolved.getBoolean("success"));
        assertEquals("HikeApp", resolved.getString("pluginId"));
        JSONObject rejected = app.call("HikeApp", "shareText", new JSONObject().put("text", ""));
        assertFalse(rejected.getBoolean("success"));
        assertEquals("no text", rejected.getJSONObject("error").getString("message"));
    }

    @Test
    public void anEventReachesEveryListenerOfIt() throws Exception {
        WebApp app = new WebApp();
        List<JSONObject> first = app.events("App", "appStateChange");
        List<JSONObject> second = app.events("App", "appStateChange");
        // Two listeners subscribe to the same event; after the activity is paused and stopped,
        // each must receive exactly one event within 5000 ms.
        app.pump();
        app.controller.pause().stop();
        assertTrue(app.until(() -> first.size() == 1 && second.size() == 1, 5000));
    }

    @Test
    public void unknownPluginsAndMethodsAndFailingMethodsAreRejected() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ((java.util.ArrayList) controller.get().pluginConfig.pluginInstances).add(new FailingPlugin());
        // The failing plugin joins the instance list before setup runs the activity's lifecycle.
        controller.setup();
        WebApp app = new WebApp(controller);
        // Three rejections: an unknown plugin with a fixed message, an unknown method on a real
        // plugin, and a method that throws.
        assertEquals("Plugin Nope is not implemented", app.call("Nope", "x", null).getJSONObject("error").getString("message"));
        assertFalse(app.call("HikeApp", "nope", null).getBoolean("success"));
        assertFalse(app.call("Failing", "fail", null).getBoolean("success"));
    }

    @Test
    public void aDownloadIsHandedToTheSystem() {
        WebApp app = new WebApp();
        // The arguments are URL, user agent, an empty content disposition, MIME type and a length
        // of 10; the system should get a VIEW intent with that URL and type.
        shadowOf(app.webView).getDownloadListener().onDownloadStart("https://trails.example/t.gpx", "ua", "", "application/gpx+xml", 10);
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://trails.example/t.gpx", started.getDataString());
        assertEquals("application/gpx+xml", started.getType());
    }
}
