package unnamed;

/** A segment of a channel's buffer, linked after prev (a library fragment the app never reaches). */
public final class ChannelSegment {
    public final long id;
    public final ChannelSegment prev;
    public final Object channel;
    public final int pointers;

    public ChannelSegment(long id, ChannelSegment prev, Object channel, int pointers) {
        this.id = id;
        this.prev = prev;
        this.channel = channel;
        this.pointers = pointers;
    }
}
