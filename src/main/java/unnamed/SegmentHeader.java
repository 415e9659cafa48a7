package unnamed;

/**
 * A routing segment's index as SegmentCodec reads it; grid locates its cells ({cells per side,
 * cells per block}). Cells of blocks not read have offset -1.
 */
public final class SegmentHeader {
    public Object grid;
    // Where each block's cell index lies in the file.
    public long[] blockOffsets;
    public int[] blockLengths;
    // Where each cell's data lies, row by row from the south-west cell.
    public long[] cellOffsets;
    public int[] cellLengths;
}
