package unnamed;

/** A decoded PMTiles directory: parallel arrays of tile ids, run lengths, lengths and offsets. */
public final class TileDirectory {
    public final long[] tileIds;
    public final long[] runLengths;
    public final long[] lengths;
    public final long[] offsets;

    public TileDirectory(long[] tileIds, long[] runLengths, long[] lengths, long[] offsets) {
        this.tileIds = tileIds;
        this.runLengths = runLengths;
        this.lengths = lengths;
        this.offsets = offsets;
    }

    // The greatest index whose tile id is at most id (tile ids ascend), or -1 when none is.
    public int findIndex(long id) {
        int low = 0;
        int high = tileIds.length - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (tileIds[mid] <= id) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return found;
    }

    // Run length 0 marks an entry that points to a leaf directory.
    public boolean pointsToLeaves() {
        for (long runLength : runLengths) {
            if (runLength == 0) {
                return true;
            }
        }
        return false;
    }
}
