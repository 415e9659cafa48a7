/*
 * Drives the HealthConnect plugin through a WebApp and checks it against a HealthConnectService
 * whose granted set and records list the tests can read and change. install registers the Health
 * Connect package and fills the granted set, and present runs it before the app is built. Every
 * reply goes through data, which fails unless success is true. status reports available and
 * whether all four permissions in ALL are held. requestPermission starts a permission screen whose
 * answer resolves the posted call. saveWalk turns a JSON list of fixes into records read back from
 * service.records. Two tests overwrite SDK_INT and restore it in finally, so later tests see the
 * real level.
 */
package place.hike.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.HealthConnectService;
import standin.WebApp;
import unnamed.Ascent;
import unnamed.Distance;
import unnamed.GpsFix;
import unnamed.Walk;

/** HealthConnect.status, requestPermission and saveWalk through the bridge, against the service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HealthConnectPluginTest {
    private static final String H = "android.permission.health.";
    /**
     * The order matters: the permission request must carry exactly this array in this order. Index
     * 1 is the distance permission that the refused-write test leaves out.
     */
    private static final String[] ALL = {H + "WRITE_EXERCISE", H + "WRITE_DISTANCE", H + "WRITE_ELEVATION_GAINED", H + "WRITE_EXERCISE_ROUTE"};

    /**
     * Set by install. It stays null in a test that builds its WebApp first, until that test calls
     * install.
     */
    private HealthConnectService service;

    /** Health Connect installed, with these permissions granted, and the app started. */
    private WebApp present(String... granted) {
        install(granted);
        return new WebApp();
    }

    private void install(String... granted) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.apps.healthdata";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // The plugin sees later changes to granted without a restart: the status test adds a
        // fourth permission after start and the next status call reports it.
        service = HealthConnectService.getOrCreate(RuntimeEnvironment.getApplication());
        service.granted.addAll(Arrays.asList(granted));
    }

    /**
     * Times are epoch milliseconds. A test adds ele to a fix on its own.
     */
    private static JSONObject fix(long time, double lat, double lon) throws Exception {
        return new JSONObject().put("time", time).put("lat", lat).put("lon", lon);
    }

    private static JSONObject walk(Object... fixes) throws Exception {
        return new JSONObject().put("fixes", new JSONArray(fixes));
    }

    private static JSONObject data(JSONObject reply) throws Exception {
        // The reply text is the assertion message, so a failed call shows its error.
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("data");
    }

    @Test
    public void statusTellsWhetherEveryPermissionIsGranted() throws Exception {
        // With three of the four granted, available is true because the package is installed, but
        // granted stays false until ALL[3] is added.
        WebApp app = present(ALL[0], ALL[1], ALL[2]);
        JSONObject status = data(app.call("HealthConnect", "status", null));
        assertTrue(status.getBoolean("available"));
        assertFalse(status.getBoolean("granted"));
        service.granted.add(ALL[3]);
        assertTrue(data(app.call("HealthConnect", "status", null)).getBoolean("granted"));
    }

    @Test
    public void theRequestStartsThePermissionScreenAndItsAnswerResolves() throws Exception {
        WebApp app = present();
        // post returns the call id at once, and until polls for up to 5000 ms for the activity to
        // be launched.
        String id = app.post("HealthConnect", "requestPermission", null);
        assertTrue(app.until(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null, 5000));
        Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", request.getAction());
        assertEquals(Arrays.asList(ALL), Arrays.asList(request.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")));
        // Each grant result 0 is PERMISSION_GRANTED, and the result code -1 passed below is
        // RESULT_OK, so all four come back granted.
        Intent answer = new Intent().putExtra("androidx.activity.result.contract.extra.PERMISSIONS", ALL)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, 0, 0, 0});
        shadowOf(app.activity).receiveResult(request, -1, answer);
        assertTrue(data(app.await(id, 5000)).getBoolean("granted"));
    }

    @Test
    public void beforeSdk34TheHealthConnectAppAsksAndAPartialGrantIsNotGranted() throws Exception {
        WebApp app = present();
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 33 the request goes to the Health Connect app itself, as the asserted action and
        // package show.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            String id = app.post("HealthConnect", "requestPermission", null);
            assertTrue(app.until(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null, 5000));
            Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
            assertEquals("androidx.health.ACTION_REQUEST_PERMISSIONS", request.getAction());
            assertEquals("com.google.android.apps.healthdata", request.getPackage());
            // Only ALL[0] comes back in granted_permissions_string, so three are still missing and
            // granted is false.
            shadowOf(app.activity).receiveResult(request, -1, new Intent().putExtra("granted_permissions_string", new String[] {ALL[0]}));
            assertFalse(data(app.await(id, 5000)).getBoolean("granted"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aWalkIsWrittenWithItsSortedRouteDistanceAndAscent() throws Exception {
        WebApp app = present(ALL);
        // Times 3000, 1000, 2000 and 1000 are sorted and reduced to one fix per time. The first
        // fix at 1000 (47.0, 8.0) is kept and (46.0, 7.0) is dropped, leaving 1000, 2000, 3000.
        // The ele of 512.5 belongs to the 2000 fix, so it ends up at route index 1.
        JSONObject options = walk(fix(3000, 47.02, 8.02), fix(1000, 47.0, 8.0), fix(2000, 47.01, 8.01).put("ele", 512.5), fix(1000, 46.0, 7.0))
                .put("name", "Rigi").put("distance", 2400.0).put("up", 180.0);
        assertTrue(data(app.call("HealthConnect", "saveWalk", options)).getBoolean("saved"));
        // The three records come in this order: the walk, then its distance, then its ascent.
        assertEquals(3, service.records.size());
        Walk walk = (Walk) service.records.get(0);
        assertEquals("Rigi", walk.title);
        List<Long> times = new ArrayList<>();
        for (GpsFix fix : walk.route.route) {
            times.add(fix.time.toEpochMilli());
        }
        // One fix a time, the first given for a time kept.
        assertEquals(Arrays.asList(1000L, 2000L, 3000L), times);
        assertEquals(47.0, walk.route.route.get(0).latitude, 0);
        assertEquals(512.5, walk.route.route.get(1).altitude.meters, 0);
        // Start and end are the first and last fixes after sorting, not the first and last given.
        assertEquals(1000L, walk.startTime.toEpochMilli());
        assertEquals(3000L, walk.endTime.toEpochMilli());
        assertEquals(2400.0, ((Distance) service.records.get(1)).distance.meters, 0);
        assertEquals(180.0, ((Ascent) service.records.get(2)).elevation.meters, 0);
    }

    @Test
    public void underTwoUsableFixesSavesNothing() throws Exception {
        WebApp app = present(ALL);
        // Duplicate times collapse to one fix; a fix without time is at the epoch; an entry that is no object is skipped.
        for (JSONObject options : new JSONObject[] {walk(fix(1000, 47, 8), fix(1000, 47.1, 8.1)),
                walk(new JSONObject().put("lat", 47).put("lon", 8), new JSONObject().put("lat", 47.1).put("lon", 8.1)),
                walk(fix(1000, 47, 8), "x"), walk(fix(1000, 47, 8))}) {
            // Each of the four walks ends with one usable fix, so saved is false rather than the
            // call failing.
            assertFalse(data(app.call("HealthConnect", "saveWalk", options)).getBoolean("saved"));
        }
        // A fix without lat or lon is no route location: the call fails.
        JSONObject noLat = walk(fix(1000, 47, 8), new JSONObject().put("time", 2000).put("lon", 8.1));
        // A missing lat makes the call itself fail instead of answering saved false.
        assertFalse(app.call("HealthConnect", "saveWalk", noLat).getBoolean("success"));
        assertTrue(service.records.isEmpty());
    }

    @Test
    public void aBlankNameAndNoDistanceOrClimbWriteTheWalkAlone() throws Exception {
        WebApp app = present(ALL);
        // A name of only spaces gives a null title. A distance of 0 and a climb of -5 add no
        // distance or ascent record, so only the walk is written.
        JSONObject options = walk(fix(1000, 47, 8), fix(2000, 47.1, 8.1)).put("name", "  ").put("distance", 0).put("up", -5);
        assertTrue(data(app.call("HealthConnect", "saveWalk", options)).getBoolean("saved"));
        assertEquals(1, service.records.size());
        assertNull(((Walk) service.records.get(0)).title);
    }

    @Test
    public void aWriteRefusedForAMissingPermissionSavesNothing() throws Exception {
        // The distance permission ALL[1] is left out while a distance is given. The refused write
        // leaves no record at all, not even the walk.
        WebApp app = present(ALL[0], ALL[2], ALL[3]);
        JSONObject options = walk(fix(1000, 47, 8), fix(2000, 47.1, 8.1)).put("distance", 120.0).put("up", 10.0);
        assertFalse(data(app.call("HealthConnect", "saveWalk", options)).getBoolean("saved"));
        assertTrue(service.records.isEmpty());
    }

    @Test
    public void unavailableWithoutThePackageOrBelowSdk28() throws Exception {
        // Without install the package is absent. status is unavailable, and requestPermission
        // answers granted false without launching any activity.
        WebApp app = new WebApp();
        JSONObject status = data(app.call("HealthConnect", "status", null));
        assertFalse(status.getBoolean("available"));
        assertFalse(status.getBoolean("granted"));
        assertFalse(data(app.call("HealthConnect", "requestPermission", null)).getBoolean("granted"));
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
        install(ALL);
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 27 the plugin reports unavailable and saves nothing, even with the package
        // installed and every permission granted.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            assertFalse(data(app.call("HealthConnect", "status", null)).getBoolean("available"));
            JSONObject options = walk(fix(1000, 47, 8), fix(2000, 47.1, 8.1));
            assertFalse(data(app.call("HealthConnect", "saveWalk", options)).getBoolean("saved"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(service.records.isEmpty());
    }

    @Test
    public void destroyCancelsTheScopeSoNoTaskRuns() throws Exception {
        WebApp app = present(ALL);
        // Destroying the plugin cancels its task scope, so the status call posted afterwards never
        // answers and await returns null after 1000 ms.
        app.activity.bridge.plugins.get("HealthConnect").instance.handleOnDestroy();
        assertNull(app.await(app.post("HealthConnect", "status", null), 1000));
    }
}
