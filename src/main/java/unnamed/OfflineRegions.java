package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offline region store: the installed regions' index, their PMTiles parts, the shared routing segments and profiles, and the map assets, under one root.
 * The index (index.json) holds "regions" (id to record) and "pending" (id to the state of a
 * download not yet committed); callers that change it hold this object's lock and then saveIndex().
 * A region record has "id", "title", "complete" and "spec" (its MapSourceSpec JSON); its parts lie
 * in tiles/<id>/<source>/<part name> (FileAssembleTask stages them as <part name>.next).
 */
public final class OfflineRegions {
    private static final String NOT_YET_REGIONS = "not yet: OfflineRegions plugin: regions, PMTiles and their offline tiles";
    private static final String NOT_YET_ROUTING = "not yet: Routing segments and offline routing";

    // Region ids become file names and index keys.
    public static final Pattern idPattern = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    // Names of cell index folders.
    public static final Pattern hexKeyPattern = Pattern.compile("[0-9a-f]+");
    // The tile sources the map host offers (group 1 of a /tiles/ path); the server's list is not
    // known yet, so no source is accepted.
    public static final HashSet<String> sourceNames = new HashSet<>();

    public final File root;
    public final File segmentsDir;
    public final File profilesDir;
    public final File tilesDir;
    public final File assetsDir;
    public final File indexFile;
    public final RouteRequestHandler routes;
    // Sent as X-Hike-App-Key with every download; "" sends none.
    public String appKey = "";

    private final JSONObject index;
    private volatile boolean complete;
    // Opened parts per source; dropped whenever the index is saved.
    private final HashMap<String, ArrayList<PmTilesArchive>> archives = new HashMap<>();

    public OfflineRegions(File root, int memoryClassMb) {
        this.root = root;
        this.segmentsDir = new File(root, "segments");
        this.profilesDir = new File(root, "profiles");
        this.tilesDir = new File(root, "tiles");
        this.assetsDir = new File(root, "assets");
        this.indexFile = new File(root, "index.json");
        segmentsDir.mkdirs();
        profilesDir.mkdirs();
        tilesDir.mkdirs();
        assetsDir.mkdirs();
        this.routes = new RouteRequestHandler(segmentsDir, profilesDir, memoryClassMb);
        JSONObject loaded;
        try {
            loaded = new JSONObject(new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // No index yet, or an unreadable one: start empty.
            loaded = new JSONObject();
        }
        this.index = loaded;
        refresh();
    }

    // ---- names and URLs ----

    public static String navigateUrl(String origin) {
        return origin + "/navigate";
    }

    public static String segmentUrl(String origin, String segName) {
        throw new UnsupportedOperationException(NOT_YET_ROUTING);
    }

    public static String tileUrl(String source, String partId) {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    public static JSONObject loadCachedJson(OfflineRegions regions, String url, String appKey) {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    // Boxes as [[minLon, minLat, maxLon, maxLat], ...], the form CallableTask reads back.
    public static JSONArray toBoxJson(ArrayList boxes) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object item : boxes) {
            double[] box = (double[]) item;
            array.put(new JSONArray().put(box[0]).put(box[1]).put(box[2]).put(box[3]));
        }
        return array;
    }

    public static String sha1Hex(byte[] bytes) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte value : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                builder.append(String.format("%02x", value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the index ----

    private JSONObject section(String name) {
        JSONObject section = index.optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            try {
                index.put(name, section);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return section;
    }

    /** The uncommitted download state of region id, created empty when there is none. */
    public synchronized JSONObject pendingOf(String id) throws JSONException {
        JSONObject pending = section("pending");
        JSONObject state = pending.optJSONObject(id);
        if (state == null) {
            state = new JSONObject();
            pending.put(id, state);
        }
        return state;
    }

    /** Writes the index (a temp file, synced, then renamed) and refreshes what is derived from it. */
    public synchronized void saveIndex() throws IOException {
        File tmp = new File(root, "index.json.tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(index.toString().getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
        }
        if (!tmp.renameTo(indexFile)) {
            throw new IOException("The region index was not written");
        }
        refresh();
    }

    // Recomputes the complete flag and the routing boxes, and drops the opened parts.
    private synchronized void refresh() {
        boolean anyComplete = false;
        ArrayList<double[]> boxes = new ArrayList<>();
        JSONObject regions = section("regions");
        for (Iterator<String> ids = regions.keys(); ids.hasNext(); ) {
            JSONObject record = regions.optJSONObject(ids.next());
            if (record == null || !record.optBoolean("complete")) {
                continue;
            }
            anyComplete = true;
            JSONObject spec = record.optJSONObject("spec");
            try {
                MapSourceSpec source = spec == null ? null : new MapSourceSpec(spec);
                if (source != null && source.routingEnabled) {
                    boxes.add(source.paddedBounds());
                }
            } catch (JSONException e) {
                ErrorReporter.logPair("Bad spec in region ", record.optString("id"));
            }
        }
        complete = anyComplete;
        routes.tiles = boxes;
        archives.clear();
    }

    /** The installed regions' records. */
    public synchronized JSONArray writeIndex() {
        JSONArray list = new JSONArray();
        JSONObject regions = section("regions");
        for (Iterator<String> ids = regions.keys(); ids.hasNext(); ) {
            JSONObject record = regions.optJSONObject(ids.next());
            if (record != null) {
                list.put(record);
            }
        }
        return list;
    }

    /**
     * Forgets region id and deletes its tile parts. Routing segments, profiles and assets are
     * shared by regions and stay.
     */
    public synchronized void remove(String id) throws IOException {
        if (!idPattern.matcher(id).matches()) {
            return;
        }
        section("regions").remove(id);
        section("pending").remove(id);
        File dir = new File(tilesDir, id);
        AppUtils.deleteRecursively(dir);
        dir.delete();
        saveIndex();
    }

    // ---- serving ----

    public boolean hasCompleteRegion() {
        return complete;
    }

    /** The asset's file for a /map-assets/ path; a path with ".." gives the folder, never a file. */
    public File assetFile(String path) {
        String relative = path.startsWith("/map-assets/") ? path.substring("/map-assets/".length()) : path;
        if (relative.isEmpty() || relative.contains("..")) {
            return assetsDir;
        }
        return new File(assetsDir, relative);
    }

    /** The opened parts of source in every complete region; parts that cannot be opened are skipped. */
    public synchronized ArrayList getArchives(String source) {
        ArrayList<PmTilesArchive> list = archives.get(source);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        JSONObject regions = section("regions");
        for (Iterator<String> ids = regions.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject record = regions.optJSONObject(id);
            File[] files = new File(new File(tilesDir, id), source).listFiles();
            if (record == null || !record.optBoolean("complete") || files == null) {
                continue;
            }
            for (File file : files) {
                // <part>.next and its .part/.state files belong to a download in progress.
                if (!file.isFile() || file.getName().contains(".next")) {
                    continue;
                }
                try {
                    list.add(new PmTilesArchive(file));
                } catch (IOException e) {
                    ErrorReporter.logPair("Could not open ", file.getName());
                }
            }
        }
        archives.put(source, list);
        return list;
    }

    // ---- downloads and planning ----

    public void download(MapSourceSpec spec, String origin, CallbackDispatcher progress, CancelFlag cancelFlag) throws IOException {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    public JSONObject plan(MapSourceSpec spec, String origin, CancelFlag cancelFlag) throws IOException {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    public JSONArray search(String q, double lat, double lon, int limit) throws IOException {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    public JSONObject checkUpdates(String origin, boolean force) throws IOException {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    public CellSource cellSource(String source, String partId) {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    // The last argument is always null at the only call (FileAssembleTask mode 0).
    public ArrayList<DownloadPart> buildTileTasks(MapSourceSpec spec, File dir, String source, String version, CancelFlag cancelFlag,
                                                  Semaphore semaphore, Object extra) throws IOException {
        throw new UnsupportedOperationException(NOT_YET_REGIONS);
    }

    // ---- routing segments ----

    public VersionInfo fetchVersion(String url, String origin, CancelFlag cancelFlag) throws IOException {
        throw new UnsupportedOperationException(NOT_YET_ROUTING);
    }

    /** Downloads a whole segment into dest; returns its validator, or null when the server gives none. */
    public String download(String url, String referer, File dest, long size, CallbackAdapter progress, CancelFlag cancelFlag) throws IOException {
        throw new UnsupportedOperationException(NOT_YET_ROUTING);
    }

    public boolean isDownloaded(String regionId, String segName, String version) {
        throw new UnsupportedOperationException(NOT_YET_ROUTING);
    }

    public BitSet downloadedCells(Object grid, String segName, String version) {
        throw new UnsupportedOperationException(NOT_YET_ROUTING);
    }

    /** The boxes of the other regions that use segment segName. */
    public ArrayList<double[]> regionsSharing(String segName, String regionId) {
        throw new UnsupportedOperationException(NOT_YET_ROUTING);
    }

    /** The region now downloading segment segName, or null. */
    public String activeDownload(String segName) {
        throw new UnsupportedOperationException(NOT_YET_ROUTING);
    }
}
