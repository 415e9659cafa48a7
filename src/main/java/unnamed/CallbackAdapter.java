package unnamed;

/** Passes a whole-segment download's bytes (kind 15) on to its request's listener. */
public final class CallbackAdapter implements ByteProgress {
    public final int kind;
    public final ChunkRequest request;

    public CallbackAdapter(int kind, ChunkRequest request) {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public void report(long written, long total) {
        request.listener.update(request.requestId, written, request.spec.name);
    }
}
