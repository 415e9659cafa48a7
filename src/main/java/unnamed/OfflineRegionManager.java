package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import place.hike.app.OfflineRegionsPlugin;

/**
 * Manages offline region downloads and answers the WebView's map requests
 * from the downloaded data.
 *
 * <p>All downloads run on a single background worker, so regions are
 * processed one at a time in the order they were requested; further regions
 * wait in a queue. Route requests run on their own worker.
 */
public final class OfflineRegionManager {

    public static OfflineRegionManager instance;

    public static synchronized OfflineRegionManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineRegionManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Tile path: region, z, x, y and format. */
    public static final Pattern tilePathPattern =
            Pattern.compile("/tiles/([^/]+)/(\\d{1,2})/(\\d{1,7})/(\\d{1,7})\\.([a-z]+)");

    public final Context context;
    public final OfflineRegions store;
    /**
     * Two single-thread executors: {@code fetchExecutor} runs the downloads one
     * region after another, while {@code routeExecutor} runs route requests so
     * they are not held up by a long download.
     */
    public final ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService routeExecutor = Executors.newSingleThreadExecutor();
    public final CopyOnWriteArraySet<ProgressListener> listeners = new CopyOnWriteArraySet<>();

    public final HashMap<String, CancelCheck> pendingTasks = new HashMap<>();
    public final ArrayDeque<DownloadJob> queue = new ArrayDeque<>();
    public String currentRegion;
    public volatile JSONObject progress = new JSONObject();

    public OfflineRegionManager(Context context) {
        this.context = context;
        // Sized from the app's memory class, capped at 128 (64 when unknown).
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int maxHeapMb = am == null ? 64 : Math.min(128, am.getMemoryClass());
        this.store = new OfflineRegions(new File(context.getFilesDir(), "offline-regions"), maxHeapMb);
    }

    /** Fetches the given URL as UTF-8 text; null on a non-200 answer or an I/O error. */
    public static String fetchText(Uri uri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(70000);
            connection.setRequestProperty("Referer", uri.getScheme() + "://" + uri.getHost() + "/navigate");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Enqueues a region. Returns "queued" when another region is already running -
     * this one waits its turn and its progress arrives on the shared stream - or
     * "started" when it begins immediately. "running" means it is already in the
     * queue or downloading.
     */
    public final String enqueue(MapSourceSpec source, String region, String title, String initialView) {
        synchronized (this) {
            if (region.equals(currentRegion)) {
                return "running";
            }
            for (DownloadJob queued : queue) {
                if (queued.region.equals(region)) {
                    return "running";
                }
            }
            DownloadJob job = new DownloadJob(
                    source,
                    region,
                    title == null || title.isEmpty() ? region : title,
                    initialView
            );
            if (currentRegion != null) {
                queue.add(job);
                // Republish the current download's progress so listeners see the
                // updated queue without waiting for the next callback.
                notifyProgress(
                        progress.optString("id"),
                        progress.optLong("done"),
                        progress.optLong("total"),
                        progress.optString("part"),
                        "running",
                        null
                );
                return "queued";
            }
            startTask(job);
            return "started";
        }
    }

    /** Stores the new progress state and sends it, with the queue, to every listener. */
    public final synchronized void notifyProgress(String region, long done, long total, String part,
                                                  String state, String error) {
        try {
            JSONObject payload = new JSONObject()
                    .put("id", region)
                    .put("done", done)
                    .put("total", total)
                    .put("part", part)
                    .put("state", state);
            if (error != null) {
                payload.put("error", error);
            }
            progress = payload;
            JSONObject withQueue = withQueue(payload);
            for (ProgressListener listener : listeners) {
                listener.onProgress(withQueue);
            }
        } catch (Exception e) {
        }
    }

    // ---- downloads ----

    public final void startTask(DownloadJob job) {
        currentRegion = job.region;
        CancelCheck cancelCheck = new CancelCheck();
        pendingTasks.put(job.region, cancelCheck);
        notifyProgress(job.region, 0L, 0L, "", "running", null);
        fetchExecutor.execute(new DispatchRunnable(this, job, cancelCheck, job.region));
    }

    // ---- WebView request interception ----

    /**
     * Returns a fully-built response or null to let the network handle it.
     */
    public final WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        Uri uri = request.getUrl();
        if (!OfflineMapCache.isMapHost(uri.getHost())) {
            return null;
        }
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        if (path.startsWith("/tiles/")) {
            return tileResponse(path);
        }
        if (path.startsWith("/map-assets/")) {
            File file = null;
            if (store.hasCompleteRegion()) {
                file = store.assetFile(path);
                if (!file.isFile()) {
                    file = null;
                }
            }
            if (file == null) {
                return null;
            }
            try {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Cache-Control", "no-cache");
                return new WebResourceResponse(
                        assetContentType(path),
                        null,
                        200,
                        "OK",
                        headers,
                        new FileInputStream(file)
                );
            } catch (IOException e) {
                return null;
            }
        }
        if (path.equals("/brouter")) {
            RouteRequestHandler routes = store.routes;
            boolean online = isOnline();
            String lonlats = uri.getQueryParameter("lonlats");
            if (!routes.hasRouteData(
                    lonlats,
                    uri.getQueryParameter("profile")
            )) {
                return null;
            }
            // While online, only routes of up to 60 km are answered offline;
            // longer or unparsable ones are left to the network.
            if (online && !(routeLengthKm(lonlats) <= 60.0)) {
                return null;
            }
            String encodedQuery = uri.getEncodedQuery();
            RouteSink sink = new RouteSink();
            Future future = routeExecutor.submit(
                    new RouteCalculation(routes, encodedQuery, sink, 1)
            );
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Access-Control-Allow-Origin", "*");
            headers.put("Cache-Control", "no-store");
            // Marks the answer as computed offline.
            headers.put("X-Offline-Route", "1");
            return new WebResourceResponse(
                    "application/vnd.geo+json",
                    "utf-8",
                    200,
                    "OK",
                    headers,
                    new RouteResponse(future, sink, online, uri)
            );
        }
        return null;
    }

    /**
     * Sum of the great-circle distances between consecutive "lon,lat" points, in km;
     * NaN when the list is missing or malformed.
     */
    private static double routeLengthKm(String lonlats) {
        if (lonlats == null) {
            return Double.NaN;
        }
        double total = 0.0;
        double prevLon = Double.NaN;
        double prevLat = Double.NaN;
        for (String point : lonlats.split("\\|")) {
            String[] parts = point.split(",");
            if (parts.length < 2) {
                return Double.NaN;
            }
            double lon;
            double lat;
            try {
                lon = Double.parseDouble(parts[0]);
                lat = Double.parseDouble(parts[1]);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
            if (!Double.isNaN(prevLon)) {
                double dLat = Math.toRadians(lat - prevLat);
                double dLon = Math.toRadians(lon - prevLon);
                double halfLat = Math.sin(dLat / 2.0);
                double halfLon = Math.sin(dLon / 2.0);
                double a = halfLat * halfLat
                        + Math.cos(Math.toRadians(prevLat)) * Math.cos(Math.toRadians(lat)) * halfLon * halfLon;
                total = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 12742.0 + total;
            }
            prevLon = lon;
            prevLat = lat;
        }
        return total;
    }

    public static WebResourceResponse buildResponse(String contentType, int status, String reason, byte[] body) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Cache-Control", "no-cache");
        return new WebResourceResponse(contentType, null, status, reason, headers, new ByteArrayInputStream(body));
    }

    /** Content type for an asset path, by its extension. */
    private static String assetContentType(String path) {
        if (path.endsWith(".pbf")) return "application/x-protobuf";
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    /** Whether the active network has internet access and is validated. */
    public final boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        Network net = cm.getActiveNetwork();
        NetworkCapabilities caps = net == null ? null : cm.getNetworkCapabilities(net);
        return caps != null
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    private WebResourceResponse tileResponse(String path) {
        if (!store.hasCompleteRegion()) {
            return null;
        }
        Matcher matcher = tilePathPattern.matcher(path);
        if (!matcher.matches()) {
            return null;
        }
        String region = matcher.group(1);
        int z = Integer.parseInt(matcher.group(2));
        int x = Integer.parseInt(matcher.group(3));
        int y = Integer.parseInt(matcher.group(4));
        TileResult result = readArchiveTile(region, z, x, y);
        String contentType = "".equals(matcher.group(5))
                ? ""
                : "application/vnd.mapbox-vector-tile";
        switch (Ordinals.of(result.kind)) {
            case 0:
                return buildResponse(
                        contentType,
                        200,
                        "OK",
                        result.bytes
                );
            case 1:
                return buildResponse(
                        contentType,
                        204,
                        "No Content",
                        new byte[0]
                );
            case 2:
                if (isOnline()) {
                    return null; // let the WebView fetch it live
                }
                return buildResponse(
                        contentType,
                        404,
                        "Not Found",
                        new byte[0]
                );
            default:
                return null;
        }
    }

    /**
     * Reads a tile from the region's archives. A region can span several parts,
     * so the tile is looked up across all of them.
     * Kinds: 1 found, 2 in a part's zoom range but not readable, 3 covered only
     * outside a part's zoom range, 4 not covered.
     */
    private TileResult readArchiveTile(String region, int z, int x, int y) {
        boolean coveredZoom = false;
        boolean unreadableInRange = false;
        ArrayList archives = store.getArchives(region);
        for (Object item : archives) {
            PmTilesArchive archive = (PmTilesArchive) item;
            if (!archive.contains(z, x, y)) {
                continue;
            }
            ArchiveHeader h = archive.header;
            if (z < h.minZoom || z > h.maxZoom) {
                coveredZoom = true;
                continue;
            }
            try {
                byte[] bytes = archive.readTile(z, x, y);
                if (bytes != null) {
                    return new TileResult(1, bytes);
                }
            } catch (IOException e) {
                // this part's data is unreadable; a sibling part may still have it
            }
            unreadableInRange = true;
            coveredZoom = true;
        }
        if (unreadableInRange) return new TileResult(2, null);
        return new TileResult(coveredZoom ? 3 : 4, null);
    }

    public final JSONObject withQueue(JSONObject base) {
        try {
            JSONArray waiting = new JSONArray();
            for (DownloadJob queued : queue) {
                waiting.put(new JSONObject().put("id", queued.region).put("title", queued.title));
            }
            JSONObject copy = new JSONObject(base.toString());
            return copy.put("queue", waiting);
        } catch (Exception e) {
            return base;
        }
    }
}
