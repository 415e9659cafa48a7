package unnamed;

/**
 * One class for several small callback roles; kind selects the role and target holds its object.
 * Kind 22: a routing segment's bytes read through the RangeDownloader in target (SegmentCodec's
 * remote source).
 * Kind 26: awaitTask's completion listener, which resumes the CancellableContinuationImpl in target
 * (a library fragment the app never reaches: not implemented).
 */
public final class Callback<T> implements CompletionListener<T> {
    public final int kind;
    public final Object target;

    public Callback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(AsyncResult<T> task) {
        throw new UnsupportedOperationException();
    }
}
