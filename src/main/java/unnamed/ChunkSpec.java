package unnamed;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * The plan for one routing segment (CallableTask kind 1), carried out by SegmentCacheTask: the
 * boxes it must cover (null: the whole file), the cells they need, and the bytes involved.
 */
public final class ChunkSpec {
    public String name;
    public VersionInfo version;
    public ArrayList boxes;
    public BitSet cells;
    // The segment's index with the blocks holding the needed cells.
    public SegmentHeader header;
    public long totalBytes;
    public long neededBytes;
    // The segment's position in the region's progress.
    public int progressIndex;
}
