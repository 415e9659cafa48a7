package unnamed;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

/** Custom keys waiting to be written, marked when changed (a library fragment the app never reaches). */
public abstract class PendingKeys {
    public AtomicReference queuedSerializer;
    public AtomicMarkableReference map;
    public UserMetadata metadata;
    public boolean isInternal;
}
