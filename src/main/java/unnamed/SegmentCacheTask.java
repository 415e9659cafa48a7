package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class SegmentCacheTask implements Callable {
    public final OfflineRegions store;
    public final MapSourceSpec descriptor;
    public final ChunkSpec segment;
    public final String baseUrl;
    public final DownloadProgress listener;
    public final int requestId;
    public final CancelFlag monitor;

    public SegmentCacheTask(OfflineRegions offlineTilesManager, MapSourceSpec mapProviderDescriptor, ChunkSpec segmentSpec, String baseUrl, DownloadProgress cacheCallback, int requestId, CancelFlag cancellationToken) {
        store = offlineTilesManager;
        descriptor = mapProviderDescriptor;
        segment = segmentSpec;
        this.baseUrl = baseUrl;
        listener = cacheCallback;
        this.requestId = requestId;
        monitor = cancellationToken;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        OfflineRegions offlineTilesManager = store;
        MapSourceSpec mapProviderDescriptor = descriptor;
        ChunkSpec segment = this.segment;
        String baseUrl = this.baseUrl;
        DownloadProgress cacheCallback = listener;
        int requestId = this.requestId;
        CancelFlag cancellationToken = monitor;
        offlineTilesManager.getClass();
        String id = mapProviderDescriptor.id;
        ChunkRequest request = new ChunkRequest(cacheCallback, requestId, segment);
        File partialFile = new File(offlineTilesManager.segmentsDir, TextUtil.concat(new StringBuilder(), segment.name, ".next"));
        String etag;
        if (segment.boxes == null) {
            etag = offlineTilesManager.download(OfflineRegions.segmentUrl(baseUrl, segment.name), OfflineRegions.navigateUrl(baseUrl), partialFile, segment.version.size, new CallbackAdapter(15, request), cancellationToken);
            if (etag == null) {
                etag = segment.version.version;
            }
        } else {
            File workFile = new File(offlineTilesManager.segmentsDir, TextUtil.concat(new StringBuilder(), segment.name, ".next.part"));
            RangeDownloader downloader = new RangeDownloader(OfflineRegions.segmentUrl(baseUrl, segment.name), OfflineRegions.navigateUrl(baseUrl), cancellationToken);
            downloader.setAppKey(offlineTilesManager.appKey);
            VersionInfo version = segment.version;
            String hash = version.version;
            long size = version.size;
            downloader.etag = hash;
            downloader.totalLength = size;
            File segFile = new File(offlineTilesManager.segmentsDir, segment.name);
            String name = segment.name;
            String str = segment.version.version;
            BitSet coverage = offlineTilesManager.downloadedCells(segment.header.grid, name, str);
            try {
                if (coverage.isEmpty()) {
                    SegmentHeader header = segment.header;
                    Pattern namePattern = SegmentCodec.pattern;
                    SegmentCodec.assemble(workFile, header, new Callback(22, downloader), null, null, null, segment.cells, request, cancellationToken);
                } else {
                    SegmentReader reader = new SegmentReader(segFile);
                    SegmentReader openedReader;
                    try {
                        SegmentHeader existing = SegmentCodec.readIndex(reader, null);
                        openedReader = reader;
                        SegmentHeader header = segment.header;
                        reader = openedReader;
                        SegmentCodec.assemble(workFile, header, new Callback(22, downloader), existing, openedReader, coverage, segment.cells, request, cancellationToken);
                    } catch (Throwable th2) {
                        try {
                            reader.close();
                        } catch (Throwable th3) {
                            th2.addSuppressed(th3);
                        }
                        throw th2;
                    }
                    openedReader.close();
                }
            } catch (ResumeFailedException resumeFailed) {
                // Resuming failed: start over with a full download
                workFile.delete();
                downloader = new RangeDownloader(OfflineRegions.segmentUrl(baseUrl, segment.name), OfflineRegions.navigateUrl(baseUrl), cancellationToken);
                downloader.setAppKey(offlineTilesManager.appKey);
                Pattern namePattern = SegmentCodec.pattern;
                SegmentHeader queryResult = SegmentCodec.readIndex(new Callback(22, downloader), new BitSet());
                SegmentCodec.assemble(workFile, SegmentCodec.readIndex(new Callback(22, downloader), SegmentCodec.blocksFor(segment.cells, queryResult.grid)), new Callback(22, downloader), null, null, null, segment.cells, request, cancellationToken);
            }
            etag = downloader.etag;
            if (partialFile.exists() && !partialFile.delete()) {
                ErrorReporter.error("Could not replace ", partialFile.getName());
                return null;
            }
            if (!workFile.renameTo(partialFile)) {
                ErrorReporter.error("Could not finish ", partialFile.getName());
                return null;
            }
        }
        synchronized (offlineTilesManager) {
            JSONObject jsonObject = offlineTilesManager.pendingOf(id);
            jsonObject.put("seg:" + segment.name, etag);
            if (segment.boxes != null) {
                jsonObject.put("segbox:" + segment.name, OfflineRegions.toBoxJson(segment.boxes));
            } else {
                jsonObject.remove("segbox:" + segment.name);
            }
            offlineTilesManager.saveIndex();
        }
        cacheCallback.report(requestId, segment.progressIndex, segment.name);
        return null;
    }
}
