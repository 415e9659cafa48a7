/*
 * Tests the OfflineMaps plugin through WebApp calls. Save fetches the listed URLs from the
 * MapServer started on a temporary site folder. It stores each file under a SHA-1 of its URL path
 * and records an entry in index.json. List, status, route, setRoute, remove and repair then answer
 * from that index. Each test resets OfflineMapCache.instance, writes the served files, starts the
 * server and only then builds a new WebApp. Later tests delete stored or served files to check
 * what counts as missing, and intercept requests through both the service worker client and the
 * WebView client to check offline answers.
 */
package place.hike.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MapServer;
import standin.ShadowServiceWorkerController;
import standin.WebApp;
import unnamed.OfflineMapCache;

/** OfflineMaps save, list/status/route/setRoute/remove/repair, and saved files answered offline; against the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsPluginTest {
    /**
     * 3000 zero bytes once served. Expected byte totals are sums of these sizes, e.g. TILE + ASSET
     * + TILE2 = 3000 + 13 + 2000 = 5013.
     */
    private static final String TILE = "https://trail-maps.example/tiles/topo/12/2100/1400.mvt";
    /**
     * Its host differs from TILE's, yet the first test still counts it among three saved files,
     * whereas a tile on elsewhere.example is skipped.
     */
    private static final String TILE2 = "https://rock-maps.example/tiles/topo/12/2100/1401.mvt";
    private static final String ASSET = "https://trail-maps.example/map-assets/style.json";
    /**
     * Never written into the site folder, so fetching it fails: it stays missing and is never
     * answered offline.
     */
    private static final String MISSING = "https://trail-maps.example/tiles/topo/12/2100/1402.mvt";

    /**
     * A fresh root per test, deleted afterwards, so site folders and saved files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The folder MapServer is started on. Tests delete files here to make a later fetch fail.
     */
    private File site;
    /**
     * Built per test after the store reset, so it reads this test's files directory.
     */
    private WebApp app;

    @Before
    public void setUp() throws Exception {
        // The store is one per process; each test has its own app files.
        OfflineMapCache.instance = null;
        site = tmp.newFolder("site");
        // Zero-filled bodies: only their lengths matter, and they feed the byte totals asserted
        // below.
        serve(TILE, new byte[3000]);
        serve(TILE2, new byte[2000]);
        serve(ASSET, "{\"version\":8}".getBytes(StandardCharsets.UTF_8));
        // Served by the server but not a tile or map asset, so save must leave it out (see the
        // map-host test).
        serve("https://trail-maps.example/other/a.json", new byte[10]);
        serve("https://trails.example/index.html", new byte[10]);
        // Started only after every file above exists.
        MapServer.start(site);
        app = new WebApp();
    }

    /**
     * Only the URL path places the file; the host is dropped. For example, TILE lands at
     * site/tiles/topo/12/2100/1400.mvt.
     */
    private void serve(String url, byte[] body) throws Exception {
        File file = new File(site, Uri.parse(url).getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /**
     * Same path mapping as serve, without writing, for comparing bytes or deleting the served
     * copy.
     */
    private File served(String url) {
        return new File(site, Uri.parse(url).getPath());
    }

    /** The saved file of a URL: the SHA-1 of its path, in hex. */
    private File stored(String url) throws Exception {
        // Builds the 40-character hex name from the 20-byte digest.
        StringBuilder hex = new StringBuilder();
        // Hashes the path alone, so a URL on another host with TILE's path would map to TILE's
        // stored file.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Uri.parse(url).getPath().getBytes(StandardCharsets.UTF_8))) {
            // %02x pads each byte to two lowercase digits, so leading zero nibbles are kept.
            hex.append(String.format("%02x", b));
        }
        return new File(app.activity.getFilesDir(), "offline-maps/files/" + hex);
    }

    /**
     * One JSON object keyed by entry key; the tests read it back to check what save and setRoute
     * persisted.
     */
    private File index() {
        return new File(app.activity.getFilesDir(), "offline-maps/index.json");
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        return app.call("OfflineMaps", method, options);
    }

    /**
     * Fills title as "Walk " + key, shell as "/app/" and route.name as the key; the index and list
     * assertions read these values back.
     */
    private JSONObject save(String key, String fp, String... urls) throws Exception {
        return call("save", new JSONObject().put("key", key).put("title", "Walk " + key).put("fp", fp).put("shell", "/app/")
                .put("route", new JSONObject().put("name", key)).put("files", new JSONArray(urls)));
    }

    /**
     * Unwraps the plugin's data object; a call that failed without data throws JSONException here.
     */
    private JSONObject data(String method, JSONObject options) throws Exception {
        return call(method, options).getJSONObject("data");
    }

    @Test
    public void saveFetchesTheFilesIndexesThemAndReportsProgress() throws Exception {
        List<JSONObject> progress = app.events("OfflineMaps", "progress");
        JSONObject saved = save("ridge", "fp1", TILE, ASSET, TILE2).getJSONObject("data");
        // files counts fetched files and total counts accepted URLs; bytes is 3000 + 13 + 2000.
        assertEquals("{\"ok\":true,\"files\":3,\"total\":3,\"bytes\":5013}", saved.toString());
        // Progress events arrive asynchronously, so the test waits up to five seconds for one
        // event per file.
        assertTrue(app.until(() -> progress.size() == 3, 5000));
        // The last event reports done equal to total for the key.
        assertEquals("{\"key\":\"ridge\",\"done\":3,\"total\":3}", progress.get(2).toString());
        assertArrayEquals(Files.readAllBytes(served(TILE).toPath()), Files.readAllBytes(stored(TILE).toPath()));
        JSONObject entry = new JSONObject(new String(Files.readAllBytes(index().toPath()), StandardCharsets.UTF_8)).getJSONObject("ridge");
        // The urls array keeps the order the files were passed to save.
        assertEquals("Walk ridge|fp1|/app/|ridge|5013|" + new JSONArray().put(TILE).put(ASSET).put(TILE2),
                entry.getString("title") + "|" + entry.getString("fp") + "|" + entry.getString("shell") + "|"
                        + entry.getJSONObject("route").getString("name") + "|" + entry.getLong("bytes") + "|" + entry.getJSONArray("urls"));
        // savedAt is a UTC timestamp to the second; its value varies, so only its shape is
        // checked.
        assertTrue(entry.getString("savedAt").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
    }

    @Test
    public void saveWithoutKeyOrFilesRejectsAtOnce() throws Exception {
        // A missing key is rejected with this message before anything is fetched.
        assertEquals("key and files are required",
                call("save", new JSONObject().put("files", new JSONArray().put(TILE))).getJSONObject("error").getString("message"));
        // A key without files fails the same way.
        assertFalse(call("save", new JSONObject().put("key", "k")).getBoolean("success"));
        // A rejected save writes no index at all.
        assertFalse(index().exists());
    }

    @Test
    public void listStatusRouteSetRouteRemoveAndRepairAnswerFromTheIndex() throws Exception {
        save("ridge", "fp1", TILE, ASSET);
        // bytes is 3000 + 13 for TILE and ASSET. With both files still stored, missing is 0.
        assertEquals("{\"key\":\"ridge\",\"title\":\"Walk ridge\",\"url\":\"\",\"hasRoute\":true,\"hasPage\":false,\"bytes\":3013,\"files\":2,\"missing\":0}",
                withoutSavedAt(data("list", null).getJSONArray("items").getJSONObject(0)));
        // status finds the entry by key alone; no fp is given.
        assertEquals("ridge", data("status", new JSONObject().put("keys", new JSONArray().put("ridge"))).get("saved"));
        assertEquals("ridge", data("route", new JSONObject().put("key", "ridge")).getJSONObject("route").getString("name"));
        JSONObject route = new JSONObject().put("name", "changed");
        assertTrue(data("setRoute", new JSONObject().put("key", "ridge").put("route", route)).getBoolean("ok"));
        // setRoute on an unknown key answers ok false rather than an error.
        assertFalse(data("setRoute", new JSONObject().put("key", "nope").put("route", route)).getBoolean("ok"));
        assertEquals("changed", data("route", new JSONObject().put("key", "ridge")).getJSONObject("route").getString("name"));
        // The new route is written to index.json, not just held in memory.
        assertTrue(Files.readString(index().toPath()).contains("changed"));
        assertEquals("{\"ok\":true,\"missing\":0}", data("repair", new JSONObject().put("key", "ridge")).toString());
        // repair of an unknown key answers ok false without a missing count.
        assertEquals("{\"ok\":false}", data("repair", new JSONObject().put("key", "nope")).toString());
        assertTrue(call("remove", new JSONObject().put("key", "ridge")).getBoolean("success"));
        assertEquals(0, data("list", null).getJSONArray("items").length());
        // After remove, route answers JSON null rather than failing.
        assertEquals(JSONObject.NULL, data("route", new JSONObject().put("key", "ridge")).get("route"));
        // Removing the only entry that used these files deletes both stored files.
        assertFalse(stored(TILE).exists() || stored(ASSET).exists());
    }

    /**
     * Mutates the item passed in. The timestamp is dropped because it differs on every run.
     */
    private static String withoutSavedAt(JSONObject item) {
        item.remove("savedAt");
        return item.toString();
    }

    @Test
    public void savedFilesAnswerTheWebViewAndTheServiceWorkerOffline() throws Exception {
        // An empty fp is allowed; only key and files are required.
        save("ridge", "", TILE, ASSET);
        // Points MapServer.root at a new empty folder before any request is intercepted, so the
        // checks do not lean on the site files.
        MapServer.root = tmp.newFolder("offline");
        // The same checks run through the service worker client and the WebView client.
        List<java.util.function.Function<WebResourceRequest, WebResourceResponse>> clients = List.of(
                r -> ShadowServiceWorkerController.INSTANCE.client.shouldInterceptRequest(r),
                r -> app.activity.bridge.webViewClient.shouldInterceptRequest(app.webView, r));
        for (java.util.function.Function<WebResourceRequest, WebResourceResponse> client : clients) {
            WebResourceResponse tile = client.apply(new Request("GET", TILE));
            // A saved tile comes back as 200 with the vector tile MIME type and a wildcard CORS
            // header.
            assertEquals(200 + " application/vnd.mapbox-vector-tile *", tile.getStatusCode() + " " + tile.getMimeType() + " "
                    + tile.getResponseHeaders().get("Access-Control-Allow-Origin"));
            assertArrayEquals(Files.readAllBytes(served(TILE).toPath()), tile.getData().readAllBytes());
            // A saved map asset gets a JSON MIME type.
            assertEquals("application/json", client.apply(new Request("GET", ASSET)).getMimeType());
            // Everything else goes to the network.
            assertNull(client.apply(new Request("GET", MISSING)));
            // Same path as TILE, and so the same stored file name, but on a host whose files were
            // not saved: null, so the host takes part in the match.
            assertNull(client.apply(new Request("GET", "https://trails.example/tiles/topo/12/2100/1400.mvt")));
            // Only GET is answered from saved files.
            assertNull(client.apply(new Request("POST", TILE)));
        }
    }

    @Test
    public void onlyMapHostTilesAndAssetsAreSavedAndAFailedFetchStaysMissing() throws Exception {
        // Five URLs: the page, the non-asset JSON and the tile on elsewhere.example are dropped,
        // leaving total 2. MISSING fails to fetch, leaving files 1 and bytes 3000.
        JSONObject saved = save("r", "", TILE, MISSING, "https://trails.example/index.html",
                "https://trail-maps.example/other/a.json", "https://elsewhere.example/tiles/topo/12/2100/1400.mvt").getJSONObject("data");
        assertEquals("{\"ok\":true,\"files\":1,\"total\":2,\"bytes\":3000}", saved.toString());
        // Neither the skipped URLs nor the failed fetch leave a stored file.
        assertFalse(stored(MISSING).exists() || stored("https://trails.example/index.html").exists()
                || stored("https://trail-maps.example/other/a.json").exists());
        // A save where no file could be fetched reports ok false with zero files.
        assertEquals("{\"ok\":false,\"files\":0,\"total\":1,\"bytes\":0}", save("none", "", MISSING).getJSONObject("data").toString());
    }

    @Test
    public void statusTakesTheFirstKeyInTheCallersOrderThenTheFp() throws Exception {
        save("a", "fa", TILE);
        save("b", "fb", TILE);
        save("c", "", TILE);
        JSONArray keys = new JSONArray().put("x").put("b").put("a");
        // Keys are tried in the caller's order: x matches nothing and b matches, so b wins even
        // though fp fa names a.
        assertEquals("b", data("status", new JSONObject().put("keys", keys).put("fp", "fa")).get("saved"));
        // With no key matching, fp fa selects a.
        assertEquals("a", data("status", new JSONObject().put("keys", new JSONArray().put("x")).put("fp", "fa")).get("saved"));
        // Empty keys and an unknown fp give JSON null.
        assertEquals(JSONObject.NULL, data("status", new JSONObject().put("keys", new JSONArray()).put("fp", "zz")).get("saved"));
        // An empty fp matches nothing, not even an entry saved without one.
        assertEquals(JSONObject.NULL, data("status", new JSONObject().put("fp", "")).get("saved"));
    }

    @Test
    public void removeKeepsFilesAnotherEntryStillUses() throws Exception {
        save("a", "", TILE, ASSET);
        save("b", "", TILE);
        call("remove", new JSONObject().put("key", "a"));
        // TILE survives because b still lists it.
        assertTrue(stored(TILE).isFile());
        // ASSET was used only by a, so it is deleted.
        assertFalse(stored(ASSET).exists());
        // b, now the only entry, reports nothing missing.
        assertEquals(0, data("list", null).getJSONArray("items").getJSONObject(0).getInt("missing"));
    }

    @Test
    public void repairFetchesOnlyWhatIsMissingAndCountsWhatStillFails() throws Exception {
        save("r", "", TILE, TILE2, ASSET);
        // Only TILE's stored copy is deleted; TILE is still served.
        stored(TILE).delete();
        // The server loses the other two: a repair that fetched them again would count them missing.
        served(TILE2).delete();
        served(ASSET).delete();
        // list counts the one file lacking a stored copy.
        assertEquals(1, data("list", null).getJSONArray("items").getJSONObject(0).getInt("missing"));
        // Only TILE is refetched and it succeeds. Had TILE2 or ASSET been refetched, their deleted
        // server copies would have raised the count.
        assertEquals("{\"ok\":true,\"missing\":0}", data("repair", new JSONObject().put("key", "r")).toString());
        assertTrue(stored(TILE).isFile());
        stored(TILE).delete();
        // Now TILE is gone from both places, so the next repair cannot restore it.
        served(TILE).delete();
        assertEquals("{\"ok\":true,\"missing\":1}", data("repair", new JSONObject().put("key", "r")).toString());
        // A failed refetch leaves no stored file behind.
        assertFalse(stored(TILE).exists());
        // list agrees with repair's count.
        assertEquals(1, data("list", null).getJSONArray("items").getJSONObject(0).getInt("missing"));
    }

    @Test
    public void theIndexIsWrittenWholeOrNotAtAll() throws Exception {
        save("a", "", TILE);
        byte[] before = Files.readAllBytes(index().toPath());
        // The temporary index cannot be written: the index stays as it was.
        File tmpIndex = new File(index().getParentFile(), "index.json.tmp");
        // A directory at the temporary index path makes writing it fail.
        assertTrue(tmpIndex.mkdir());
        // The save fails as a whole.
        assertFalse(save("b", "", ASSET).getBoolean("success"));
        // The existing index is byte for byte unchanged.
        assertArrayEquals(before, Files.readAllBytes(index().toPath()));
        assertTrue(tmpIndex.delete());
        // With the obstacle gone, saving works again and the temporary file does not remain.
        save("c", "", TILE2);
        assertTrue(new JSONObject(Files.readString(index().toPath())).has("c"));
        assertFalse(tmpIndex.exists());
    }

    /** A request the WebView or its service worker makes. */
    private static final class Request implements WebResourceRequest {
        private final String method;
        private final Uri url;

        Request(String method, String url) {
            this.method = method;
            this.url = Uri.parse(url);
        }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return false; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return method; }
        @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    }
}
