/*
 * Stores map tiles and assets on disk for a web view and serves them back offline. getInstance
 * hands out one process-wide instance. save keeps only map-host URLs under /tiles/ or
 * /map-assets/, downloads them through fetchAll, and records a route entry in a JSON index.
 * interceptRequest answers matching GET requests from the stored files. listEntries and verify
 * report how many of a route's files can still be served, and isCached also consults installed
 * regions through OfflineRegionManager. remove deletes the files that no other entry references.
 * The index stays in memory after the first loadIndex, and most index access is guarded by the
 * instance's monitor.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline cache for the map web view.
 *
 * <p>Tiles and map assets are stored under {@code offline-maps/files}, each
 * named by the SHA-1 of its path, and {@code index.json} records the saved
 * routes with their URLs. {@link #interceptRequest} serves cached files back
 * to the web view.
 */
public final class OfflineMapCache {

    /**
     * Shared instance, created lazily by getInstance under the class lock.
     */
    public static OfflineMapCache instance;

    public final Context context;
    public final File rootDir;
    public final File filesDir;
    public final File indexFile;
    /**
     * Null until loadIndex first runs. After that it is the in-memory copy that callers change and
     * writeIndex persists.
     */
    public JSONObject index;

    /**
     * Lookup table for the nibble-to-hex conversion in fileFor.
     */
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    public OfflineMapCache(Context context) {
        this.context = context;
        this.rootDir = new File(context.getFilesDir(), "offline-maps");
        this.filesDir = new File(rootDir, "files");
        this.indexFile = new File(rootDir, "index.json");
        // mkdirs also creates rootDir because filesDir is nested inside it, so writeIndex has a
        // directory for its temp file.
        filesDir.mkdirs();
    }

    public static synchronized OfflineMapCache getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's context, so the long-lived
            // instance never holds a shorter-lived context such as an activity.
            instance = new OfflineMapCache(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether the host is one of the map hosts whose tiles and assets are cached. */
    public static boolean isMapHost(String host) {
        // A null host is rejected. The suffix checks include a leading dot, so only true
        // subdomains match, and a host that merely ends in the same letters without the dot
        // boundary does not.
        return host != null
                && (host.equals("trail-maps.example") || host.endsWith(".trail-maps.example")
                        || host.equals("rock-maps.example") || host.endsWith(".rock-maps.example"));
    }

    /** Whether the host is the app's own site, the origin region downloads are made for. */
    public static boolean isPlaceHost(String host) {
        return host != null && (host.equals("trails.example") || host.endsWith(".trails.example"));
    }

    /** Mime type for a cached path. */
    public static String contentTypeFor(String path) {
        // The first matching suffix decides. For example, a path ending in .pbf gets
        // application/x-protobuf.
        if (path.endsWith(".mvt")) return "application/vnd.mapbox-vector-tile";
        if (path.endsWith(".pbf")) return "application/x-protobuf";
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith("")) return "";
        return "application/octet-stream";
    }

    /** On-disk file for a path: its SHA-1 in hex under the files directory. */
    public final File fileFor(String path) {
        try {
            // A SHA-1 digest is 20 bytes, so the file name is 40 hex characters. The same path
            // always maps to the same file.
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(path.getBytes(StandardCharsets.UTF_8));
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so the mask follows the shift. For byte 0xAB (-85), -85 >> 4
                // is -6, and -6 & 0x0f is 10, which gives 'a'. The low nibble, -85 & 0x0f, is 11,
                // which gives 'b'.
                chars[i * 2] = hexDigits[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = hexDigits[digest[i] & 0x0f];
            }
            return new File(filesDir, new String(chars));
        } catch (Exception e) {
            return new File(filesDir, path.replaceAll("", "_"));
        }
    }

    // ---- index -------------------------------------------------------

    public final synchronized JSONObject loadIndex() {
        // After the first call the same object is returned, so edits made through loadIndex() stay
        // in memory until writeIndex saves them.
        if (index != null) return index;
        index = new JSONObject();
        // If the file is missing, the index stays empty.
        if (indexFile.isFile()) {
            try (InputStream in = new FileInputStream(indexFile)) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[16384];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                index = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                index = new JSONObject();
            }
        }
        return index;
    }

    public final synchronized void writeIndex() throws IOException {
        // The index is written to a temp file, synced, and then renamed, so index.json is replaced
        // as a whole. If the rename fails, IOException is thrown and the previous index.json is
        // not replaced.
        File tmp = new File(rootDir, "index.json.tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(loadIndex().toString().getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
        }
        if (!tmp.renameTo(indexFile)) {
            throw new IOException("index not written");
        }
    }

    /**
     * Whether a URL can be served offline: either its file is cached, or an
     * installed region has the tile or map asset.
     */
    public final boolean isCached(String url) {
        boolean cached = true;
        // A URL whose own file exists counts as cached without checking any region.
        if (!fileFor(Uri.parse(url).getPath()).isFile()) {
            OfflineRegions store = OfflineRegionManager.getInstance(context).store;
            boolean available = false;
            // Regions are checked only when the store reports a complete region.
            if (store.hasCompleteRegion()) {
                Uri uri = Uri.parse(url);
                if (isMapHost(uri.getHost()) && uri.getPath() != null) {
                    String path = uri.getPath();
                    if (!path.startsWith("/map-assets/")) {
                        // Tile paths must match tilePathPattern. Its groups give the archive name,
                        // zoom, x and y, which are parsed as ints.
                        Matcher matcher = OfflineRegionManager.tilePathPattern.matcher(path);
                        if (matcher.matches()) {
                            String name = matcher.group(1);
                            int zoom = Integer.parseInt(matcher.group(2));
                            int x = Integer.parseInt(matcher.group(3));
                            int y = Integer.parseInt(matcher.group(4));
                            // A tile is available if any archive with that name contains it,
                            // covers its zoom within the header's min and max, and returns a
                            // non-null tile.
                            ArrayList archives = store.getArchives(name);
                            for (int i = 0; i < archives.size(); i++) {
                                PmTilesArchive archive = (PmTilesArchive) archives.get(i);
                                if (archive.contains(zoom, x, y)) {
                                    ArchiveHeader header = archive.header;
                                    if (zoom >= header.minZoom && zoom <= header.maxZoom) {
                                        try {
                                            if (archive.readTile(zoom, x, y) != null) {
                                                available = true;
                                                break;
                                            }
                                        } catch (IOException e) {
                                            // a covered zoom counts even when the lookup fails
                                            available = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Map-asset paths are checked against the region store's asset file for
                        // that path. If there is no such file, the asset is not available.
                        File asset = path.startsWith("/map-assets/") && store.hasCompleteRegion()
                                ? store.assetFile(path) : null;
                        available = asset != null && asset.isFile();
                    }
                }
            }
            if (!available) {
                cached = false;
            }
        }
        return cached;
    }

    public final WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Returning null lets the web view load the request normally. Only GET requests to map
        // hosts for tile or asset paths are answered here.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        Uri uri = request.getUrl();
        if (!isMapHost(uri.getHost())) {
            return null;
        }

        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        if (!path.startsWith("/tiles/") && !path.startsWith("/map-assets/")) {
            return null;
        }
        File file = fileFor(uri.getPath());
        if (!file.isFile()) {
            return null;
        }
        try {
            HashMap<String, String> headers = new HashMap<>();
            // The wildcard allow-origin header lets the page read the response across origins.
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Cache-Control", "no-cache");
            // If the file disappears after the isFile check, opening it throws an IOException, and
            // the request falls through with null.
            return new WebResourceResponse(contentTypeFor(uri.getPath()), null, 200, "OK", headers,
                    new FileInputStream(file));
        } catch (IOException unused) {
            return null;
        }
    }

    /**
     * Runs a fetch task for every URL on a pool of six threads and waits up to
     * 30 minutes. Returns the set of URLs the tasks report as cached.
     */
    public final Set<String> fetchAll(ArrayList<String> urls, ProgressCallback progress) {
        // A synchronized set is used because up to six worker threads add URLs at the same time.
        // The done counter and the urls list are passed to every task.
        Set<String> fetched = Collections.synchronizedSet(new HashSet<>());
        AtomicInteger done = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(6);
        for (String url : urls) {
            pool.execute(new FetchTask(this, url, fetched, done,
                    progress, urls));
        }
        // shutdown lets the queued tasks run to the end. If the 30-minute wait runs out, the set
        // is returned as it stands at that moment.
        pool.shutdown();
        try {
            pool.awaitTermination(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return fetched;
    }

    /**
     * Fetches the tile and map-asset URLs of a route and records them in the
     * index under {@code key}.
     */
    public final JSONObject save(String key, String title, String page, String shell,
                                 JsonObjectWrapper route, List pendingUrls, ProgressCallback progress)
            throws IOException, JSONException {
        ArrayList<String> all = new ArrayList<>();
        for (String url : (List<String>) pendingUrls) {
            Uri uri = Uri.parse(url);
            if (!isMapHost(uri.getHost())) continue;
            String path = uri.getPath();
            if (path == null) continue;
            // Same path rule as interceptRequest: only tiles and map assets are cached.
            if (!path.startsWith("/tiles/") && !path.startsWith("/map-assets/")) continue;
            all.add(url);
        }

        // Blocks until the downloads finish or the wait times out.
        Set<String> ok = fetchAll(all, progress);

        JSONArray urls = new JSONArray();
        long saved = 0;
        for (String url : all) {
            // Only URLs reported as fetched are recorded, and bytes is the sum of their file
            // sizes. For example, with 3 URLs where 2 fetched files are 10 and 20 bytes, the
            // result is files 2, bytes 30 and total 3.
            if (!ok.contains(url)) continue;
            urls.put(url);
            saved += fileFor(Uri.parse(url).getPath()).length();
        }
        JSONObject entry = new JSONObject();
        entry.put("title", title == null ? "" : title);
        entry.put("fp", page == null ? "" : page);
        entry.put("shell", shell == null ? "" : shell);
        if (route != null) entry.put("route", route);
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The Z
        // is a literal, which is correct because the time zone is set to UTC.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        entry.put("savedAt", df.format(new Date()));
        entry.put("bytes", saved);
        entry.put("urls", urls);
        // Downloading happens without the lock. Only the index update and the write are locked, so
        // they do not interleave with remove or another save.
        synchronized (this) {
            loadIndex().put(key, entry);
            writeIndex();
        }
        JSONObject result = new JSONObject();
        // ok is true when at least one file was saved, even if others failed.
        result.put("ok", urls.length() > 0);
        result.put("files", urls.length());
        result.put("total", all.size());
        result.put("bytes", saved);
        return result;
    }

    /** Lists the saved routes; {@code missing} counts the route's files that
     *  can no longer be served offline. */
    public final synchronized JSONArray listEntries() throws JSONException {
        ArrayList<JSONObject> entries = new ArrayList<>();
        Iterator<String> keys = loadIndex().keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject entry = loadIndex().getJSONObject(key);
            JSONArray urls = entry.optJSONArray("urls");
            int missing = 0;
            if (urls != null) {
                for (int i = 0; i < urls.length(); i++) {
                    // Each URL is checked with isCached, which may read region archives while this
                    // method holds the lock.
                    if (!isCached(urls.getString(i))) missing++;
                }
            }
            entries.add(new JSONObject()
                    .put("key", key)
                    .put("title", entry.optString("title"))
                    .put("url", "")
                    .put("hasRoute", entry.has("route"))
                    .put("hasPage", false)
                    .put("savedAt", entry.optString("savedAt"))
                    .put("bytes", entry.optLong("bytes"))
                    .put("files", urls == null ? 0 : urls.length())
                    .put("missing", missing));
        }
        entries.sort(new SavedAtComparator(4));
        JSONArray out = new JSONArray();
        for (JSONObject entry : entries) out.put(entry);
        return out;
    }

    /** Re-fetch a route's files, reporting how many are still missing. */
    public final JSONObject verify(String key, ProgressCallback progress)
            throws JSONException {
        JSONObject entry = loadIndex().optJSONObject(key);
        // An unknown key returns ok false without fetching anything.
        if (entry == null) return new JSONObject().put("ok", false);
        ArrayList<String> urls = new ArrayList<>();
        JSONArray stored = entry.optJSONArray("urls");
        if (stored != null) {
            for (int i = 0; i < stored.length(); i++) urls.add(stored.getString(i));
        }
        Set<String> ok = fetchAll(urls, progress);
        // missing is the stored count minus the fetched count. For example, 5 stored URLs with 4
        // fetched gives missing 1.
        return new JSONObject().put("ok", true).put("missing",
                urls.size() - ok.size());
    }

    public final synchronized void remove(String key) throws IOException {
        JSONObject entry = loadIndex().optJSONObject(key);
        if (entry == null) return;
        loadIndex().remove(key);
        // drop files no surviving entry still references; a path shared with
        // another saved route stays
        Set<String> keep = new HashSet<>();
        // The keep set is built after the entry is removed, so it holds only the paths of the
        // surviving entries. Paths are compared because files are named by path.
        Iterator<String> keys = loadIndex().keys();
        while (keys.hasNext()) {
            JSONArray surviving = loadIndex().optJSONObject(keys.next()).optJSONArray("urls");
            if (surviving == null) continue;
            for (int i = 0; i < surviving.length(); i++) {
                keep.add(Uri.parse(surviving.optString(i)).getPath());
            }
        }
        JSONArray urls = entry.optJSONArray("urls");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                String path = Uri.parse(urls.optString(i)).getPath();
                if (!keep.contains(path)) fileFor(path).delete();
            }
        }
        // The index is written after the deletions, so the entry disappears from disk even if a
        // file delete fails.
        writeIndex();
    }

}
