package unnamed;

/** A DataStore built lazily from its config. */
public abstract class DataStoreHolder {
    public LazyValue lazyStore;
    public DataStoreConfig config;
}
