package unnamed;

/** A numbered segment of a channel's buffer. */
public abstract class Segment extends SegmentLink {
    public long segmentId;

    public abstract boolean isRemoved();

    public abstract void remove();
}
