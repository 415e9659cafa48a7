package unnamed;

/** Limits of the event store: total database size, and the largest payload kept inline in a row. */
public final class StoreConfig {
    // datatransport's defaults: 10 MiB of storage, 80 KiB per inline payload.
    public static final StoreConfig DEFAULT = new StoreConfig(10L * 1024 * 1024, 80 * 1024);

    public final long maxStorageBytes;
    public final int maxBlobBytes;

    public StoreConfig(long maxStorageBytes, int maxBlobBytes) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
    }
}
