package unnamed;

/** Marker states of a channel's close handler slot. */
public final class ChannelMarkers {
    public static final CompletionState CLOSE_HANDLER_CLOSED = new CompletionState(2, "CLOSE_HANDLER_CLOSED");
    public static final CompletionState CLOSE_HANDLER_INVOKED = new CompletionState(2, "CLOSE_HANDLER_INVOKED");

    private ChannelMarkers() {
    }
}
