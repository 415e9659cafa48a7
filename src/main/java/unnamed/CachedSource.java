package unnamed;

import java.util.HashMap;

/** A segment byte source (kind 4) whose blocks, once read, are kept in cache. */
public final class CachedSource {
    public final int kind;
    public final HashMap cache;
    public final Object source;

    public CachedSource(int kind, HashMap cache, Object source) {
        this.kind = kind;
        this.cache = cache;
        this.source = source;
    }
}
