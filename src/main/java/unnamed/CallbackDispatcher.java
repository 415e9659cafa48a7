package unnamed;

/**
 * Progress sink of the running region download (kind 4, the only one used): each report is
 * published by the manager as a "running" state of its current region.
 */
public final class CallbackDispatcher {
    public final int kind;
    public final OfflineRegionManager manager;
    // copied[0]: the done count last reported.
    public final long[] copied;

    public CallbackDispatcher(int kind, OfflineRegionManager manager, long[] copied) {
        this.kind = kind;
        this.manager = manager;
        this.copied = copied;
    }

    public void onProgress(long done, long total, String part) {
        copied[0] = done;
        // The lock keeps currentRegion and the published progress together.
        synchronized (manager) {
            manager.notifyProgress(manager.currentRegion, done, total, part, "running", null);
        }
    }
}
