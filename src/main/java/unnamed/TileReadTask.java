/*
 * Reads one slice of the leaf directory section with a retrying range download, as a Callable that
 * can run alongside others.
 */
package unnamed;

import java.util.concurrent.Callable;

/** Fetches bytes start..end of the source's leaf directory section. */
public final class TileReadTask implements Callable<byte[]> {
    public final RangeDownloader downloader;
    public final PmTilesHeader source;
    public final long start;
    public final long end;

    public TileReadTask(RangeDownloader downloader, PmTilesHeader source, long start, long end) {
        this.downloader = downloader;
        this.source = source;
        this.start = start;
        this.end = end;
    }

    @Override
    public byte[] call() {
        // Offsets are relative to leafOffset; for start 100 and end 612 it fetches 512 bytes from
        // leafOffset + 100.
        return downloader.fetchWithRetry((int) (end - start), source.leafOffset + start);
    }
}
