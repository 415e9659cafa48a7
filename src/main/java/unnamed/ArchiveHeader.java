package unnamed;

/**
 * A PMTiles v3 header, field by field (coordinates are degrees times 10^7). PmTilesHeader is the same
 * header under the name PmTilesUtil and AppUtils use.
 */
public abstract class ArchiveHeader {
    public long rootOffset;
    public long rootLength;
    public long metadataOffset;
    public long metadataLength;
    public long leafOffset;
    public long leafLength;
    public long dataOffset;
    public long dataLength;
    public long addressedTiles;
    public long tileEntries;
    public long tileContents;
    public int clustered;
    public int internalCompression;
    public int tileCompression;
    public int tileType;
    public int minZoom;
    public int maxZoom;
    public int minLon;
    public int minLat;
    public int maxLon;
    public int maxLat;
    public int centerZoom;
    public int centerLon;
    public int centerLat;

    // PmTilesUtil.readPmTiles sets the three counts under these property names.
    public long getAddressedTileCount() {
        return addressedTiles;
    }

    public void setAddressedTileCount(long count) {
        addressedTiles = count;
    }

    public long getTileEntryCount() {
        return tileEntries;
    }

    public void setTileEntryCount(long count) {
        tileEntries = count;
    }

    public long getTileContentCount() {
        return tileContents;
    }

    public void setTileContentCount(long count) {
        tileContents = count;
    }
}
