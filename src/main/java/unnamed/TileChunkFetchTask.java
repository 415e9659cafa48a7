package unnamed;

import java.util.concurrent.Callable;

/**
 * Fetches chunk i of a planned archive: tiles bounds[i] up to bounds[i + 1] - 1 in one range
 * request, and returns their contents in order with the gaps between them dropped.
 */
public final class TileChunkFetchTask implements Callable<byte[]> {
    public final RangeDownloader downloader;
    public final TileData tileData;
    public final int[] bounds;
    public final int index;
    public final CancelFlag cancelFlag;

    public TileChunkFetchTask(RangeDownloader downloader, TileData tileData, int[] bounds, int index, CancelFlag cancelFlag) {
        this.downloader = downloader;
        this.tileData = tileData;
        this.bounds = bounds;
        this.index = index;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public byte[] call() throws Exception {
        cancelFlag.throwIfCancelled();
        int first = bounds[index];
        int end = bounds[index + 1];
        long start = tileData.offsets[first];
        long stop = start;
        int size = 0;
        for (int tile = first; tile < end; tile++) {
            stop = Math.max(stop, tileData.offsets[tile] + tileData.lengths[tile]);
            size += tileData.lengths[tile];
        }
        // Offsets are relative to the source's data section, which starts at sourceSize.
        byte[] range = downloader.fetchWithRetry((int) (stop - start), tileData.sourceSize + start);
        byte[] out = new byte[size];
        int filled = 0;
        for (int tile = first; tile < end; tile++) {
            System.arraycopy(range, (int) (tileData.offsets[tile] - start), out, filled, tileData.lengths[tile]);
            filled += tileData.lengths[tile];
        }
        return out;
    }
}
