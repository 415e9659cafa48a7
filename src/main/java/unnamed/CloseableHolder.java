package unnamed;

import java.io.Closeable;

/**
 * Holds lazily provided parts; closing it closes the source provided by
 * {@code sourceRef}.
 */
public final class CloseableHolder implements Closeable {
    public LazyValue first;

    public Callback second;

    public LazyValue third;

    public TaggedHolder fourth;

    public LazyValue sourceRef;

    public LazyValue fifth;

    @Override
    public final void close() {
        ((SourceHandle) sourceRef.get()).close();
    }
}
