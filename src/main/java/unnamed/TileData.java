package unnamed;

/**
 * A planned part archive (AppUtils.buildArchive): the new header and directories, and where its
 * tile contents lie in the source, for AppUtils.downloadArchive.
 */
public final class TileData {
    public PmTilesHeader header;
    // Everything before the tile data: header, root directory, metadata and leaves.
    public byte[] headerBytes;
    public long archiveSize;
    public long tileBytes;
    public int tileCount;
    // Ascending, relative to the source's data section.
    public long[] offsets;
    public int[] lengths;
    public String etag;
    public long totalLength;
    public String fingerprint;
    // The source's dataOffset.
    public long sourceSize;
    // What the region index records for the finished part.
    public String value;
}
