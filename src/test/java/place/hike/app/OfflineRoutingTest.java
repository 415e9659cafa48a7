/*
 * Drives region downloads and route requests through a web app and a local map server, both
 * rebuilt in setUp from files written to a temporary folder. download starts a region download and
 * blocks until the newest progress event leaves the running state. fetch hands a GET request to
 * the service worker client: null means the request goes to the network, and a response means the
 * phone answered it. online sets the active network's capabilities, so a test can choose validated
 * internet or internet without validation. The last tests call RouteRequestHandler, RouteResult
 * and RouteResponse directly.
 */
package place.hike.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.MapServer;
import standin.RegionData;
import standin.RouteData;
import standin.ShadowServiceWorkerController;
import standin.WebApp;
import unnamed.OfflineRegionManager;
import unnamed.RouteRequestHandler;
import unnamed.RouteResponse;
import unnamed.RouteResult;
import unnamed.RouteSink;
import unnamed.SegmentCodec;
import unnamed.SegmentHeader;
import unnamed.SegmentReader;

/** Region downloads with routing on (segments and profiles fetched), and routes answered offline; against the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRoutingTest {
    /**
     * Two waypoints about 9.4 km apart, both inside LAKE; %7C is the encoded | that separates
     * points.
     */
    private static final String ROUTE = "https://trail-maps.example/brouter?lonlats=10.05,47.05%7C10.15,47.1&profile=hiking";
    /**
     * Region box as [west, south, east, north] in degrees, inside the E10_N45 segment that setUp
     * writes.
     */
    private static final String LAKE = "[10.0,47.0,10.2,47.15]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File site;
    private WebApp app;

    @Before
    public void setUp() throws Exception {
        // The region manager is one per process; each test has its own app files.
        OfflineRegionManager.instance = null;
        site = tmp.newFolder("site");
        RegionData.write(site);
        // Only segment E10_N45 is written here, so a test that needs another segment writes it
        // under routing/segments itself.
        RouteData.write(site, "E10_N45");
        MapServer.start(site);
        app = new WebApp();
    }

    private JSONObject download(String id, String bbox) throws Exception {
        // The list is taken before the call, and the wait below reads it again on each check, so
        // progress events sent during the download land in it.
        List<JSONObject> events = app.events("OfflineRegions", "progress");
        JSONObject region = new JSONObject("{\"id\":\"" + id + "\",\"bbox\":" + bbox + "}");
        app.call("OfflineRegions", "download", new JSONObject().put("region", region).put("origin", "https://trails.example"));
        // Polls until the newest event has a state other than running, such as done, and fails if
        // that takes longer than the 60_000 limit.
        assertTrue(app.until(() -> !events.isEmpty() && !"running".equals(events.get(events.size() - 1).optString("state")), 60_000));
        return events.get(events.size() - 1);
    }

    /**
     * A bare GET with no headers that is not for the main frame, so only the URL decides whether
     * the client intercepts it.
     */
    private static WebResourceResponse fetch(String url) {
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        return ShadowServiceWorkerController.INSTANCE.client.shouldInterceptRequest(request);
    }

    private static String text(InputStream in) throws Exception {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Both cases report internet; online(false) only leaves out validation, and the tests expect
     * that state to count as offline.
     */
    private void online(boolean validated) {
        ConnectivityManager manager = app.activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), caps);
    }

    @Test
    public void aRoutedRegionFetchesItsSegmentCellsAndProfiles() throws Exception {
        JSONObject plan = app.call("OfflineRegions", "plan", new JSONObject().put("region", new JSONObject("{\"id\":\"lake\",\"bbox\":" + LAKE + "}"))
                .put("origin", "https://trails.example")).getJSONObject("data");
        JSONObject segment = plan.getJSONArray("segments").getJSONObject(0);
        File served = new File(site, "routing/segments/E10_N45.rd5");
        assertEquals("E10_N45.rd5", segment.getString("name"));
        assertTrue(segment.getBoolean("cells"));
        // Fetching cell by cell must cost under a tenth of the whole file, so the planned bytes
        // must lie between 0 and served.length() / 10.
        assertTrue(segment.getLong("bytes") > 0 && segment.getLong("bytes") < served.length() / 10);
        assertEquals("done", download("lake", LAKE).getString("state"));
        File regions = new File(app.activity.getFilesDir(), "offline-regions");
        File installed = new File(regions, "segments/E10_N45.rd5");
        assertTrue(installed.length() < served.length() / 10);
        assertTrue(new File(regions, "profiles/lookups.dat").isFile() && new File(regions, "profiles/hiking.brf").isFile());

        // A second region in the same segment: the installed file then holds both regions' cells.
        assertEquals("done", download("ridge", "[10.25,47.1,10.5,47.3]").getString("state"));
        try (SegmentReader reader = new SegmentReader(installed)) {
            SegmentHeader header = SegmentCodec.readIndex(reader, null);
            // Each box is a region's box grown by 0.1 degree on every side; for example, lake's
            // longitudes 10.0 to 10.2 become 9.9 to 10.3.
            BitSet both = SegmentCodec.cellsIn(header.grid, "E10_N45.rd5",
                    List.of(new double[]{9.9, 46.9, 10.3, 47.25}, new double[]{10.15, 47.0, 10.6, 47.4}));
            // A cell with a nonzero length is stored, so stored cells must equal the cells in
            // either box: the second download kept lake's cells and added none outside both boxes.
            for (int cell = 0; cell < header.cellLengths.length; cell++) {
                assertEquals("cell " + cell, both.get(cell), header.cellLengths[cell] > 0);
            }
        }
    }

    @Test
    public void aSegmentThatCannotBeReadCellByCellIsFetchedWhole() throws Exception {
        // Random bytes from a fixed seed give a file with no readable cell index that is the same
        // on every run.
        byte[] plain = new byte[5000];
        new Random(5).nextBytes(plain);
        Files.write(new File(site, "routing/segments/E5_N45.rd5").toPath(), plain);
        assertEquals("done", download("alps", "[5.1,45.1,5.3,45.3]").getString("state"));
        File installed = new File(app.activity.getFilesDir(), "offline-regions/segments/E5_N45.rd5");
        // Byte-for-byte equality shows that the file was copied whole rather than cut into cells.
        assertTrue(Arrays.equals(plain, Files.readAllBytes(installed.toPath())));
    }

    @Test
    public void aRouteInsideARoutedRegionIsAnsweredOffline() throws Exception {
        download("lake", LAKE);
        online(false);
        WebResourceResponse response = fetch(ROUTE);
        assertEquals("1", response.getResponseHeaders().get("X-Offline-Route"));
        JSONObject feature = new JSONObject(text(response.getData())).getJSONArray("features").getJSONObject(0);
        JSONArray line = feature.getJSONObject("geometry").getJSONArray("coordinates");
        assertEquals("[[10.05,47.05],[10.15,47.1]]", line.toString());
        // About 5.56 km north and 7.58 km east at latitude 47.07 give roughly 9.40 km of straight
        // line, with 30 m of tolerance.
        assertEquals(9395, feature.getJSONObject("properties").getInt("track-length"), 30);
        // Outside the region, or with a profile the phone lacks: the network answers.
        assertNull(fetch("https://trail-maps.example/brouter?lonlats=10.05,47.05%7C10.45,47.25&profile=hiking"));
        assertNull(fetch("https://trail-maps.example/brouter?lonlats=10.05,47.05%7C10.15,47.1&profile=cycling"));
    }

    @Test
    public void segmentNamesFollowTheLowerLeftCornerInEveryQuadrant() {
        // Each coordinate is floored to a multiple of 5: -3.2 gives -5 (W5), -0.5 gives -5 (S5),
        // -5.1 gives -10 (S10), and 0.0 counts as east and north.
        assertEquals("E5_N45.rd5", RouteRequestHandler.tileName(5.2, 45.9));
        assertEquals("W5_N45.rd5", RouteRequestHandler.tileName(-3.2, 45.9));
        assertEquals("E10_S5.rd5", RouteRequestHandler.tileName(12.0, -0.5));
        assertEquals("W5_S10.rd5", RouteRequestHandler.tileName(-0.1, -5.1));
        assertEquals("E0_N0.rd5", RouteRequestHandler.tileName(0.0, 0.0));
    }

    @Test
    public void routeDataNeedsProfileLookupsTwoPointsInsideAndTheirSegments() throws Exception {
        File segments = tmp.newFolder("segments");
        File profiles = tmp.newFolder("profiles");
        // Empty folders, so each assertion below controls exactly which files exist.
        RouteRequestHandler routes = new RouteRequestHandler(segments, profiles, 64);
        routes.coverageBoxes = new ArrayList<>(List.of(new double[]{10.0, 47.0, 10.2, 47.2}));
        String points = "10.05,47.05|10.1,47.1";
        // One-byte files: only their presence counts here, not their content.
        Files.write(new File(profiles, "hiking.brf").toPath(), new byte[1]);
        Files.write(new File(segments, "E10_N45.rd5").toPath(), new byte[1]);
        assertFalse("no lookups.dat", routes.hasRouteData(points, "hiking"));
        Files.write(new File(profiles, "lookups.dat").toPath(), new byte[1]);
        assertTrue(routes.hasRouteData(points, "hiking"));
        assertFalse("bad profile name", routes.hasRouteData(points, "../hiking"));
        assertFalse("no such profile", routes.hasRouteData(points, "cycling"));
        // Fewer than two points, or a coordinate that is not a number, gives false rather than an
        // exception.
        assertFalse("one point", routes.hasRouteData("10.05,47.05", "hiking"));
        assertFalse("malformed", routes.hasRouteData("10.05,47.05|east,47.1", "hiking"));
        assertFalse("outside the boxes", routes.hasRouteData("10.05,47.05|10.3,47.1", "hiking"));
        // With the boxes cleared, the point 5.1,47.1 falls in E5_N45.rd5, which was never written.
        routes.coverageBoxes = null;
        assertFalse("no segment", routes.hasRouteData("10.05,47.05|5.1,47.1", "hiking"));
    }

    @Test
    public void onlineOnlyShortRoutesAreAnsweredOffline() throws Exception {
        download("lake", LAKE);
        // Four legs across the region: about 88 km.
        String longRoute = "https://trail-maps.example/brouter?lonlats=10.0,47.0%7C10.2,47.15%7C10.0,47.0%7C10.2,47.15%7C10.0,47.0&profile=hiking";
        // With validated internet, the 9.4 km ROUTE is still answered on the phone but the roughly
        // 88 km route goes to the network; without validation, even the long route is answered on
        // the phone.
        online(true);
        assertNotNull(fetch(ROUTE));
        assertNull(fetch(longRoute));
        online(false);
        assertNotNull(fetch(longRoute));
    }

    @Test
    public void engineModeAndCancelledRoutesAreRefused() throws Exception {
        download("lake", LAKE);
        RouteRequestHandler routes = OfflineRegionManager.instance.store.routes;
        // route takes only the query string, starting at lonlats, without scheme, host or path.
        RouteResult refused = routes.route("lonlats=10.05,47.05%7C10.15,47.1&profile=hiking&engineMode=2", new RouteSink());
        assertEquals(400, refused.status);
        assertEquals("engineMode is not supported offline", refused.body);
        RouteSink sink = new RouteSink();
        sink.cancelled = true;
        // A sink that is already marked cancelled yields status 499 instead of a route.
        assertEquals(499, routes.route("lonlats=10.05,47.05%7C10.15,47.1&profile=hiking", sink).status);
    }

    @Test
    public void aFailedRouteFallsBackToTheNetworkOnlineAndToItsErrorOffline() throws Exception {
        // Written as site/brouter, so a fallback to the network returns this body.
        Files.write(new File(site, "brouter").toPath(), "{\"from\":\"network\"}".getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.parse(ROUTE);
        RouteResult failed = new RouteResult(400, "no track found");
        // The third argument says whether the phone is online: true replaces the failed result
        // with the network's answer, false passes the error body on. The future is already
        // complete, so no routing runs.
        assertEquals("{\"from\":\"network\"}", text(new RouteResponse(CompletableFuture.completedFuture(failed), new RouteSink(), true, uri)));
        assertEquals("no track found", text(new RouteResponse(CompletableFuture.completedFuture(failed), new RouteSink(), false, uri)));
    }
}
