package unnamed;

/** Channel segment helpers; INSTANCE is the null segment (a library fragment the app never reaches). */
public abstract class ChannelSegments {
    public static ChannelSegment INSTANCE;
}
