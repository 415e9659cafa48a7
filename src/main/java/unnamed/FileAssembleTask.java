/*
 * Runs one of two jobs for an offline region, picked by the constructor used. Mode 0 builds the
 * list of tile parts for a named source and returns a JSON summary of total bytes, bytes already
 * held and part count. Mode 1 downloads each given part into the target directory, records the
 * finished part in the region's pending index, then reports cumulative progress. The input and
 * semaphore fields hold different types in each mode, so each task must come from the matching
 * constructor.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileAssembleTask implements Callable {
    public final int mode;
    public final OfflineRegions regions;
    public final Serializable input;
    public final File file;
    public final String name;
    public final CancelFlag cancelFlag;
    /**
     * Holds a Semaphore in mode 0 and a DownloadProgress in mode 1; call casts it according to
     * mode.
     */
    public final Object semaphore;
    public final MapSourceSpec spec;

    @Override
    public Object call() throws IOException, JSONException {
        switch (mode) {
            case 1: {
                var parts = (ArrayList<DownloadPart>) input;
                var progress = (DownloadProgress) semaphore;
                // Running total of finished part lengths; each callback gets the total reached
                // before its part, so after parts of 100 and 250 bytes the third starts at 350.
                long doneBytes = 0;
                for (var part : parts) {
                    // Each part is downloaded to a file named after the part with a .next suffix
                    // inside the target directory.
                    var tmpFile = new File(file, part.name + ".next");
                    var downloadUrl = OfflineRegions.tileUrl(name, part.id);
                    var downloader = new RangeDownloader(downloadUrl, null, cancelFlag);
                    downloader.setAppKey(regions.appKey);
                    var tile = part.tile;
                    // A tile built earlier is used once and then cleared from the part, so a later
                    // run builds a fresh one through buildArchive.
                    if (tile == null) {
                        tile = AppUtils.buildArchive(downloader, part.archive, cancelFlag, regions.cellSource(name, part.id));
                    } else {
                        part.tile = null;
                    }
                    try {
                        // The last PartProgressCallback argument is 0 on the first attempt and 1
                        // on the retry.
                        AppUtils.downloadArchive(downloader, tile, tmpFile, new PartProgressCallback(progress, doneBytes, part, 0), cancelFlag);
                    } catch (ResumeFailedException e) {
                        // Resume failed: start the part again with a fresh downloader
                        var url = OfflineRegions.tileUrl(name, part.id);
                        // The retry rebuilds both the downloader and the tile. A second
                        // ResumeFailedException propagates out of call and stops the remaining
                        // parts.
                        downloader = new RangeDownloader(url, null, cancelFlag);
                        downloader.setAppKey(regions.appKey);
                        tile = AppUtils.buildArchive(downloader, part.archive, cancelFlag, regions.cellSource(name, part.id));
                        AppUtils.downloadArchive(downloader, tile, tmpFile, new PartProgressCallback(progress, doneBytes, part, 1), cancelFlag);
                    }
                    // Writes to the index are serialized on the shared region store. A part is
                    // recorded only after its download has returned.
                    synchronized (regions) {
                        // Maps the part name to the tile value under this spec's id, then persists
                        // the index.
                        regions.pendingOf(this.spec.id).put(part.name, tile.value);
                        regions.saveIndex();
                    }
                    doneBytes += part.length;
                    // Reports the running total after each part, so progress only grows across the
                    // loop.
                    progress.update(0, doneBytes, part.id);
                }
                return null;
            }
            default: {
                var hash = (String) input;
                ArrayList<DownloadPart> parts = regions.buildTileTasks(spec, file, name, hash, cancelFlag, (Semaphore) semaphore, null);
                // Sums over all parts; an empty list yields bytes 0, have 0 and parts 0.
                long bytes = 0, have = 0;
                for (var part : parts) {
                    bytes += part.bytes;
                    have += part.have;
                }
                return new JSONObject().put("name", name).put("bytes", bytes).put("have", have).put("parts", parts.size());
            }
        }
    }

    public FileAssembleTask(OfflineRegions regions, MapSourceSpec spec, File file, String name, String input, CancelFlag cancelFlag, Semaphore semaphore) {
        // Mode 0 summary job: input is the hash string and semaphore is passed on to
        // buildTileTasks.
        this.mode = 0;
        this.regions = regions;
        this.spec = spec;
        this.file = file;
        this.name = name;
        this.input = input;
        this.cancelFlag = cancelFlag;
        this.semaphore = semaphore;
    }

    public FileAssembleTask(OfflineRegions regions, ArrayList input, File file, String name, CancelFlag cancelFlag, DownloadProgress semaphore, MapSourceSpec spec) {
        // Mode 1 download job: input is the list of DownloadPart and the progress sink is kept in
        // semaphore.
        this.mode = 1;
        this.regions = regions;
        this.input = input;
        this.file = file;
        this.name = name;
        this.cancelFlag = cancelFlag;
        this.semaphore = semaphore;
        this.spec = spec;
    }
}
