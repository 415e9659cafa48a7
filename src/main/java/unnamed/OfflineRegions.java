package unnamed;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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

    // Region ids become file names and index keys.
    public static final Pattern idPattern = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    // Names of cell index folders.
    public static final Pattern hexKeyPattern = Pattern.compile("[0-9a-f]+");
    // The tile sources the map host offers (group 1 of a /tiles/ path, the folder of its archives):
    // filled from the region catalog, whether fetched or cached; specs are checked against it on other threads.
    public static final Set<String> sourceNames = ConcurrentHashMap.newKeySet();
    // The map host's region catalog: {"sources": [{"name", "version"}], "regions": [spec, ...]}.
    public static final String mapHost = "https://trail-maps.example";
    public static final String catalogUrl = mapHost + "/regions/catalog.json";
    // Catalog checks newer than this are answered from the last check unless forced.
    private static final long UPDATE_CHECK_MS = 6 * 3600 * 1000L;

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
    // Cell indexes per source file, read once.
    private final HashMap<String, CellSource> cellSources = new HashMap<>();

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
        // The sources of the last catalog seen, so specs can be checked before any fetch.
        addSources(readJson(cacheFile(catalogUrl)));
    }

    // ---- names and URLs ----

    public static String navigateUrl(String origin) {
        return origin + "/navigate";
    }

    // Routing segments and the router's profile files lie on the site, beside each other.
    public static String segmentUrl(String origin, String segName) {
        return origin + "/routing/segments/" + segName;
    }

    public static String profileUrl(String origin, String file) {
        return origin + "/routing/profiles/" + file;
    }

    // A source's PMTiles archive of one version on the map host, read by byte ranges.
    public static String tileUrl(String source, String partId) {
        return mapHost + "/pmtiles/" + source + "/" + partId + ".pmtiles";
    }

    /**
     * Fetches a JSON file and keeps a copy under root/cache; when the fetch fails the copy is
     * answered, and null when there is none (or the server says 404).
     */
    public static JSONObject loadCachedJson(OfflineRegions regions, String url, String appKey) {
        File cached = regions.cacheFile(url);
        try {
            byte[] body = fetchBytes(url, appKey);
            if (body == null) {
                cached.delete();
                return null;
            }
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            cached.getParentFile().mkdirs();
            File tmp = new File(cached.getPath() + ".tmp");
            Files.write(tmp.toPath(), body);
            tmp.renameTo(cached);
            return json;
        } catch (IOException | JSONException e) {
            return readJson(cached);
        }
    }

    /** GETs a whole file: its bytes on 200, null on 404, an IOException otherwise. */
    public static byte[] fetchBytes(String url, String appKey) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (appKey != null && !appKey.isEmpty()) {
                connection.setRequestProperty("X-Hike-App-Key", appKey);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    private File cacheFile(String url) {
        return new File(new File(root, "cache"), sha1Hex(url.getBytes(StandardCharsets.UTF_8)) + ".json");
    }

    private static JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static void addSources(JSONObject catalog) {
        JSONArray sources = catalog == null ? null : catalog.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.optJSONObject(i);
            if (source != null && idPattern.matcher(source.optString("name")).matches()) {
                sourceNames.add(source.optString("name"));
            }
        }
    }

    /** The map host's region catalog, fetched (or the last copy); it also tells the known sources. */
    private JSONObject catalog() throws IOException {
        JSONObject catalog = loadCachedJson(this, catalogUrl, appKey);
        if (catalog == null) {
            throw new IOException("The region catalog could not be loaded");
        }
        addSources(catalog);
        return catalog;
    }

    // The version of source the catalog offers now.
    private static String versionOf(JSONObject catalog, String source) throws IOException {
        JSONArray sources = catalog.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject item = sources.optJSONObject(i);
            if (item != null && source.equals(item.optString("name")) && idPattern.matcher(item.optString("version")).matches()) {
                return item.optString("version");
            }
        }
        throw new IOException("The map host does not offer " + source);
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
        routes.coverageBoxes = boxes;
        archives.clear();
    }

    /** The installed regions' records. */
    public synchronized JSONArray installedRegions() {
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
     * Forgets region id and deletes its tile parts and the assets no other region lists. Routing
     * segments and profiles are shared by regions and stay.
     */
    public synchronized void remove(String id) throws IOException {
        if (!idPattern.matcher(id).matches()) {
            return;
        }
        JSONObject removed = section("regions").optJSONObject(id);
        JSONObject removedSpec = removed == null ? null : removed.optJSONObject("spec");
        JSONArray assets = removedSpec == null ? null : removedSpec.optJSONArray("assets");
        section("regions").remove(id);
        HashSet<String> used = new HashSet<>();
        JSONArray others = installedRegions();
        for (int i = 0; i < others.length(); i++) {
            JSONObject spec = others.optJSONObject(i).optJSONObject("spec");
            JSONArray paths = spec == null ? null : spec.optJSONArray("assets");
            for (int j = 0; paths != null && j < paths.length(); j++) {
                used.add(paths.optString(j));
            }
        }
        for (int i = 0; assets != null && i < assets.length(); i++) {
            if (!used.contains(assets.optString(i))) {
                assetFile(assets.optString(i)).delete();
            }
        }
        section("pending").remove(id);
        File dir = new File(tilesDir, id);
        AppUtils.deleteRecursively(dir);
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

    /**
     * Downloads region spec: its routing segments, each source's parts by byte ranges (FileAssembleTask,
     * staged as .next), then its map assets, then commits the parts into place and records the region.
     */
    public void download(MapSourceSpec spec, String origin, CallbackDispatcher progress, CancelFlag cancelFlag) throws IOException {
        if (spec == null) {
            throw new IOException("No region to download");
        }
        JSONObject catalog = catalog();
        File regionDir = new File(tilesDir, spec.id);
        // Every source is planned first, so the total is known before the first byte.
        HashMap<String, ArrayList<DownloadPart>> planned = new HashMap<>();
        HashMap<String, String> versions = new HashMap<>();
        long total = 0;
        for (Object item : spec.sourceNames) {
            String source = (String) item;
            File dir = new File(regionDir, source);
            dir.mkdirs();
            versions.put(source, versionOf(catalog, source));
            ArrayList<DownloadPart> missing = new ArrayList<>();
            for (DownloadPart part : buildTileTasks(spec, dir, source, versions.get(source), cancelFlag, null, null)) {
                // Parts already installed with the same content are kept as they are.
                if (part.have < part.bytes) {
                    missing.add(part);
                    total += part.length;
                }
            }
            planned.put(source, missing);
        }
        // Segments come first; one total covers them and the tiles, so done never goes back.
        long[] base = {downloadSegments(spec, origin, progress, cancelFlag, total)};
        long planTotal = base[0] + total;
        DownloadProgress sink = new DownloadProgress() {
            @Override
            public void report(int requestId, int index, String name) {
            }

            @Override
            public void update(int requestId, long bytes, String part) {
                progress.onProgress(base[0] + bytes, planTotal, part);
            }
        };
        for (String source : planned.keySet()) {
            try {
                new FileAssembleTask(this, planned.get(source), new File(regionDir, source), source, cancelFlag, sink, spec).call();
            } catch (JSONException e) {
                throw new IOException(e);
            }
            for (DownloadPart part : planned.get(source)) {
                base[0] += part.length;
            }
        }
        for (Object path : spec.assetPaths) {
            cancelFlag.throwIfCancelled();
            byte[] body = fetchBytes(mapHost + path, appKey);
            if (body == null) {
                throw new IOException("The map host has no " + path);
            }
            File file = assetFile((String) path);
            file.getParentFile().mkdirs();
            File next = new File(file.getPath() + ".next");
            Files.write(next.toPath(), body);
            Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        cancelFlag.throwIfCancelled();
        commit(spec, regionDir, versions);
    }

    /**
     * Routing segments of a region (a region with routing off has none): each planned by
     * CallableTask kind 1 and fetched by SegmentCacheTask, then installed at once, since an
     * installed segment holds the cells of every region sharing it; then the router's profiles.
     * Progress counts toward the segments' bytes plus tileBytes; returns the segments' bytes.
     */
    private long downloadSegments(MapSourceSpec spec, String origin, CallbackDispatcher progress, CancelFlag cancelFlag, long tileBytes) throws IOException {
        ArrayList names = spec.segmentNames();
        // Without the site's origin there is nothing to fetch them from (the plan shows none).
        if (names.isEmpty() || origin == null) {
            return 0;
        }
        long segmentBytes;
        try {
            ArrayList<ChunkSpec> planned = new ArrayList<>();
            long total = 0;
            boolean any = false;
            for (Object name : names) {
                Object plan = new CallableTask(this, origin, (String) name, cancelFlag, spec).call();
                any |= plan != null;
                if (plan instanceof ChunkSpec) {
                    ChunkSpec chunk = (ChunkSpec) plan;
                    chunk.progressIndex = planned.size();
                    planned.add(chunk);
                    total += chunk.neededBytes;
                } else if (plan != null && new File(segmentsDir, name + ".next").isFile() && pendingOf(spec.id).has("seg:" + name)) {
                    // Fetched by an earlier try that stopped before installing it.
                    installSegment(spec.id, (String) name);
                }
            }
            long[] base = {0};
            long allBytes = total + tileBytes;
            segmentBytes = total;
            DownloadProgress sink = new DownloadProgress() {
                @Override
                public void report(int requestId, int index, String name) {
                    base[0] += planned.get(index).neededBytes;
                    progress.onProgress(base[0], allBytes, name);
                }

                @Override
                public void update(int requestId, long bytes, String part) {
                    progress.onProgress(base[0] + bytes, allBytes, part);
                }
            };
            for (ChunkSpec chunk : planned) {
                new SegmentCacheTask(this, spec, chunk, origin, sink, 0, cancelFlag).call();
                installSegment(spec.id, chunk.name);
            }
            // No segment on the server (the sea, or beyond its data): no profiles either.
            if (!any) {
                return segmentBytes;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The router's tag table and the profile the app routes with (README, RouteData).
        for (String file : new String[]{"lookups.dat", "hiking.brf"}) {
            VersionInfo version = fetchVersion(profileUrl(origin, file), origin, cancelFlag);
            if (version.size <= 0) {
                throw new IOException("The route server has no " + file);
            }
            File next = new File(profilesDir, file + ".next");
            download(profileUrl(origin, file), navigateUrl(origin), next, version.size, null, cancelFlag);
            Files.move(next.toPath(), new File(profilesDir, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return segmentBytes;
    }

    // Moves the staged parts into place, deletes parts of other versions and records the region.
    private synchronized void commit(MapSourceSpec spec, File regionDir, HashMap<String, String> versions) throws IOException {
        try {
            JSONObject state = pendingOf(spec.id);
            JSONObject old = section("regions").optJSONObject(spec.id);
            JSONObject oldParts = old == null ? null : old.optJSONObject("parts");
            JSONObject parts = new JSONObject();
            long bytes = 0;
            File[] dirs = regionDir.listFiles();
            for (File dir : dirs == null ? new File[0] : dirs) {
                if (!versions.containsKey(dir.getName())) {
                    AppUtils.deleteRecursively(dir);
                    continue;
                }
                File[] files = dir.listFiles();
                for (File file : files == null ? new File[0] : files) {
                    String name = file.getName();
                    if (name.endsWith(".next")) {
                        File installed = new File(dir, name.substring(0, name.length() - 5));
                        Files.move(file.toPath(), installed.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        file = installed;
                        name = installed.getName();
                    }
                    // Parts of this version stay; older versions and unfinished pieces go.
                    if (!name.startsWith(dir.getName() + "-" + versions.get(dir.getName()) + "-") || !name.endsWith(".pmtiles")) {
                        file.delete();
                        continue;
                    }
                    Object value = state.opt(name) != null ? state.opt(name) : oldParts == null ? null : oldParts.opt(name);
                    parts.put(name, value == null ? "" : value);
                    bytes += file.length();
                }
            }
            JSONObject record = new JSONObject()
                    .put("id", spec.id)
                    .put("title", spec.title)
                    .put("complete", true)
                    .put("spec", spec.json)
                    .put("versions", new JSONObject(versions))
                    .put("parts", parts)
                    .put("bytes", bytes)
                    .put("savedAt", System.currentTimeMillis());
            section("regions").put(spec.id, record);
            section("pending").remove(spec.id);
            // The last update check no longer holds.
            index.remove("updates");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        saveIndex();
    }

    /** The estimate per source (FileAssembleTask mode 0) and per routing segment, with the totals. */
    public JSONObject plan(MapSourceSpec spec, String origin, CancelFlag cancelFlag) throws IOException {
        if (spec == null) {
            throw new IOException("No region to plan");
        }
        JSONObject catalog = catalog();
        try {
            JSONArray sources = new JSONArray();
            long bytes = 0;
            long have = 0;
            for (Object item : spec.sourceNames) {
                String source = (String) item;
                File dir = new File(new File(tilesDir, spec.id), source);
                JSONObject estimate = (JSONObject) new FileAssembleTask(this, spec, dir, source, versionOf(catalog, source), cancelFlag, null).call();
                sources.put(estimate);
                bytes += estimate.getLong("bytes");
                have += estimate.getLong("have");
            }
            JSONArray segments = new JSONArray();
            for (Object name : spec.segmentNames()) {
                JSONObject estimate = (JSONObject) new CallableTask(this, spec, name, origin, cancelFlag, 0).call();
                if (estimate != null) {
                    segments.put(estimate);
                    bytes += estimate.getLong("bytes");
                    have += estimate.getLong("have");
                }
            }
            cancelFlag.throwIfCancelled();
            return new JSONObject().put("id", spec.id).put("bytes", bytes).put("have", have)
                    .put("sources", sources).put("segments", segments);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The catalog's regions whose title or id contains q (all for a blank q), nearest first when
     * lat and lon are numbers, each marked "installed".
     */
    public JSONArray search(String q, double lat, double lon, int limit) throws IOException {
        JSONArray regions = catalog().optJSONArray("regions");
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        ArrayList<JSONObject> found = new ArrayList<>();
        for (int i = 0; regions != null && i < regions.length(); i++) {
            JSONObject region = regions.optJSONObject(i);
            if (region != null && (region.optString("title").toLowerCase(Locale.ROOT).contains(needle)
                    || region.optString("id").toLowerCase(Locale.ROOT).contains(needle))) {
                found.add(region);
            }
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            found.sort(Comparator.comparingDouble(region -> distance(region, lat, lon)));
        }
        JSONArray results = new JSONArray();
        try {
            for (int i = 0; i < found.size() && i < limit; i++) {
                JSONObject result = new JSONObject(found.get(i).toString());
                synchronized (this) {
                    result.put("installed", section("regions").has(result.optString("id")));
                }
                results.put(result);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return results;
    }

    // Degrees from (lat, lon) to the region's box, 0 inside it.
    private static double distance(JSONObject region, double lat, double lon) {
        JSONArray bbox = region.optJSONArray("bbox");
        if (bbox == null) {
            return Double.MAX_VALUE;
        }
        double dx = Math.max(0, Math.max(bbox.optDouble(0) - lon, lon - bbox.optDouble(2)));
        double dy = Math.max(0, Math.max(bbox.optDouble(1) - lat, lat - bbox.optDouble(3)));
        return Math.hypot(dx, dy);
    }

    /**
     * Compares the source versions each installed region recorded with the catalog's:
     * {checkedAt, updates: [{id, title, sources: [{name, have, version}]}]}. A check newer than
     * six hours is answered again unless forced.
     */
    public JSONObject checkUpdates(String origin, boolean force) throws IOException {
        synchronized (this) {
            JSONObject last = index.optJSONObject("updates");
            if (!force && last != null && System.currentTimeMillis() - last.optLong("checkedAt") < UPDATE_CHECK_MS) {
                return last;
            }
        }
        JSONObject catalog = catalog();
        try {
            JSONArray updates = new JSONArray();
            JSONArray installed = installedRegions();
            for (int i = 0; i < installed.length(); i++) {
                JSONObject record = installed.getJSONObject(i);
                JSONObject versions = record.optJSONObject("versions");
                JSONArray changed = new JSONArray();
                for (Iterator<String> names = versions == null ? null : versions.keys(); names != null && names.hasNext(); ) {
                    String name = names.next();
                    String now;
                    try {
                        now = versionOf(catalog, name);
                    } catch (IOException e) {
                        // No longer offered.
                        now = "";
                    }
                    if (!now.equals(versions.optString(name))) {
                        changed.put(new JSONObject().put("name", name).put("have", versions.optString(name)).put("version", now));
                    }
                }
                if (changed.length() > 0) {
                    updates.put(new JSONObject().put("id", record.optString("id")).put("title", record.optString("title")).put("sources", changed));
                }
            }
            JSONObject result = new JSONObject().put("checkedAt", System.currentTimeMillis()).put("updates", updates);
            synchronized (this) {
                index.put("updates", result);
                saveIndex();
            }
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The cell index of one source file, as AppUtils.buildArchive reads it; made once per file. */
    public synchronized CellSource cellSource(String source, String partId) {
        String key = source + "/" + partId;
        CellSource cells = cellSources.get(key);
        if (cells == null) {
            cells = new CellSource((Activity) null);
            cells.owner = this;
            cells.baseDir = mapHost + "/pmtiles/" + source + "/" + partId + ".cells/";
            cells.appKey = appKey;
            cellSources.put(key, cells);
        }
        return cells;
    }

    /**
     * The parts of one source (FileAssembleTask): the region's box at the source's zooms, split by
     * AppUtils.splitTileBox, each part planned by AppUtils.buildArchive; parts with no tiles are
     * dropped. A part counts as had when it is installed with the same fingerprint.
     */
    public ArrayList<DownloadPart> buildTileTasks(MapSourceSpec spec, File dir, String source, String version, CancelFlag cancelFlag,
                                                  Semaphore semaphore, Object extra) throws IOException {
        int[] zooms = (int[]) spec.zoomRanges.get(source);
        ArrayList boxes = new ArrayList();
        AppUtils.splitTileBox(new TileBox(spec.minLon, spec.minLat, spec.maxLon, spec.maxLat, zooms[0], zooms[1]), boxes);
        JSONObject recorded;
        synchronized (this) {
            JSONObject record = section("regions").optJSONObject(spec.id);
            recorded = record == null ? null : record.optJSONObject("parts");
        }
        ArrayList<DownloadPart> parts = new ArrayList<>();
        for (int i = 0; i < boxes.size(); i++) {
            cancelFlag.throwIfCancelled();
            DownloadPart part = new DownloadPart(source + "-" + version + "-" + i + ".pmtiles", version, (TileBox) boxes.get(i));
            RangeDownloader downloader = new RangeDownloader(tileUrl(source, version), null, cancelFlag);
            downloader.setAppKey(appKey);
            if (semaphore != null) {
                semaphore.acquireUninterruptibly();
            }
            try {
                part.tile = AppUtils.buildArchive(downloader, part.archive, cancelFlag, cellSource(source, version));
            } finally {
                if (semaphore != null) {
                    semaphore.release();
                }
            }
            if (part.tile == null) {
                continue;
            }
            part.tile.value = part.tile.fingerprint;
            part.length = part.tile.tileBytes;
            part.bytes = part.tile.archiveSize + part.tile.tileBytes;
            boolean installed = recorded != null && part.tile.fingerprint.equals(recorded.optString(part.name))
                    && new File(dir, part.name).isFile();
            part.have = installed ? part.bytes : 0;
            parts.add(part);
        }
        return parts;
    }

    // ---- routing segments ----

    /**
     * A remote file's version and size from a one-byte range; size 0 when the server has no such
     * file (404) or there is no origin to ask.
     */
    public VersionInfo fetchVersion(String url, String origin, CancelFlag cancelFlag) throws IOException {
        if (origin == null) {
            return new VersionInfo("", 0L);
        }
        RangeDownloader probe = new RangeDownloader(url, navigateUrl(origin), cancelFlag);
        probe.setAppKey(appKey);
        try {
            probe.fetchWithRetry(1, 0L);
        } catch (Exception e) {
            // RangeDownloader names the status at the end of an HttpStatusException's message.
            if (e instanceof HttpStatusException && String.valueOf(e.getMessage()).endsWith("(HTTP 404)")) {
                return new VersionInfo("", 0L);
            }
            throw e;
        }
        return new VersionInfo(probe.etag, probe.totalLength);
    }

    /**
     * Downloads a whole file (a segment, a profile) into dest by ranges; returns its validator, or
     * null when the server gives none.
     */
    public String download(String url, String referer, File dest, long size, CallbackAdapter progress, CancelFlag cancelFlag) throws IOException {
        RangeDownloader downloader = new RangeDownloader(url, referer, cancelFlag);
        downloader.setAppKey(appKey);
        try (FileOutputStream out = new FileOutputStream(dest)) {
            for (long written = 0; written < size; ) {
                int length = (int) Math.min(1 << 22, size - written);
                out.write(downloader.fetchWithRetry(length, written));
                written += length;
                if (progress != null) {
                    progress.report(written, size);
                }
            }
            out.getFD().sync();
        }
        if (downloader.totalLength != size) {
            throw new ResumeFailedException("The map data on the server was updated during the download");
        }
        return downloader.etag == null || downloader.etag.isEmpty() ? null : downloader.etag;
    }

    /** Whether region regionId is installed and the installed segment segName is of this version. */
    public synchronized boolean isDownloaded(String regionId, String segName, String version) {
        JSONObject installed = section("segments").optJSONObject(segName);
        return section("regions").has(regionId) && installed != null && version.equals(installed.optString("version"))
                && new File(segmentsDir, segName).isFile();
    }

    /** The cells the installed segment segName holds, when it is of this version. */
    public synchronized BitSet downloadedCells(Object grid, String segName, String version) {
        JSONObject installed = section("segments").optJSONObject(segName);
        if (installed == null || !version.equals(installed.optString("version")) || !new File(segmentsDir, segName).isFile()) {
            return new BitSet();
        }
        JSONArray array = installed.optJSONArray("boxes");
        if (array == null) {
            // A whole file.
            BitSet all = new BitSet();
            all.set(0, ((int[]) grid)[0] * ((int[]) grid)[0]);
            return all;
        }
        ArrayList<double[]> boxes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray box = array.optJSONArray(i);
            boxes.add(new double[]{box.optDouble(0), box.optDouble(1), box.optDouble(2), box.optDouble(3)});
        }
        return SegmentCodec.cellsIn(grid, segName, boxes);
    }

    /** The boxes of the other regions that use segment segName. */
    public synchronized ArrayList<double[]> regionsSharing(String segName, String regionId) {
        ArrayList<double[]> boxes = new ArrayList<>();
        JSONObject regions = section("regions");
        for (Iterator<String> ids = regions.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject record = regions.optJSONObject(id);
            JSONObject json = record == null || id.equals(regionId) ? null : record.optJSONObject("spec");
            try {
                MapSourceSpec spec = json == null ? null : new MapSourceSpec(json);
                if (spec != null && spec.segmentNames().contains(segName)) {
                    boxes.add(spec.paddedBounds());
                }
            } catch (JSONException e) {
                // A spec that no longer reads keeps no cells.
            }
        }
        return boxes;
    }

    /** The region whose fetched segment segName is staged (.next) and not installed yet, or null. */
    public synchronized String activeDownload(String segName) {
        JSONObject pending = section("pending");
        for (Iterator<String> ids = pending.keys(); ids.hasNext(); ) {
            String id = ids.next();
            JSONObject state = pending.optJSONObject(id);
            if (state != null && state.has("seg:" + segName)) {
                return id;
            }
        }
        return null;
    }

    // Moves the staged segment of region id into place and records what it holds: its version and
    // the boxes of its cells (none: the whole file).
    private synchronized void installSegment(String id, String segName) throws IOException, JSONException {
        JSONObject state = pendingOf(id);
        Files.move(new File(segmentsDir, segName + ".next").toPath(), new File(segmentsDir, segName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        JSONObject installed = new JSONObject().put("version", state.optString("seg:" + segName));
        if (state.has("segbox:" + segName)) {
            installed.put("boxes", state.getJSONArray("segbox:" + segName));
        }
        section("segments").put(segName, installed);
        state.remove("seg:" + segName);
        state.remove("segbox:" + segName);
        saveIndex();
    }
}
