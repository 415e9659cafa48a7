package unnamed;

public final class LayeredCacheStore implements CacheLayer {

    public final CacheLayer delegate;
    public final CachePolicy policy;

    public LayeredCacheStore(CacheLayer delegate, CachePolicy policy) {
        this.policy = policy;
        // Unwrap one level so stores are not nested inside each other.
        this.delegate = delegate instanceof LayeredCacheStore ? ((LayeredCacheStore) delegate).delegate : delegate;
    }

}
