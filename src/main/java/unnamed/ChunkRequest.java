package unnamed;

/** A segment download's progress target: the listener, its request id and the segment. */
public final class ChunkRequest {
    public final DownloadProgress listener;
    public final int requestId;
    public final ChunkSpec spec;

    public ChunkRequest(DownloadProgress listener, int requestId, ChunkSpec spec) {
        this.listener = listener;
        this.requestId = requestId;
        this.spec = spec;
    }
}
