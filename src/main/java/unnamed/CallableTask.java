/*
 * Estimates or plans offline map segment downloads, or builds a topic subscriber, choosing the job
 * from kind in call(). Kinds 0 and 1 ask OfflineRegions for the segment's version and size, then
 * read the segment index through a RangeDownloader-backed CachedSource to find which grid cells
 * the map bounds touch. They compare those cells with the ones already on disk. Kind 0 returns a
 * JSON size summary and kind 1 returns a ChunkSpec or Boolean.TRUE. Any other kind returns a
 * TopicSubscriber sharing one weakly held TopicStore per process.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallableTask implements Callable {
    public final int kind;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;

    /**
     * Always creates a kind 1 task, and it stores base in arg2 and name in arg3. Kind 0 reads the
     * opposite order (arg2 as region name, arg3 as base), so a kind 0 task must be built with the
     * generic constructor and its own argument order.
     */
    public CallableTask(OfflineRegions regions, String base, String name, CancelFlag cancelFlag, MapSourceSpec source) {
        this.kind = 1;
        this.arg0 = regions;
        this.arg2 = base;
        this.arg3 = name;
        this.arg4 = cancelFlag;
        this.arg1 = source;
    }

    /**
     * Generic form: the five arguments fill arg0 to arg4 in order, and call() casts them according
     * to kind.
     */
    public CallableTask(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.arg0 = first;
        this.arg1 = second;
        this.arg2 = third;
        this.arg3 = fourth;
        this.arg4 = fifth;
    }

    public final Object call() throws IOException, JSONException {
        int kind = this.kind;
        if (kind == 0) {
            long have = 0L;
            OfflineRegions offlineRegions = (OfflineRegions) this.arg0;
            MapSourceSpec mapSourceSpec = (MapSourceSpec) this.arg1;
            String regionName = (String) this.arg2;
            String base = (String) this.arg3;
            CancelFlag cancelFlag = (CancelFlag) this.arg4;
            // Throws NullPointerException early when no OfflineRegions was given.
            offlineRegions.getClass();
            VersionInfo versionInfo = offlineRegions.fetchVersion(OfflineRegions.segmentUrl(base, regionName), base, cancelFlag);
            String version = versionInfo.version;
            long bytes = versionInfo.size;
            // A size of zero or less means there is nothing to estimate, so the caller gets null
            // instead of a JSON object.
            if (bytes <= 0L) {
                return null;
            }
            // Set before the cell-level read, so this whole-file figure is what survives when the
            // segment can't be read cell by cell.
            if (offlineRegions.isDownloaded(mapSourceSpec.id, regionName, version)) {
                have = bytes;
            }
            boolean cells;
            try {
                RangeDownloader rangeDownloader = new RangeDownloader(OfflineRegions.segmentUrl(base, regionName), OfflineRegions.navigateUrl(base), cancelFlag);
                rangeDownloader.setAppKey(offlineRegions.appKey);
                Callback reader = new Callback(22, rangeDownloader);
                HashMap map = new HashMap<>();
                CachedSource source = new CachedSource(4, map, reader);
                // The first readIndex call uses an empty block set and is used only for its grid.
                // The second call reads just the blocks covering the wanted cells, and both calls
                // go through the same source and map.
                SegmentHeader header = SegmentCodec.readIndex(source, new BitSet());
                List boxes = Collections.singletonList(mapSourceSpec.paddedBounds());
                BitSet wanted = SegmentCodec.cellsIn(header.grid, regionName, boxes);
                // measure returns {total bytes of the wanted cells, bytes still missing}.
                long[] counts = SegmentCodec.measure(SegmentCodec.readIndex(source, SegmentCodec.blocksFor(wanted, header.grid)), wanted, offlineRegions.downloadedCells(header.grid, regionName, version));
                bytes = counts[0];
                // Example: counts {1000, 300} gives bytes 1000 and have 700.
                have = bytes - counts[1];
                cells = true;
            } catch (SegmentFormatException e) {
                cells = false;
            }
            return new JSONObject().put("name", regionName).put("bytes", bytes).put("have", have).put("cells", cells);
        } else if (kind != 1) {
            Context context = (Context) this.arg0;
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) this.arg1;
            FirebaseMessaging messaging = (FirebaseMessaging) this.arg2;
            DeviceMetadata metadata = (DeviceMetadata) this.arg3;
            RpcClient rpc = (RpcClient) this.arg4;
            TopicStore store;
            // Locking on the class makes concurrent callers share one store. The WeakReference
            // lets the store be collected once no subscriber holds it, and the next call then
            // builds a new one.
            synchronized (TopicStore.class) {
                Reference reference = TopicStore.instance;
                if (reference != null) {
                    store = (TopicStore) reference.get();
                } else {
                    store = null;
                }
                if (store == null) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
                    store = new TopicStore();
                    // The queue is assigned under the store's own lock, the same lock its other
                    // users take.
                    synchronized (store) {
                        store.queue = PreferencesQueue.create(sharedPreferences, executor);
                    }
                    TopicStore.instance = new WeakReference<>(store);
                }
            }
            return new TopicSubscriber(messaging, metadata, store, rpc, context, executor);
        } else {
            OfflineRegions offlineRegions = (OfflineRegions) this.arg0;
            String base = (String) this.arg2;
            String chunkName = (String) this.arg3;
            CancelFlag cancelFlag = (CancelFlag) this.arg4;
            MapSourceSpec mapSourceSpec = (MapSourceSpec) this.arg1;
            offlineRegions.getClass();
            VersionInfo versionInfo = offlineRegions.fetchVersion(OfflineRegions.segmentUrl(base, chunkName), base, cancelFlag);
            String version = versionInfo.version;
            long size = versionInfo.size;
            // Same rule as kind 0: no positive size means no plan, and null is returned.
            if (size <= 0L) {
                return null;
            }
            ChunkSpec chunkSpec = new ChunkSpec();
            chunkSpec.name = chunkName;
            chunkSpec.version = versionInfo;
            String sourceId = mapSourceSpec.id;
            (chunkSpec.boxes = offlineRegions.regionsSharing(chunkName, sourceId)).add(mapSourceSpec.paddedBounds());
            RangeDownloader rangeDownloader = new RangeDownloader(OfflineRegions.segmentUrl(base, chunkName), OfflineRegions.navigateUrl(base), cancelFlag);
            rangeDownloader.setAppKey(offlineRegions.appKey);
            Callback reader = new Callback(22, rangeDownloader);
            HashMap map = new HashMap<>();
            CachedSource source = new CachedSource(4, map, reader);
            Object result = null;
            try {
                SegmentHeader header = SegmentCodec.readIndex(source, new BitSet());
                chunkSpec.cells = SegmentCodec.cellsIn(header.grid, chunkName, chunkSpec.boxes);
                BitSet downloaded = offlineRegions.downloadedCells(header.grid, chunkName, version);
                BitSet missing = (BitSet) chunkSpec.cells.clone();
                // missing is the set of needed cells not yet on disk. If it is empty, result stays
                // null and the method returns TRUE.
                missing.andNot(downloaded);
                if (!missing.isEmpty()) {
                    JSONObject state = offlineRegions.pendingOf(sourceId);
                    // A staged ".next" segment already covering every needed cell means nothing is left to fetch.
                    boolean covered = false;
                    if (version.equals(state.optString("seg:" + chunkName)) && new File(offlineRegions.segmentsDir, chunkName + ".next").isFile()) {
                        // Each staged entry is a four-number array read in order as the corners of
                        // one box.
                        JSONArray array = state.optJSONArray("segbox:" + chunkName);
                        if (array != null) {
                            ArrayList stagedBoxes = new ArrayList<>();
                            for (int index = 0; index < array.length(); index++) {
                                JSONArray box = array.getJSONArray(index);
                                stagedBoxes.add(new double[]{box.getDouble(0), box.getDouble(1), box.getDouble(2), box.getDouble(3)});
                            }
                            BitSet remaining = (BitSet) chunkSpec.cells.clone();
                            remaining.andNot(SegmentCodec.cellsIn(header.grid, chunkName, stagedBoxes));
                            covered = remaining.isEmpty();
                        }
                    }
                    if (!covered) {
                        // The measured plan is returned only when the staged file is absent, has
                        // another version, or doesn't cover every needed cell.
                        long[] counts = SegmentCodec.measure(chunkSpec.header = SegmentCodec.readIndex(source, SegmentCodec.blocksFor(chunkSpec.cells, header.grid)), chunkSpec.cells, downloaded);
                        chunkSpec.totalBytes = counts[0];
                        chunkSpec.neededBytes = counts[1];
                        result = chunkSpec;
                    }
                }
            } catch (SegmentFormatException e) {
                // Without a cell index, a whole-file plan is returned when this version isn't on
                // disk or a download of this chunk is running. boxes is null and needed equals
                // total; otherwise the chunk counts as done.
                if (!offlineRegions.isDownloaded(sourceId, chunkName, version) || offlineRegions.activeDownload(chunkName) != null) {
                    chunkSpec.boxes = null;
                    chunkSpec.totalBytes = size;
                    chunkSpec.neededBytes = size;
                    result = chunkSpec;
                }
            }
            // TRUE tells the caller that nothing needs downloading, which is distinct from null,
            // meaning an unknown or empty size.
            if (result == null) {
                result = Boolean.TRUE;
            }
            return result;
        }
    }
}
