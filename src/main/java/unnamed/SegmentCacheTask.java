/*
 * Downloads one map segment into "<name>.next" in the store's segments directory, records its etag
 * in the region's pending JSON and reports progress. When segment.boxes is null, the whole file
 * comes in one download. Otherwise the file is put together from grid cells through range
 * requests, copying cells the existing segment file already holds for this version, and it
 * restarts from nothing if that resume fails. The JSON update and index save run under the store's
 * lock, so concurrent segment tasks don't mix their edits. It always returns null; a run that
 * can't place the file reports an error and stops before the index step.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SegmentCacheTask implements Callable {
    public final OfflineRegions store;
    public final MapSourceSpec descriptor;
    public final ChunkSpec segment;
    public final String baseUrl;
    public final DownloadProgress listener;
    public final int requestId;
    public final CancelFlag cancelFlag;

    public SegmentCacheTask(OfflineRegions store, MapSourceSpec descriptor, ChunkSpec segment, String baseUrl, DownloadProgress listener, int requestId, CancelFlag cancelFlag) {
        this.store = store;
        this.descriptor = descriptor;
        this.segment = segment;
        this.baseUrl = baseUrl;
        this.listener = listener;
        this.requestId = requestId;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        // Throws NullPointerException here if store is null, before any file work starts.
        store.getClass();
        String id = descriptor.id;
        ChunkRequest request = new ChunkRequest(listener, requestId, segment);
        // Finished data lands in "<name>.next" (segment "a" gives "a.next"), not in the segment's
        // own file.
        File partialFile = new File(store.segmentsDir, TextUtil.concat(new StringBuilder(), segment.name, ".next"));
        String etag;
        if (segment.boxes == null) {
            // The expected size comes from the segment's version; a null etag from the download
            // falls back to the version string.
            etag = store.download(OfflineRegions.segmentUrl(baseUrl, segment.name), OfflineRegions.navigateUrl(baseUrl), partialFile, segment.version.size, new CallbackAdapter(15, request), cancelFlag);
            if (etag == null) {
                etag = segment.version.version;
            }
        } else {
            // Assembly writes to "<name>.next.part", so "<name>.next" appears only after the
            // rename below succeeds.
            File workFile = new File(store.segmentsDir, TextUtil.concat(new StringBuilder(), segment.name, ".next.part"));
            RangeDownloader downloader = new RangeDownloader(OfflineRegions.segmentUrl(baseUrl, segment.name), OfflineRegions.navigateUrl(baseUrl), cancelFlag);
            downloader.setAppKey(store.appKey);
            downloader.etag = segment.version.version;
            downloader.totalLength = segment.version.size;
            File segFile = new File(store.segmentsDir, segment.name);
            // Bits mark grid cells already downloaded for this segment name and version; an empty
            // set means there is nothing to reuse, so assembly gets no existing index, reader or
            // coverage.
            BitSet coverage = store.downloadedCells(segment.header.grid, segment.name, segment.version.version);
            try {
                if (coverage.isEmpty()) {
                    SegmentCodec.assemble(workFile, segment.header, new Callback(22, downloader), null, null, null, segment.cells, request, cancelFlag);
                } else {
                    // The existing segment file supplies the covered cells; the reader is closed
                    // on both success and failure, and a close error is attached to the first
                    // failure as suppressed.
                    SegmentReader reader = new SegmentReader(segFile);
                    try {
                        SegmentHeader existing = SegmentCodec.readIndex(reader, null);
                        SegmentCodec.assemble(workFile, segment.header, new Callback(22, downloader), existing, reader, coverage, segment.cells, request, cancelFlag);
                    } catch (Throwable th2) {
                        try {
                            reader.close();
                        } catch (Throwable th3) {
                            th2.addSuppressed(th3);
                        }
                        throw th2;
                    }
                    reader.close();
                }
            } catch (ResumeFailedException resumeFailed) {
                // Resuming failed: start over with a full download
                workFile.delete();
                // The fresh downloader gets no etag or length. The remote index is read twice:
                // first with an empty BitSet to learn the grid, then for the blocks that blocksFor
                // derives from the wanted cells on that grid.
                downloader = new RangeDownloader(OfflineRegions.segmentUrl(baseUrl, segment.name), OfflineRegions.navigateUrl(baseUrl), cancelFlag);
                downloader.setAppKey(store.appKey);
                SegmentHeader header = SegmentCodec.readIndex(new Callback(22, downloader), new BitSet());
                SegmentCodec.assemble(workFile, SegmentCodec.readIndex(new Callback(22, downloader), SegmentCodec.blocksFor(segment.cells, header.grid)), new Callback(22, downloader), null, null, null, segment.cells, request, cancelFlag);
            }
            // The downloader's etag after assembly is what gets recorded.
            etag = downloader.etag;
            // Any older "<name>.next" is deleted first; if that or the rename fails, the error is
            // reported and the task ends without touching the index or reporting progress.
            if (partialFile.exists() && !partialFile.delete()) {
                ErrorReporter.error("Could not replace ", partialFile.getName());
                return null;
            }
            if (!workFile.renameTo(partialFile)) {
                ErrorReporter.error("Could not finish ", partialFile.getName());
                return null;
            }
        }
        // Entries are "seg:<name>" for the etag and "segbox:<name>" for the box JSON; a whole-file
        // download removes a leftover box entry for the name.
        synchronized (store) {
            JSONObject pending = store.pendingOf(id);
            pending.put("seg:" + segment.name, etag);
            if (segment.boxes != null) {
                pending.put("segbox:" + segment.name, OfflineRegions.toBoxJson(segment.boxes));
            } else {
                pending.remove("segbox:" + segment.name);
            }
            store.saveIndex();
        }
        // Progress is reported only after the index has been saved.
        listener.report(requestId, segment.progressIndex, segment.name);
        return null;
    }
}
