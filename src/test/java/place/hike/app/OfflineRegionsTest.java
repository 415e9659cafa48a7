/*
 * Tests the OfflineRegions plugin and its helper classes. RegionData writes archives and a catalog
 * into a maps folder, and MapServer is started on it. Each app is created and searched once so the
 * catalog is loaded. Plan, download, status, list, checkUpdates, search and remove are then
 * called, and region tiles are requested through the service worker and WebView clients. Downloads
 * run in the background and report through progress events, so tests wait on those with until
 * before reading status or files. The remaining tests call lower-level pieces directly:
 * MapSourceSpec validation, PmTilesUtil tile bounds and directory encoding, PmTilesArchive reads,
 * RangeDownloader's refusal of whole-file answers, and resuming a partial archive download.
 */
package place.hike.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MapServer;
import standin.RegionData;
import standin.ShadowServiceWorkerController;
import standin.WebApp;
import unnamed.AppUtils;
import unnamed.CancelFlag;
import unnamed.HttpStatusException;
import unnamed.MapSourceSpec;
import unnamed.OfflineMapCache;
import unnamed.OfflineRegionManager;
import unnamed.OfflineRegions;
import unnamed.PmTilesArchive;
import unnamed.PmTilesUtil;
import unnamed.RangeDownloader;
import unnamed.TileData;
import unnamed.TileDirectory;

/** OfflineRegions plan, download, list and the rest, and region tiles served offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRegionsTest {
    /**
     * Sent with every plan and download. A plan with the same host on another port still succeeds.
     */
    private static final String ORIGIN = "https://trails.example";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The folder MapServer is started on. Tests add archive versions, catalogs and cell files to
     * it.
     */
    private File maps;

    @Before
    public void serve() throws Exception {
        maps = temp.newFolder("maps");
        // The data is written before the server starts, so the first search already finds the
        // catalog.
        RegionData.write(maps);
        MapServer.start(maps);
        // The manager outlives an app run; each test starts with its own.
        OfflineRegionManager.instance = null;
    }

    // Starts the app and loads the catalog, as the web app's region search does before a plan.
    private WebApp app() throws Exception {
        WebApp app = new WebApp();
        // The test fails here if the catalog cannot be loaded.
        assertTrue(app.call("OfflineRegions", "search", new JSONObject()).getBoolean("success"));
        return app;
    }

    /**
     * bbox is [west, south, east, north] in degrees, matching the tileBounds arguments below.
     * Arrays.toString yields "[10.0, 47.0, ...]", which JSONArray parses. sources is lenient JSON
     * with unquoted names, and every spec carries the style asset.
     */
    private static JSONObject spec(String id, double[] bbox, String sources) throws JSONException {
        return new JSONObject().put("id", id).put("bbox", new JSONArray(Arrays.toString(bbox)))
                .put("sources", new JSONArray(sources)).put("routing", false).put("assets", new JSONArray().put("/map-assets/style.json"));
    }

    /**
     * One source, trails, up to zoom 10, over a small box also used by the bounds loop below.
     */
    private static JSONObject lake() throws JSONException {
        return spec("lake", new double[]{10.0, 47.0, 10.2, 47.15}, "[{name:trails,maxzoom:10}]");
    }

    /**
     * Wraps the spec under region together with the origin, the shape plan and download take.
     */
    private static JSONObject download(JSONObject spec) throws JSONException {
        return new JSONObject().put("region", spec).put("origin", ORIGIN);
    }

    /**
     * optString gives an empty string for absent fields, so events without an id or state simply
     * do not match.
     */
    private static boolean has(List<JSONObject> events, String id, String state) {
        return events.stream().anyMatch(e -> id.equals(e.optString("id")) && state.equals(e.optString("state")));
    }

    @Test
    public void planEstimatesEachSourceAndACancelledPlanRejects() throws Exception {
        WebApp app = app();
        JSONObject plan = app.call("OfflineRegions", "plan", download(lake())).getJSONObject("data");
        JSONObject trails = plan.getJSONArray("sources").getJSONObject(0);
        assertEquals("trails", trails.getString("name"));
        // The lake box fits in a single part file of the trails archive.
        assertEquals(1, trails.getInt("parts"));
        // The estimate exceeds 16384 bytes, and nothing of the region is installed yet.
        assertTrue(plan.getLong("bytes") > 16384);
        assertEquals(0, plan.getLong("have"));

        // post returns a handle without waiting, so the cancel below reaches a plan still in
        // progress.
        String cancelled = app.post("OfflineRegions", "plan", download(lake()));
        app.call("OfflineRegions", "cancelPlan", null);
        assertEquals("Cancelled", app.await(cancelled, 10_000).getJSONObject("error").getString("message"));
        // An origin differing only by port is still accepted.
        JSONObject badOrigin = app.call("OfflineRegions", "plan", download(lake()).put("origin", "https://trails.example:8443"));
        assertTrue(badOrigin.getBoolean("success"));
        // Without a region the plan is rejected at once.
        assertEquals("No region to plan", app.call("OfflineRegions", "plan", new JSONObject()).getJSONObject("error").getString("message"));
    }

    @Test
    public void downloadsQueueAndReportProgressAndStatus() throws Exception {
        WebApp app = app();
        List<JSONObject> events = app.events("OfflineRegions", "progress");
        JSONObject ridge = spec("ridge", new double[]{10.25, 47.1, 10.5, 47.3}, "[{name:trails,maxzoom:9},{name:peaks}]");
        // The first download starts at once, so queued is false; the second waits behind it.
        assertFalse(app.call("OfflineRegions", "download", download(lake())).getJSONObject("data").getBoolean("queued"));
        assertTrue(app.call("OfflineRegions", "download", download(ridge)).getJSONObject("data").getBoolean("queued"));
        assertTrue(app.until(() -> has(events, "ridge", "done"), 30_000));
        // While lake runs, its events list the one waiting region.
        assertTrue(events.stream().anyMatch(e -> "lake".equals(e.optString("id")) && e.optJSONArray("queue").length() == 1));
        JSONObject status = app.call("OfflineRegions", "status", null).getJSONObject("data");
        assertEquals("ridge", status.getString("id"));
        // Once ridge is done, status still describes it, with done equal to total and an empty
        // queue.
        assertEquals(status.getLong("total"), status.getLong("done"));
        assertEquals(0, status.getJSONArray("queue").length());
        File parts = new File(app.activity.getFilesDir(), "offline-regions/tiles/ridge/peaks");
        // The peaks source of ridge was downloaded as exactly one part file.
        assertArrayEquals(new String[]{"peaks-v1-0.pmtiles"}, parts.list());
    }

    @Test
    public void aQueuedRegionCancelledNeverRunsAndTheQueueKeepsItsOrder() throws Exception {
        WebApp app = app();
        List<JSONObject> events = app.events("OfflineRegions", "progress");
        // Posted without waiting, so all three are queued before the cancel.
        app.post("OfflineRegions", "download", download(lake()));
        app.post("OfflineRegions", "download", download(spec("ridge", new double[]{10.25, 47.1, 10.5, 47.3}, "[{name:peaks}]")));
        app.post("OfflineRegions", "download", download(spec("valley", new double[]{10.1, 47.05, 10.4, 47.25}, "[{name:peaks}]")));
        // ridge is cancelled while still waiting behind lake.
        app.call("OfflineRegions", "cancel", new JSONObject().put("id", "ridge"));
        assertTrue(app.until(() -> has(events, "valley", "done"), 30_000));
        // A cancelled queued region never produces a single event.
        assertFalse(events.stream().anyMatch(e -> "ridge".equals(e.optString("id"))));
        // After the cancel, the queue holds valley alone.
        assertTrue(events.stream().anyMatch(e -> e.optJSONArray("queue").toString().equals("[{\"id\":\"valley\",\"title\":\"valley\"}]")));
        // Finds the first lake done event. The loop ends because valley finishing implies lake
        // finished before it.
        int lakeDone = 0;
        while (!has(events.subList(lakeDone, lakeDone + 1), "lake", "done")) {
            lakeDone++;
        }
        // valley did not start before lake was done, so queued regions run one at a time in order.
        assertFalse(has(events.subList(0, lakeDone), "valley", "running"));
    }

    @Test
    public void installedRegionsAreListedCheckedSearchedAndRemoved() throws Exception {
        WebApp app = app();
        List<JSONObject> events = app.events("OfflineRegions", "progress");
        JSONObject ridge = spec("ridge", new double[]{10.25, 47.1, 10.5, 47.3}, "[{name:peaks}]");
        // A font asset only ridge asks for, used below to show remove deletes unshared assets.
        ridge.getJSONArray("assets").put("/map-assets/fonts/0-255.pbf");
        app.call("OfflineRegions", "download", download(lake()));
        app.call("OfflineRegions", "download", download(ridge));
        assertTrue(app.until(() -> has(events, "ridge", "done"), 30_000));
        assertEquals(2, app.call("OfflineRegions", "list", null).getJSONObject("data").getJSONArray("regions").length());

        // A copy of the trails archive as v2, plus a catalog naming v2, makes the trails source
        // look updated.
        Files.copy(new File(maps, "pmtiles/trails/v1.pmtiles").toPath(), new File(maps, "pmtiles/trails/v2.pmtiles").toPath());
        RegionData.writeCatalog(maps, "v2");
        // force makes the check run now rather than relying on earlier results.
        JSONObject updates = app.call("OfflineRegions", "checkUpdates", new JSONObject().put("origin", ORIGIN).put("force", true)).getJSONObject("data");
        // Only lake uses trails, so it is the one region reported, with the new version.
        assertEquals(1, updates.getJSONArray("updates").length());
        JSONObject lake = updates.getJSONArray("updates").getJSONObject(0);
        assertEquals("lake", lake.getString("id"));
        assertEquals("v2", lake.getJSONArray("sources").getJSONObject(0).getString("version"));

        // The query is uppercase yet finds ridge.
        JSONArray found = app.call("OfflineRegions", "search", new JSONObject().put("q", "RIDGE")).getJSONObject("data").getJSONArray("results");
        assertEquals(1, found.length());
        assertTrue(found.getJSONObject(0).getBoolean("installed"));
        // A point near the lake box's south-west corner ranks lake first, and limit caps the
        // results at two.
        JSONArray near = app.call("OfflineRegions", "search", new JSONObject().put("lat", 47.01).put("lon", 10.01).put("limit", 2))
                .getJSONObject("data").getJSONArray("results");
        assertEquals("lake", near.getJSONObject(0).getString("id"));
        assertEquals(2, near.length());

        // Removing ridge deletes its tiles and its own font asset, but keeps style.json because
        // lake still uses it.
        app.call("OfflineRegions", "remove", new JSONObject().put("id", "ridge"));
        File root = new File(app.activity.getFilesDir(), "offline-regions");
        assertFalse(new File(root, "tiles/ridge").exists());
        assertFalse(new File(root, "assets/fonts/0-255.pbf").exists());
        assertTrue(new File(root, "assets/style.json").isFile());
        assertEquals(1, app.call("OfflineRegions", "list", null).getJSONObject("data").getJSONArray("regions").length());
    }

    @Test
    public void aCompleteRegionAnswersTileAndAssetRequests() throws Exception {
        WebApp app = app();
        List<JSONObject> events = app.events("OfflineRegions", "progress");
        app.call("OfflineRegions", "download", download(lake()));
        assertTrue(app.until(() -> has(events, "lake", "done"), 30_000));
        String tiles = "https://trail-maps.example/tiles/trails/";
        // A tile held by the archive is served with the text RegionData wrote for it.
        WebResourceResponse present = worker(tiles + "10/541/360.mvt");
        assertEquals(200, present.getStatusCode());
        assertEquals("trails 10/541/360", new String(present.getData().readAllBytes(), StandardCharsets.UTF_8));
        // 204, with no tile body.
        assertEquals(204, worker(tiles + "10/540/359.mvt").getStatusCode());
        // A tile outside the region's box gives null and goes to the network.
        assertNull(worker(tiles + "10/600/300.mvt"));
        assertEquals(200, worker("https://trail-maps.example/map-assets/style.json").getStatusCode());
        // The WebView client serves installed tiles too, here at zoom 8.
        WebResourceResponse fromView = shadowOf(app.webView).getWebViewClient().shouldInterceptRequest(app.webView, get(tiles + "8/135/89.mvt"));
        assertEquals("trails 8/135/89", new String(fromView.getData().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void aSourceRootMixingTilesAndALeafStillGivesEveryTileOfTheRegion() throws Exception {
        // Rewrites the trails archive in the layout named by the test before the app starts, so
        // the download reads this archive.
        RegionData.writeArchive(new File(maps, "pmtiles/trails/v1.pmtiles"), "trails", true, true);
        WebApp app = app();
        List<JSONObject> events = app.events("OfflineRegions", "progress");
        app.call("OfflineRegions", "download", download(lake()));
        assertTrue(app.until(() -> has(events, "lake", "done"), 30_000));
        // Every tile of the lake box at zooms 0 to 10 is requested. RegionData.EMPTY answers 204
        // and every other tile returns its own text.
        for (int z = 0; z <= 10; z++) {
            int[] b = PmTilesUtil.tileBounds(10.0, 47.0, 10.2, 47.15, z);
            for (int x = b[0]; x <= b[1]; x++) {
                for (int y = b[2]; y <= b[3]; y++) {
                    WebResourceResponse tile = worker("https://trail-maps.example/tiles/trails/" + z + "/" + x + "/" + y + ".mvt");
                    String name = z + "/" + x + "/" + y;
                    if (Arrays.equals(new int[]{z, x, y}, RegionData.EMPTY)) {
                        assertEquals(204, tile.getStatusCode());
                    } else {
                        assertEquals(name, "trails " + name, new String(tile.getData().readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    @Test
    public void aCellIndexWithABrokenSquareFallsBackToTheSourceDirectories() throws Exception {
        File source = new File(maps, "pmtiles/trails/v1.pmtiles");
        // A cell index for the trails archive. Its single cell "-1" is given a file that is cut
        // short below.
        JSONObject index = new JSONObject().put("cellZoom", 6).put("dir", "ab").put("length", source.length())
                .put("header", OfflineRegions.sha1Hex(Arrays.copyOf(Files.readAllBytes(source.toPath()), 127)))
                .put("cells", new JSONArray().put("-1"));
        File cells = new File(maps, "pmtiles/trails/v1.cells/ab");
        cells.mkdirs();
        Files.write(new File(cells.getParentFile(), "index.json").toPath(), index.toString().getBytes(StandardCharsets.UTF_8));
        // The square below zoom 6 announces a 100-byte record for zoom 0 but ends after 2 bytes.
        Files.write(new File(cells, "-1").toPath(), new byte[]{0, 0, 0, 0, 100, 1, 2});
        JSONObject plan = app().call("OfflineRegions", "plan", download(lake())).getJSONObject("data");
        // The plan still finds one part and a full-size estimate, as with no cell index at all.
        assertEquals(1, plan.getJSONArray("sources").getJSONObject(0).getInt("parts"));
        assertTrue(plan.getLong("bytes") > 16384);
    }

    @Test
    public void aSavedRouteTileCountsAsOfflineOnlyWhenAnInstalledRegionHoldsIt() throws Exception {
        // Resets the map cache so this test's save starts from an empty store.
        OfflineMapCache.instance = null;
        WebApp app = app();
        List<JSONObject> events = app.events("OfflineRegions", "progress");
        app.call("OfflineRegions", "download", download(lake()));
        assertTrue(app.until(() -> has(events, "lake", "done"), 30_000));
        String held = "/tiles/trails/10/541/360.mvt";
        // The tile RegionData.EMPTY names, inside the region's box and zooms.
        String empty = "/tiles/trails/" + RegionData.EMPTY[0] + "/" + RegionData.EMPTY[1] + "/" + RegionData.EMPTY[2] + ".mvt";
        JSONArray files = new JSONArray();
        for (String path : new String[]{held, empty}) {
            // Served from the maps folder, so save can fetch both.
            new File(maps, path).getParentFile().mkdirs();
            Files.write(new File(maps, path).toPath(), new byte[10]);
            files.put("https://trail-maps.example" + path);
        }
        app.call("OfflineMaps", "save", new JSONObject().put("key", "r").put("files", files));
        for (String path : new String[]{held, empty}) {
            // Deletes both stored copies, so only the installed region can make them count as
            // offline.
            assertTrue(OfflineMapCache.getInstance(app.activity).fileFor(path).delete());
        }
        // Both lie in the region's box and zooms, but its archive holds only the first.
        assertEquals(1, app.call("OfflineMaps", "list", null).getJSONObject("data").getJSONArray("items").getJSONObject(0).getInt("missing"));
    }

    /**
     * Sends the request to the service worker client, bypassing the WebView.
     */
    private static WebResourceResponse worker(String url) {
        return ShadowServiceWorkerController.INSTANCE.client.shouldInterceptRequest(get(url));
    }

    /**
     * Every request is a GET, with the URL parsed on each call.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void specsAreRejectedForUnknownSourcesBadBoxesZoomsIdsAndAssets() throws Exception {
        // Marks trails as a known source, so the first case fails only for its unknown name and
        // the others for their own faults.
        OfflineRegions.sourceNames.add("trails");
        String[] bad = {
            "{id:a,bbox:[1,1,2,2],sources:[{name:nowhere}]}",
            "{id:a,bbox:[1,1,2,2],sources:[{name:trails,maxzoom:17}]}",
            "{id:a,bbox:[1,1,2,2],sources:[{name:trails,minzoom:5,maxzoom:4}]}",
            "{id:a,bbox:[2,1,1,2]}",
            "{id:a,bbox:[1,1,2,86]}",
            "{id:a,bbox:[1,NaN,2,2]}",
            "{id:'a/b',bbox:[1,1,2,2]}",
            "{id:a,bbox:[1,1,2,2],assets:['/map-assets/../x']}",
            "{id:a,bbox:[1,1,2,2],assets:['/tiles/x']}",
        };
        for (String json : bad) {
            assertThrows(json, JSONException.class, () -> new MapSourceSpec(new JSONObject(json)));
        }
        // maxzoom 16 is accepted; with no minzoom the range starts at 0.
        MapSourceSpec ok = new MapSourceSpec(new JSONObject("{id:a,bbox:[1,1,2,2],sources:[{name:trails,maxzoom:16}]}"));
        assertArrayEquals(new int[]{0, 16}, (int[]) ok.zoomRanges.get("trails"));
    }

    @Test
    public void tileBoundsHoldAtZoomEdgesAndArchivesReadThroughLeaves() throws Exception {
        // tileBounds returns [minX, maxX, minY, maxY]; the whole world at zoom 0 is tile 0.
        assertArrayEquals(new int[]{0, 0, 0, 0}, PmTilesUtil.tileBounds(-180, -85.06, 180, 85.06, 0));
        // Latitudes of ±90 stay within the grid: at zoom 1 both columns and both rows.
        assertArrayEquals(new int[]{0, 1, 0, 1}, PmTilesUtil.tileBounds(-180, -90, 180, 90, 1));
        // An east or south edge on a tile boundary takes no tile beyond it.
        assertArrayEquals(new int[]{0, 0, 0, 0}, PmTilesUtil.tileBounds(-180, 0, 0, 85, 1));
        // At zoom 16 the grid is 65536 wide, so east edge 180 clamps to column 65535 and the far
        // north to row 0.
        assertArrayEquals(new int[]{65535, 65535, 0, 0}, PmTilesUtil.tileBounds(179.999, 85.06, 180, 89, 16));

        PmTilesArchive source = new PmTilesArchive(new File(maps, "pmtiles/trails/v1.pmtiles"));
        // The archive is read through its directories, including tiles RegionData put in leaves.
        assertTrue(source.contains(0, 0, 0));
        assertFalse(source.contains(10, 539, 359));
        assertEquals("trails 10/541/360", new String(source.readTile(10, 541, 360), StandardCharsets.UTF_8));
        assertEquals("trails 2/2/1", new String(source.readTile(2, 2, 1), StandardCharsets.UTF_8));
        // RegionData.EMPTY is within the archive's coverage but has no tile, so readTile gives
        // null.
        assertNull(source.readTile(RegionData.EMPTY[0], RegionData.EMPTY[1], RegionData.EMPTY[2]));
    }

    @Test
    public void directoriesSurviveTheVarintRoundTripAndTilePathsAreBounded() throws Exception {
        // Ids reach 1 << 40, beyond 32 bits, and one run length is 0; both must survive decoding.
        long[] ids = {0, 5, 300, 1L << 40};
        long[] runs = {1, 0, 3, 1};
        long[] lengths = {10, 20, 128, 7};
        long[] offsets = {0, 10, 900, 1L << 35};
        // encodeDirectory's output is gzipped, hence gunzip before decoding.
        TileDirectory back = PmTilesUtil.decodeDirectory(PmTilesUtil.gunzip(PmTilesUtil.encodeDirectory(ids, runs, lengths, offsets, 0, 4)));
        assertArrayEquals(ids, back.tileIds);
        assertArrayEquals(runs, back.runLengths);
        assertArrayEquals(lengths, back.lengths);
        assertArrayEquals(offsets, back.offsets);
        ByteArrayOutputStream varint = new ByteArrayOutputStream();
        PmTilesUtil.writeVarint(varint, 300);
        // 300 is binary 10 0101100: the low seven bits 0x2C with the continuation bit make 0xAC,
        // then the remaining 2 follows.
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x02}, varint.toByteArray());

        // Group 1 is the source name and group 5 the extension. A zoom of 16 with a seven-digit y
        // still matches.
        Matcher tile = OfflineRegionManager.tilePathPattern.matcher("/tiles/trails/16/65535/1234567.mvt");
        assertTrue(tile.matches());
        assertEquals("trails", tile.group(1));
        assertEquals("mvt", tile.group(5));
        // Rejected: a three-digit zoom, an eight-digit x, an extra path segment and a missing
        // extension.
        for (String path : new String[]{"/tiles/trails/123/1/1.mvt", "/tiles/trails/1/12345678/1.mvt", "/tiles/a/b/1/1/1.mvt", "/tiles/trails/1/1/1"}) {
            assertFalse(path, OfflineRegionManager.tilePathPattern.matcher(path).matches());
        }
    }

    @Test
    public void aWholeFileAnswerToARangeRequestIsRefusedAtOnce() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Always answers 200 with the whole 4-byte body, ignoring any Range header.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[4]);
            exchange.close();
        });
        server.start();
        try {
            RangeDownloader downloader = new RangeDownloader("http://127.0.0.1:" + server.getAddress().getPort() + "/a.pmtiles", null, null);
            // Retries are allowed, yet the whole-file answer throws HttpStatusException.
            HttpStatusException refused = assertThrows(HttpStatusException.class, () -> downloader.fetchWithRetry(2, 1));
            assertTrue(refused.getMessage().contains("HTTP 200"));
            // One request only: the refusal is not retried.
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anInterruptedPartResumesAfterItsLastSavedChunk() throws Exception {
        // Two tiles 300000 bytes apart are two chunks; the first is already in the part file.
        byte[] remote = new byte[300010];
        // Every remote byte is 'r', so any byte in the output that is not 'r' came from the saved
        // part file.
        Arrays.fill(remote, (byte) 'r');
        new File(maps, "big").mkdirs();
        Files.write(new File(maps, "big/source.bin").toPath(), remote);
        TileData tile = new TileData();
        // Four header bytes, followed by two 10-byte tiles at remote offsets 0 and 300000.
        tile.headerBytes = "HEAD".getBytes(StandardCharsets.US_ASCII);
        tile.archiveSize = 4;
        tile.tileBytes = 20;
        tile.offsets = new long[]{0, 300000};
        tile.lengths = new int[]{10, 10};
        tile.fingerprint = "f1";
        tile.totalLength = -1;
        File out = new File(temp.getRoot(), "part.pmtiles");
        // The part file holds the header plus the first tile's 10 bytes, which differ from the
        // remote bytes.
        Files.write(new File(out.getPath() + ".part").toPath(), "HEADsaved-----".getBytes(StandardCharsets.US_ASCII));
        // The state file carries fingerprint f1, matching tile.fingerprint, so the saved part is
        // continued rather than restarted.
        AppUtils.writeDownloadState(new File(out.getPath() + ".part.state"), "f1", 1, 10);
        RangeDownloader downloader = new RangeDownloader("https://trail-maps.example/big/source.bin", null, CancelFlag.NONE);
        AppUtils.downloadArchive(downloader, tile, out, (written, total) -> { }, CancelFlag.NONE);
        // The saved tile bytes are kept and only the second tile is fetched, from offset 300000.
        assertEquals("HEADsaved-----rrrrrrrrrr", new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII));
        // The state file is removed once the archive is complete.
        assertFalse(new File(out.getPath() + ".part.state").exists());
    }
}
