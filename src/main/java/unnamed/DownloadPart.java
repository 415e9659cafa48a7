package unnamed;

/**
 * One part archive of a region's source: its box, the part file name, the server's part id, and
 * its sizes (length: the bytes it adds to progress; bytes and have: planned and already present).
 */
public final class DownloadPart {
    public final String name;
    public final String id;
    public final TileBox archive;
    // Built while planning; used once by the download, then cleared.
    public TileData tile;
    public long length;
    public long bytes;
    public long have;

    public DownloadPart(String name, String id, TileBox archive) {
        this.name = name;
        this.id = id;
        this.archive = archive;
    }
}
