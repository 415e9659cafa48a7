package unnamed;

/** A routing segment's index as SegmentCodec reads it; grid locates its cells. */
public abstract class SegmentHeader {
    public Object grid;
}
