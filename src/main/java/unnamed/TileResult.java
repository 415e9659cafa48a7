package unnamed;

/** A region tile lookup: kind 1 found (bytes), 2 unreadable, 3 covered outside the zoom range, 4 not covered. */
public final class TileResult {
    public final int kind;
    public final byte[] bytes;

    public TileResult(int kind, byte[] bytes) {
        this.kind = kind;
        this.bytes = bytes;
    }
}
