package unnamed;

/** One layer of a layered cache. */
public interface CacheLayer {
}
